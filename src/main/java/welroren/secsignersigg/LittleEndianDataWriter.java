package welroren.secsignersigg;

import java.io.IOException;

/**
 * Writes numbers low byte first.
 */
public class LittleEndianDataWriter extends DataWriter {

	public LittleEndianDataWriter(ByteArrayBuffer out) {
		super(out);
	}

	public void writeShort(int value) throws IOException {
		out.write(value);
		out.write(value >> 8);
	}

	public void writeInt(int value) throws IOException {
		writeShort(value);
		writeShort(value >> 16);
	}
}
