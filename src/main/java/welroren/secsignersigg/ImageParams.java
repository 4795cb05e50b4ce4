/*
 * Parameter holder; a new instance starts with flags 0 and minimumValue -100.
 */
package welroren.secsignersigg;

public class ImageParams {

	protected int flags;

	protected int minimumValue;

	public ImageParams() {
		this.flags = 0;
		this.minimumValue = -100;
	}
}
