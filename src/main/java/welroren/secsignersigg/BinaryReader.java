package welroren.secsignersigg;

import java.io.IOException;

/**
 * Little-endian reader; it shares the cursor of the ByteInput it reads.
 */
public class BinaryReader implements SeekableInput {

	protected final ByteInput in;

	public BinaryReader(ByteInput in) {
		this.in = in;
	}

	public short readShort() throws IOException {
		byte[] b = read(2);
		return (short) ((b[0] & 0xFF) | (b[1] << 8));
	}

	public int readInt() throws IOException {
		byte[] b = read(4);
		return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8) | ((b[2] & 0xFF) << 16) | (b[3] << 24);
	}

	protected byte[] read(int n) throws IOException {
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	public void readFully(byte[] b) throws IOException {
		in.readFully(b);
	}

	public void seek(long position) {
		in.seek(position);
	}

	public long getFilePointer() {
		return in.getFilePointer();
	}

	public long length() {
		return in.length();
	}

	public long getPosition() {
		return getFilePointer();
	}

	public long getLength() {
		return length();
	}
}
