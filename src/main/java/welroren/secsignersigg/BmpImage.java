/*
 * Holds a decoded BMP: takes the color model and raster produced by BmpReader, sizes itself from
 * the raster, and reports the BMP type name, format id and MIME type.
 */
package welroren.secsignersigg;

import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;

public class BmpImage extends AbstractImage {

	public BmpImage(ColorModel colorModel, WritableRaster raster) {
		super(raster.getWidth(), raster.getHeight());
		this.colorModel = colorModel;
		// The sample model comes from the raster itself, so the two always describe the same pixel
		// layout.
		this.sampleModel = raster.getSampleModel();
		this.raster = raster;
	}

	@Override
	public String getTypeName() {
		return "welroren.image.bmp.BMPImage";
	}

	@Override
	public int getFormatId() {
		return 4;
	}

	@Override
	public String getMimeType() {
		return "image/bmp";
	}
}
