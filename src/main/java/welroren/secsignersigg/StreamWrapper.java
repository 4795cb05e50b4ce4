package welroren.secsignersigg;

/**
 * Signed-data content that is streamed, not parsed; {@link ContentInfo}
 * keeps such content as it is.
 */
public abstract class StreamWrapper extends ASNObject
{
}
