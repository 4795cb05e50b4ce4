package welroren.secsignersigg;

import java.io.IOException;

/**
 * Random access input reading numbers in one byte order.
 */
public interface SeekableInput {

	short readShort() throws IOException;

	int readInt() throws IOException;

	void readFully(byte[] b) throws IOException;

	void seek(long position) throws IOException;

	long getFilePointer() throws IOException;

	long length() throws IOException;
}
