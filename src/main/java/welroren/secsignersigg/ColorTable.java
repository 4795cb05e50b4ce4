package welroren.secsignersigg;

/**
 * Colour map split from packed palette entries.
 */
public class ColorTable {

	private final byte[] reds;
	private final byte[] greens;
	private final byte[] blues;

	/**
	 * @param rgb entries in R,G,B order, else B,G,R (BMP)
	 * @param quad each entry carries a fourth, reserved byte
	 */
	public ColorTable(byte[] data, boolean rgb, boolean quad, int offset, int count) {
		reds = new byte[count];
		greens = new byte[count];
		blues = new byte[count];
		for (int i = 0, p = offset; i < count; i++, p += quad ? 4 : 3) {
			reds[i] = data[rgb ? p : p + 2];
			greens[i] = data[p + 1];
			blues[i] = data[rgb ? p + 2 : p];
		}
	}

	public byte[] getReds() {
		return reds;
	}

	public byte[] getGreens() {
		return greens;
	}

	public byte[] getBlues() {
		return blues;
	}
}
