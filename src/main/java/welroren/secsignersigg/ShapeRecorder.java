/*
 * Collects device-space bounding boxes of glyphs and other shapes drawn on one page. Both kinds
 * are numbered by one shared counter, so the records keep their relative drawing order.
 */
package welroren.secsignersigg;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class ShapeRecorder  {

    private final int       pageIndex;
    private final int       pageWidth;
    private final int       pageHeight;
    private int             nextOrder;
    private final List<ShapeRecord>     records;
    private final List<TextRecord>      textRecords;

 
    public ShapeRecorder (int pageIndex, int width, int height) {
        
        this.pageIndex = pageIndex;
        this.pageWidth = width;
        this.pageHeight = height;
        records = new ArrayList<ShapeRecord>();
        textRecords = new ArrayList<TextRecord>();
        nextOrder = 0;
    }


    public void addGlyph (Graphics2D g2d, Shape s, char ch) {

        Rectangle2D bounds = toDeviceBounds(g2d, s);
        GlyphRecord r = new GlyphRecord(bounds, nextOrder++,ch);
        records.add(r);
    }


    public void addShape (Graphics2D g2d, Shape s) {

        Rectangle2D bounds = toDeviceBounds(g2d, s);
        ShapeRecord r = new ShapeRecord(bounds, nextOrder++);
        records.add(r);
    }

    
    private final Rectangle2D toDeviceBounds (Graphics2D g2d, Shape s) {
        
        Rectangle2D onPage = s.getBounds2D();
        Rectangle2D deviceBounds = new Rectangle2D.Double();
        // Uses only the transform's scale and translation, since dividing by 1/scale is the same
        // as multiplying by scale. With scale (2, -2), translation (10, 800) and bounds (5, 5, 20,
        // 10), this gives x 20, y 790, width 40 and height -20.
        deviceBounds.setRect(
                g2d.getTransform().getTranslateX() + onPage.getX() / (1/g2d.getTransform().getScaleX()),
                g2d.getTransform().getTranslateY() + onPage.getY() / (1/g2d.getTransform().getScaleY()),
                onPage.getWidth() / (1/g2d.getTransform().getScaleX()),
                onPage.getHeight() / (1/g2d.getTransform().getScaleY()));
        // A negative height from a flipped y axis is made positive by moving y to the top edge, so
        // the example above ends as y 770 and height 20.
        if (deviceBounds.getHeight() < 0) {
            deviceBounds.setRect(deviceBounds.getX(), deviceBounds.getY() + deviceBounds.getHeight(), deviceBounds.getWidth(), -deviceBounds.getHeight());
        }
        return deviceBounds;
    }


    public int getPageIndex() {
        return pageIndex;
    }
    
    
}
