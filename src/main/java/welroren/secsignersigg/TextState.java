/*
 * Holds a mutable set of text parameters: font, size, leading, rise, character and word spacing,
 * horizontal scaling, a vertical flag, and two 3x3 matrices, the current one and a saved copy.
 * Setters store values as given, except that a null font or matrix is ignored.
 */
package welroren.secsignersigg;

public class TextState implements Cloneable {
    
    private Matrix matrix;
    private Matrix tempMatrix;
    private PdfFont font;
    private float fontSize = 12f;
    private float leading = 0f;
    private float rise = 0f;
    private float charSpacing = 0f;
    private float horizontalScaling = 1f;
    private float wordSpacing = 0f;
    private boolean vertical = false;

    public TextState ()
    {
        matrix = Matrix.identity(3);
        tempMatrix = Matrix.identity(3);
    }

    public void setFont (PdfFont font)
    {
        if (font != null) 
            this.font = font;
    }
    
    
    /**
     * With no font set, a new default PdfFont is built on every call and is not stored.
     */
    public PdfFont getFont ()
    {
        if (font == null) 
            return new PdfFont();
        else return font;
    }
    
    
    public void setFontSize(float fontSize)
    {
        this.fontSize = fontSize;
    }
    
    
    public float getFontSize () 
    {
        return fontSize;
    }
    
    
    public void setCharSpacing(float charSpacing)
    {
        this.charSpacing = charSpacing;
    }
    
    
    public float getCharSpacing()
    {
        return charSpacing;
    }
    
    
    public void setHorizontalScaling(float horizontalScaling)
    {
        this.horizontalScaling = horizontalScaling;
    }
    
    
    public float getHorizontalScaling() {
        return horizontalScaling;
    }
    
    
    public void setWordSpacing(float wordSpacing)
    {
        this.wordSpacing = wordSpacing;
    }
    
    
    public float getWordSpacing()
    {
        return wordSpacing;
    }
    
    
    public void setLeading(float leading)
    {
        this.leading = leading;
    }
    
    
    public boolean isVertical() 
    {
        return vertical;
    }
    
    
    public void setRise(float rise)
    {
        this.rise = rise;
    }
    
    
    public float getLeading()
    {
        return leading;
    }
    
    
    public float getRise() 
    {
        return rise;
    }
    
    
    public void setVertical(boolean vertical)
    {
        this.vertical = vertical;
    }

    
    public Matrix getMatrix()
    {
        return matrix;
    }
    
    
    public Matrix getTempMatrix()
    {
        return tempMatrix;
    }
    
    
    public void setMatrix (Matrix matrix) 
    {
        if (matrix != null) 
            this.matrix = matrix;
    }
    
    
    /**
     * Copies element by element into the existing tempMatrix, so later changes to matrix leave the
     * saved values alone. Anyone already holding the object from getTempMatrix sees the new
     * values.
     */
    public void copyMatrix()
    {
        this.tempMatrix.data[0][0] = this.matrix.data[0][0]; 
        this.tempMatrix.data[0][1] = this.matrix.data[0][1]; 
        this.tempMatrix.data[0][2] = this.matrix.data[0][2]; 
        
        this.tempMatrix.data[1][0] = this.matrix.data[1][0]; 
        this.tempMatrix.data[1][1] = this.matrix.data[1][1]; 
        this.tempMatrix.data[1][2] = this.matrix.data[1][2]; 
        
        this.tempMatrix.data[2][0] = this.matrix.data[2][0]; 
        this.tempMatrix.data[2][1] = this.matrix.data[2][1]; 
        this.tempMatrix.data[2][2] = this.matrix.data[2][2];
    }
    
    
    /**
     * Object.clone copies fields shallowly, so a clone shares both Matrix objects and its font
     * with the original. setMatrix on either replaces only its own reference, but copyMatrix on
     * either writes into the shared tempMatrix.
     */
    @Override
    public Object clone() 
    {
        Object result = null;
        try
        {
            result = super.clone();
        } 
        catch (Exception e) { // should not happen because Cloneable is implemented
        }
        return result;
    }
}
