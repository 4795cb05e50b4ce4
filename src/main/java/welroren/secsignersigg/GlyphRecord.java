/*
 * A shape record that also keeps a character, passing its bounds and id to ShapeRecord.
 */
package welroren.secsignersigg;

import java.awt.geom.Rectangle2D;

public class GlyphRecord extends ShapeRecord
{
   private final char character;

   public GlyphRecord(Rectangle2D bounds, int id, char character)
   {
      super(bounds, id);
      this.character = character;
   }
}
