package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Random access input over a byte array; positions are absolute in the array
 */
public class ByteInput extends ByteArrayInputStream 
{
    public ByteInput(byte[] data)
    {
        super(data);
    }

    public long getFilePointer()
    {
        return pos;
    }

    public long length()
    {
        return count;
    }

    public void seek(long position)
    {
        pos = (int) Math.max(0, Math.min(position, count));
    }

    public void readFully(byte[] b) throws IOException
    {
        if (read(b, 0, b.length) < b.length)
            throw new EOFException("Unexpected end of data at " + pos);
    }

    /** Big-endian 32 bit integer */
    public int readInt() throws IOException
    {
        byte[] b = new byte[4];
        readFully(b);
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    public byte[] getRawData(boolean copy)
    {
        return copy ? java.util.Arrays.copyOf(buf, count) : buf;
    }
}
