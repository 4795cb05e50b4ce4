package welroren.secsignersigg;

/**
 * Options of {@link Asn1Decoder}; null means the defaults (strict DER).
 */
public class Asn1Options
{
}
