package welroren.secsignersigg;

import java.awt.geom.Rectangle2D;

/** A recorded text run: its bounds and its Unicode text. */
public class TextRecord extends ShapeRecord
{
    private final String text;

    public TextRecord(Rectangle2D bounds, int id, String text)
    {
        super(bounds, id);
        this.text = text;
    }
}
