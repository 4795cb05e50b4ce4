/*
 * Holds a bounds rectangle, an integer id and a read-only list of child records; the no-argument
 * form has null bounds, id -1 and no children.
 */
package welroren.secsignersigg;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.List;

public class ShapeRecord
{
   private Rectangle2D bounds;
   private int id;
   private List<ShapeRecord> children;

   public ShapeRecord()
   {
      this(null, -1);
   }

   public ShapeRecord(Rectangle2D bounds, int id)
   {
      this(bounds, id, Collections.<ShapeRecord>emptyList());
   }

   public ShapeRecord(Rectangle2D bounds, int id, List<? extends ShapeRecord> children)
   {
      setBounds(bounds);
      setId(id);
      // An unmodifiable view, so the record cannot change the list, but later changes to the
      // caller's list still show through.
      this.children = Collections.unmodifiableList(children);
   }

   protected void setBounds(Rectangle2D bounds)
   {
      this.bounds = bounds;
   }

   protected void setId(int id)
   {
      this.id = id;
   }
}
