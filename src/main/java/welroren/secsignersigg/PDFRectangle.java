package welroren.secsignersigg;

import java.text.ParseException;

/** Represent a rectangle on a PDF page and its origin point including. */
public class PDFRectangle extends IntPair {
    /** X origin (X of lower left). */
    public int originX;

    /** Y origin (Y of lower left). */
    public int originY;

    //~ Constructors ---------------------------------------------------------------------- 

    /** Creates a new version with the given attributes. */
    public PDFRectangle(int originXval, int originYval, int widthVal, int heightVal) {
        // Width and height are kept in the pair's first and second values.
        super(widthVal, heightVal);
        this.originX   = originXval;
        this.originY   = originYval;
    }

    //~ Methods --------------------------------------------------------------------------

    /** As {@link #fromFloats} for the values of a PDF array.
     * @param   array       the PDF array to convert to a PDF rectangle.
     * @throws  ParseException  if the array is invalid.
     * @see #fromFloats
     * @see #fromDoubles
     */
    public final static PDFRectangle fromPdfArray(PdfArray array)
                              throws ParseException {
        return PDFRectangle.fromFloats(array.toFloatArray());
    }

    /** As {@link #fromDoubles} but for floats.
     *
     * @throws  ParseException  if the array is invalid.
     * @see #fromPdfArray
     * @see #fromDoubles
     */
    public final static PDFRectangle fromFloats(float[] array)
                              throws ParseException {
        // Checked here as well so the message reports the float count before widening.
        if (array.length != 4) {
            throw new ParseException("PDF rectangle has " + array.length + " coordinates instead of 4.", 0);
        }

        double[] da   = new double[4];
        da[0]   = array[0];
        da[1]   = array[1];
        da[2]   = array[2];
        da[3]   = array[3];

        return PDFRectangle.fromDoubles(da);
    }

    /** Converts the contents of a PDF array into a rectangle.
     *
     * @param   array   must have exactly four coordinates. Each coordinate
     *                  is rounded from a floating point number to an integer.
     * @throws  ParseException  if the array is invalid.
     * @see #fromPdfArray
     * @see #fromFloats
     */
    public static PDFRectangle fromDoubles(double[] array)
                              throws ParseException {
        if (array.length != 4) {
            throw new ParseException("PDF rectangle has " + array.length + " coordinates instead of 4.", 0);
        }

        // Each corner is rounded before subtracting, so the size comes from the rounded corners:
        // 10.4 to 20.6 gives width 11.
        long x1    = Math.round(array[0]);
        long y1    = Math.round(array[1]);
        long x2    = Math.round(array[2]);
        long y2    = Math.round(array[3]);
        // Corners may come in either order. The result is always the lower-left corner and a
        // non-negative size: [100, 50, 20, 80] gives origin 20,50, width 80 and height 30.
        long x     = Math.min(x1, x2);
        long y     = Math.min(y1, y2);
        long width     = (x1 > x2) ? (x1 - x2) : (x2 - x1);
        long height     = (y1 > y2) ? (y1 - y2) : (y2 - y1);

        // The long values are narrowed to int here.
        return new PDFRectangle((int) x, (int) y, (int) width, (int) height);
    }

    /** Returns a String representation of this object. */
    @Override
    public String toString() {
        StringBuffer sb  = new StringBuffer(32);
        sb.append("PDFRectangle[x=");
        sb.append(originX);
        sb.append(",y=");
        sb.append(originY);
        sb.append(",width=");
        // first and second hold width and height.
        sb.append(first);
        sb.append(",height=");
        sb.append(second);
        sb.append(']');

        return sb.toString();
    }

}
