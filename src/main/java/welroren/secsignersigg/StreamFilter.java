package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;

/** Base class for PDF stream filters.
 *
 */
abstract class StreamFilter {
    private final Class<?>[] classes;
    private static final byte[] EMPTY = new byte[0];
    
    //~ Constructors ---------------------------------------------------------------------- 

    protected StreamFilter(Class<?>... classes) {
        // The classes decide which objects isInstanceOfAny accepts.
        this.classes = classes;
    }

    //~ Methods --------------------------------------------------------------------------

    /** Decodes the given stream.
     *
     * @param   filterName  the name of the stream filter.
     * @param   in          the encoded filtered stream.
     * @param   inputBytes  number of bytes in <code>in</code>.
     * @param   params      filter parameters.
     * @param   out         output buffer.
     * @param   outMax      maximum number of bytes to store in <code>out</code>.
     * @return  the decoded stream.
     * @throws  IOException if the data is corrupt.
     */
    abstract InputStream decode(String filterName, InputStream in, long inputBytes, FilterParams params, byte[] out, int outMax)
                         throws IOException;

    /** Tests whether the given object is an instance of one of the classes
     * this stream filter was created with.
     *
     * @param   o   any object.
     * @return  true iff <code>o</code> is an instance of one of these classes.
     * @see     Class#isInstance
     */
    final boolean isInstanceOfAny(Object o) {
        // With no classes given this always returns false.
        for (Class<?> cl: classes) {
            if (cl.isInstance(o)) {
                return true;
            }
        }

        return false;
    }

    /** Optional parsing operation for filter parameters.
     * The default implementation returns null unconditionally.
     *
     * @param   source  the source to read from.
     * @return  the parsed filter parameters or null.
     * @throws  IOException    on parsing error.
     */
    Object parse(FilterParams params, InputStream source) throws IOException {
        // Subclasses with their own parameter format override this; null means no parameters were
        // parsed.
        return null;
    }
}
