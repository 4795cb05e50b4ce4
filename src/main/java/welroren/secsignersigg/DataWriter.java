package welroren.secsignersigg;

import java.io.IOException;

/**
 * Writes numbers in one byte order to a buffer.
 */
public abstract class DataWriter {

	protected final ByteArrayBuffer out;

	protected DataWriter(ByteArrayBuffer out) {
		this.out = out;
	}

	public abstract void writeShort(int value) throws IOException;

	public abstract void writeInt(int value) throws IOException;

	public void writeFloat(float value) throws IOException {
		writeInt(Float.floatToIntBits(value));
	}

	public void write(byte[] b) throws IOException {
		out.write(b);
	}

	public void write(int b) throws IOException {
		out.write(b);
	}

	public void close() throws IOException {
		out.close();
	}
}
