package welroren.secsignersigg;

import java.io.IOException;

/**
 * Big-endian reader; it shares the cursor of the ByteInput it reads.
 */
public class BigEndianInput extends BinaryReader {

	public BigEndianInput(ByteInput in) {
		super(in);
	}

	@Override
	public short readShort() throws IOException {
		byte[] b = read(2);
		return (short) ((b[0] << 8) | (b[1] & 0xFF));
	}

	@Override
	public int readInt() throws IOException {
		return in.readInt();
	}
}
