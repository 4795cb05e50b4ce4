package welroren.secsignersigg;

/**
 * Marks the readers of image files holding several directories (TIFF).
 */
public interface ImageReader {
}
