package welroren.secsignersigg;

import java.awt.geom.Rectangle2D;

public class GlyphRecord extends ShapeRecord
{
   private final char marker;

   public GlyphRecord(Rectangle2D bounds, int id, char marker)
   {
      super(bounds, id);
      this.marker = marker;
   }
}
