package welroren.secsignersigg;

import java.io.ByteArrayOutputStream;

/**
 * Growing byte buffer the data writers write to.
 */
public class ByteArrayBuffer extends ByteArrayOutputStream {
}
