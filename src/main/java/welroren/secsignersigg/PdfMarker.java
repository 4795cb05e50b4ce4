package welroren.secsignersigg;

/**
 * Marker interface.
 */
public interface PdfMarker
{
  // empty marker interface
}
