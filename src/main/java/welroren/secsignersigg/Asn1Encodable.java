package welroren.secsignersigg;

/**
 * Marks the ASN.1 structures that can be written as DER or BER.
 */
public interface Asn1Encodable
{
}
