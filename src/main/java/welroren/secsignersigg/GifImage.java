/*
 * Describes GIF images: reports the GIF type name, format id and MIME type and holds no pixel
 * logic.
 */
package welroren.secsignersigg;

public class GifImage extends AbstractImage {

	@Override
	public String getTypeName() {
		return "welroren.image.gif.GIFImage";
	}

	@Override
	public int getFormatId() {
		return 2;
	}

	@Override
	public String getMimeType() {
		return "image/gif";
	}
}
