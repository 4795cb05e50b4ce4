package welroren.secsignersigg;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.ParseException;

import welroren.pdf.PDFAnnotationDataItem;

/** PDF Viewer for positioning annotations.
*
*/
public class AnnotationPagePanel extends PdfRenderer {
	private static final long serialVersionUID = 2703498316017798095L;

private int offsetX = 10;
 private int offsetY = 10;

 private int annotWidth;
 private int annotHeight;

 private int viewWidth = 0;
 private int viewHeight = 0;
 private int contentWidth = 0;
 private int contentHeight = 0;

 private float scale = 0;

 //~ Constructors ---------------------------------------------------------------------- 

 /** Creates the {@link AnnotationPagePanel} and registers a drag handler as
  * {@link MouseMotionListener} and {@link MouseListener}.
  *
  * @param   paddingRect padding added on each side of the annotation.
  * @param   width       maximum width to use for the preview in pixels.
  * @param   height      maximum height to use for the preview in pixels.
  * @throws  PdfCodedException if the PDF was badly encoded.
  */
 public AnnotationPagePanel(byte[] data, int width, int height, int annotWidth, int annotHeight, int paddingRect)
                     throws ParseException, PdfCodedException {
     super(data);
     setBackground(Color.DARK_GRAY);

     DragHandler dragListener = new DragHandler();
     addMouseListener(dragListener);
     addMouseMotionListener(dragListener);

     // Negative padding counts as none. The same padding goes on all four sides, so the box grows
     // by twice the padding: a 100 x 40 annotation with padding 5 becomes 110 x 50.
     int w = Math.max(paddingRect, 0);
     int h = Math.max(paddingRect, 0);
     int[] margins = {w, h, w, h};
     this.annotWidth = annotWidth + margins[0] + margins[2];
     this.annotHeight = annotHeight + margins[1] + margins[3];

     viewWidth = width;
     viewHeight = height;

     // The check runs after padding is added, so an empty annotation passes when the padding is at
     // least 1.
     if ((this.annotWidth < 1) || (this.annotHeight < 1)) {
         throw new ParseException("Width or height missing for annotation.",
                                  0);
     }



     // Runs last because it reads the view size and the padded annotation size set above.
     fitPageToView();
 }

 //~ Methods -------------------------------------------------------------------------- 

 /** Fits the current page into the view and keeps the relative position
  * of the annotation.
  */
 final private void fitPageToView() {
     PdfPage pdfPage = getPage(getCurrentPage());
     final int pageWidth = pdfPage.getWidth();
     final int pageHeight = pdfPage.getHeight();
     // A page with zero width or height is left unscaled, which avoids dividing by zero; scale and
     // content size keep their previous values.
     if (pageWidth * pageHeight == 0) {
         return;
     }
     float scale1 = (float) viewWidth / (float) pageWidth;
     float scale2 = (float) viewHeight / (float) pageHeight;
     // The smaller ratio makes the whole page fit. A 400 x 600 view and a 600 x 800 page give
     // 0.667 and 0.75, so 0.667 is used.
     scale = Math.min(scale1, scale2);
     setZoom(scale);
     int width = (int) (pageWidth * scale);
     int height = (int) (pageHeight * scale);

     // preserve relative position (on the first layout, that of the initial offset in the new size)
     int xRatio = Math.min(99, Math.round(offsetX * 100.0f / (0 == contentWidth ? Math.min(viewWidth, width) : contentWidth)));
     int yRatio = Math.min(99, Math.round(offsetY * 100.0f / (0 == contentHeight ? Math.min(viewHeight, height) : contentHeight)));
     contentWidth = Math.min(viewWidth, width);
     contentHeight = Math.min(viewHeight, height);

     // Must follow the content size update and the scale above, which it reads.
     setRelativePosition(xRatio, yRatio);
     repaint();
 }

 /** Only continuous viewing is supported; disabling it is logged as error.
  *
  */
 @Override
 public void setContinuous(boolean flag) {
     // The flag is never passed on, so true is accepted without effect.
     if (!flag) {
         Logger.logError("Continuous viewing not supported for annotation positioning.");
     }
 }

 /** Renders the page and draws the annotation box on top of it.
  */
 @Override
 protected void drawPage(Graphics g) {
     // The box is drawn after the page so it lies on top.
     super.drawPage(g);

     if (g != null) {
         float zoom = getZoom();
         // The box size is in page units scaled by the zoom; the offsets are already view pixels.
         int curWidth = (int) (annotWidth * zoom);
         int curHeight = (int) (annotHeight * zoom);
         float[] rgb = PDFAnnotationDataItem.SIG_ANNOTATION_DEFAULT_BACKGROUNDCOLOR_OLD;
         g.setColor(new Color(rgb[0], rgb[1], rgb[2]));
         g.fillRect(offsetX, offsetY, curWidth, curHeight);
         rgb = PDFAnnotationDataItem.SIG_ANNOTATION_DEFAULT_BORDERCOLOR;
         g.setColor(new Color(rgb[0], rgb[1], rgb[2]));
         g.drawRect(offsetX, offsetY, curWidth, curHeight);
     }
 }

