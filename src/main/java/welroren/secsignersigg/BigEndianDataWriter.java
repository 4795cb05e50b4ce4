package welroren.secsignersigg;

import java.io.IOException;

/**
 * Writes numbers high byte first.
 */
public class BigEndianDataWriter extends DataWriter {

	public BigEndianDataWriter(ByteArrayBuffer out) {
		super(out);
	}

	public void writeShort(int value) throws IOException {
		out.write(value >> 8);
		out.write(value);
	}

	public void writeInt(int value) throws IOException {
		writeShort(value >> 16);
		writeShort(value);
	}
}
