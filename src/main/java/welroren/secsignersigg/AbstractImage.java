package welroren.secsignersigg;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

/**
 * A decoded image: its colour model and the raster of its pixels.
 */
public abstract class AbstractImage {

	protected ColorModel colorModel;
	protected SampleModel sampleModel;
	protected WritableRaster raster;
	protected int width;
	protected int height;

	public AbstractImage() {
	}

	public AbstractImage(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public abstract String getTypeName();

	public abstract int getFormatId();

	public abstract String getMimeType();

	/**
	 * @return the pixels as image, null if none were decoded
	 */
	public BufferedImage toBufferedImage() {
		return raster == null ? null : new BufferedImage(colorModel, raster, false, null);
	}
}