 /**
  * Performs no bounds check; the drag handler only passes steps that keep the box inside.
  */
 protected void moveAnnotation(int dx, int dy) {

     offsetX += dx;
     offsetY += dy;
     repaint();
 }

/** Encodes the given page and the X and Y position in percent
  * as page * 10000 + x * 100 + y.
  *
  * @return value output format
 */
 public int encodePosition(int page) {
     // Each percentage is capped at 99 so it fits two digits and cannot spill into the next field.
     // Page 2 at 25 % and 40 % encodes as 22540.
     return 10000 * page
             + 100 * Math.min(99, Math.round(offsetX * 100.0f / contentWidth))
             + Math.min(99, Math.round(offsetY * 100.0f / contentHeight));
 }

 /** Sets the annotation offsets from relative positions, keeping the
  * annotation inside the view.
  *
  * @param   x   relative position in percent
  * @param   y   relative position in percent
  */
 public void setRelativePosition(int x, int y) {
     // Percentages are clamped to 0 to 99 before use.
     offsetX = (contentWidth
                   * Math.max(0, Math.min(99, x))) / 100;
     offsetY         = (contentHeight
                  * Math.max(0, Math.min(99, y))) / 100;

     // A box that would run past the content edge is pulled back to end 10 pixels before it. This
     // uses the fit scale from fitPageToView, not getZoom.
     if ((offsetX + (scale * annotWidth))
             > contentWidth) {
         offsetX = (int) (contentWidth - ((scale * annotWidth)
                             + 10));
     }

     if ((offsetY + (scale * annotHeight))
             > contentHeight) {
         offsetY         = (int) (contentHeight - ((scale * annotHeight)
                      + 10));
     }
 }

 public int firstPage() {
     setPage(0);
     // Refit after every page change because pages can differ in size; the relative box position
     // is kept.
     fitPageToView();
     return getCurrentPage();
 }

 public int previousPage() {
     int page = getCurrentPage();

     if (page > 0) {
         setPage(page - 1);
         fitPageToView();
     }

     return getCurrentPage();
 }

 public int nextPage() {
     int page = getCurrentPage();

     if (page < (getNumberOfPages() - 1)) {
         setPage(page + 1);
         fitPageToView();
     }

     return getCurrentPage();
 }

 /** Go to last page.
  *
  * @return  new 0-based page number
  */
 public int lastPage() {
     setPage(getNumberOfPages() - 1);
     fitPageToView();
     return getCurrentPage();
 }

 /**
  * Out-of-range pages clamp to the first or last page.
  */
 public int goToPage(int page) {
     if (page < 0) {
         firstPage();
     } else if (page > (getNumberOfPages() - 1)) {
         lastPage();
     } else {
         setPage(page);
     }

     fitPageToView();

     return getCurrentPage();
 }

 //~ Inner Classes --------------------------------------------------------------------- 

 /** Listens to mouse events to update offsets.
  */
 private class DragHandler implements MouseMotionListener, MouseListener {
     //~ Instance fields ------------------------------------------------------------------ 

     private int lastX = 0;
     private int lastY = 0;

     //~ Methods -------------------------------------------------------------------------- 

     @Override
     public void mouseClicked(MouseEvent e) {
     }

     @Override
     public void mouseEntered(MouseEvent e) {
     }

     @Override
     public void mouseExited(MouseEvent e) {
     }

     @Override
     public void mousePressed(MouseEvent e) {
         // The press point anchors the drag.
         lastX = e.getX();
         lastY = e.getY();
     }

     @Override
     public void mouseReleased(MouseEvent e) {
         int x = e.getX();
         int y = e.getY();
         // Applies the final step with the same bounds as a drag.
         int newX = offsetX + (x - lastX);
         int newY = offsetY + (y - lastY);
         int dx = 0;
         int dy = 0;
         float zoom = getZoom();
         int curWidth = (int) (annotWidth * zoom);
         int curHeight = (int) (annotHeight * zoom);

         // Each axis is checked on its own, so the box can still slide along an edge it touches.
         // The last point moves only on an accepted axis, so a rejected step is kept and added to
         // the next one. The strict comparisons keep the box at least one pixel from the left and
         // top edges.
         if ((newX > 0) && ((newX + curWidth) < contentWidth)) {
             dx = x - lastX;
             lastX = x;
         } 

         if ((newY > 0) && ((newY + curHeight) < contentHeight)) {
             dy = y - lastY;
             lastY = y;
         } 

         moveAnnotation(dx, dy);
     }

     @Override
     public void mouseDragged(MouseEvent e) {
         int x = e.getX();
         int y = e.getY();
         int newX = offsetX + (x - lastX);
         int newY = offsetY + (y - lastY);
         int dx = 0;
         int dy = 0;
         float zoom = getZoom();
         int curWidth = (int) (annotWidth * zoom);
         int curHeight = (int) (annotHeight * zoom);

         if ((newX > 0) && ((newX + curWidth) < contentWidth)) {
             dx = x - lastX;
             lastX = x;
         } 

         if ((newY > 0) && ((newY + curHeight) < contentHeight)) {
             dy = y - lastY;
             lastY = y;
         } 

         moveAnnotation(dx, dy);
     }

     @Override
     public void mouseMoved(MouseEvent e) {
     }
 }
}
