package welroren.secsignersigg;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.util.Vector;

/** 
 * Records path segments and converts them into AWT shapes.
 */
public class ShapePath implements Cloneable  {
	/**
	 * types, xs and ys are parallel. Every method adds to all three, so they always have the same
	 * length. A curve takes three entries: its type followed by two COORD entries.
	 */
	private Vector<Integer> types;
	private Vector<Float> xs;
	private Vector<Float> ys;
	private int windingRule=GeneralPath.WIND_NON_ZERO;
	private boolean filled;
	public static final Integer COORD = 0;
	public static final Integer MOVE = 1;
	public static final Integer LINE = 2;
	public static final Integer CUBIC = 100;
	//Curve whose first control point is the current point
	public static final Integer CURVE_FROM_CURRENT = 101;
	//Curve whose second control point is the end point
	public static final Integer CURVE_START = 102;
	public static final Integer CLOSE = 1000;//must differ from the other type codes
	private float yOffset;
	private Shape shape;

	public ShapePath()   {
		this.types=new Vector<Integer>();
		this.xs=new Vector<Float>();
		this.ys=new Vector<Float>();
	}

	/**
	 * This will move the current point without performing any other action.
	 *
	 * @param x The x coordinate.
	 * @param y The y coordinate.
	 */
	public void moveTo( float x, float y )   {
		this.types.add(MOVE);
		this.xs.add(x);
		this.ys.add(y);
	}

	/**
	 * This will add a line to the path.
	 *
	 * @param x The x coordinate of the end point.
	 * @param y The y coordinate of the end point.
	 */
	public void lineTo( float x, float y )   {
		this.types.add(LINE);
		this.xs.add(x);
		this.ys.add(y);
	}

	/**
	 * This will add a bezier curve to the path whose first control point is
	 * the current point.
	 *
	 * @param x1 The x coordinate of the second control point.
	 * @param y1 The y coordinate of the second control point.
	 * @param x2 The x coordinate of the end point.
	 * @param y2 The y coordinate of the end point.
	 */
	public void curveFromCurrent(float x1, float y1, float x2, float y2)   {
		this.types.add(CURVE_FROM_CURRENT);
		// This point is never read; toShape takes the current point as first control point
		// instead.
		this.xs.add(200F);
		this.ys.add(200F);
		this.types.add(COORD);
		this.xs.add(x1);
		this.ys.add(y1);
		this.types.add(COORD);
		this.xs.add(x2);
		this.ys.add(y2);
	}

	public void curveToStart(float x1, float y1, float x2, float y2) {
		this.types.add(CURVE_START);
		this.xs.add(x1);
		this.ys.add(y1);
		this.types.add(COORD);
		// This point is never read; toShape uses the end point as both second control point and
		// end.
		this.xs.add(0F);
		this.ys.add(0F);
		this.types.add(COORD);
		this.xs.add(x2);
		this.ys.add(y2);
	}

	/**
	 * This will add a bezier curve to the path.
	 *
	 * @param x1 The x coordinate of the first control point.
	 * @param y1 The y coordinate of the first control point.
	 * @param x2 The x coordinate of the second control point.
	 * @param y2 The y coordinate of the second control point.
	 * @param x3 The x coordinate of the end point.
	 * @param y3 The y coordinate of the end point.
	 */
	public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3)   {
		this.types.add(CUBIC);
		this.xs.add(x1);
		this.ys.add(y1);
		this.types.add(COORD);
		this.xs.add(x2);
		this.ys.add(y2);
		this.types.add(COORD);
		this.xs.add(x3);
		this.ys.add(y3);
	}

	/**
	 * This will add a rectangle to the path.
	 *
	 * @param x The x coordinate for the rectangle.
	 * @param y The y coordinate for the rectangle.
	 * @param w The width to draw.
	 * @param h The height to draw.
	 */
	public void rect( float x, float y, float w, float h )   {
		this.moveTo(x,y);
		this.lineTo(x+w,y);
		this.lineTo(x+w,y+h);
		this.lineTo(x,y+h);
		// Draws back to the start explicitly before closing.
		this.lineTo(x,y);
		this.closeSubpath();
	}

	/**
	 * Sets the winding rule. Values other than {@link GeneralPath#WIND_EVEN_ODD}
	 * and {@link GeneralPath#WIND_NON_ZERO} fall back to
	 * {@link GeneralPath#WIND_NON_ZERO}.
	 *
	 * @param windingRule the winding rule to use
	 */
	public void setWindingRule(int windingRule)
	{
		if (windingRule == GeneralPath.WIND_EVEN_ODD || windingRule == GeneralPath.WIND_NON_ZERO)
			this.windingRule = windingRule;
		else
			this.windingRule = GeneralPath.WIND_NON_ZERO; // error
	}

	/**
	 * Returns current filled state of path.
	 *
	 * @return {@code true} if the path should be filled, {@code false}
	 *         otherwise
	 */
	public boolean getFilled()
	{
		return filled;
	}

	/**
	 * Set path filled state.
	 * @param filled {@code true} if the path should be filled,
	 * {@code false} otherwise
	 */
	public void setFilled(boolean filled)
	{
		this.filled = filled;
	}

	public void closeSubpath()   {
		this.types.addElement(CLOSE);
		this.xs.addElement(0F);
		this.ys.addElement(0F);
	}

	/**
	 * Clears points, winding rule and fill state; yOffset and the last built shape stay.
	 */
	public void reset(){
		types.clear();
		xs.clear();
		ys.clear();
		setWindingRule(GeneralPath.WIND_NON_ZERO);
		setFilled(false);
	}

	@Override
	public Object clone(){
		ShapePath o=null;
		try{
			o=(ShapePath)super.clone();
			// The vectors are copied so the clone records independently; the last built shape is
			// shared.
			o.types=new Vector<Integer>(types);
			o.xs=new Vector<Float>(xs);
			o.ys=new Vector<Float>(ys);
		}catch (Exception e) {}
		return o;
	}

	/**
	 * Splits the recorded segments into closed subpaths, shifted by the y offset.
	 */
	public Vector<GeneralPath> toPaths(){
		Vector<GeneralPath> vPaths=new Vector<GeneralPath>(200);
		GeneralPath newPath=new GeneralPath(windingRule);
		// Every path starts with a move to the origin because GeneralPath rejects a line before a
		// first move.
		newPath.moveTo(0, 0);
		final int len=this.types.size();

		Integer[] typesStored=new Integer[len];
		Float[] xsStored=new Float[len];
		Float[] ysStored=new Float[len];
		xsStored=this.xs.toArray(xsStored);
		ysStored=this.ys.toArray(ysStored);
		typesStored=this.types.toArray(typesStored);

		for(int i=0;i<len;i++){
			float x=xsStored[i];
			float y=ysStored[i];
			// == compares references and matches because entries are always the shared constants.
			// CLOSE is 1000, outside the cached boxed range, so a freshly boxed 1000 would not
			// match.
			if(typesStored[i]==LINE){
				newPath.lineTo(x, y-yOffset);
			}else if(typesStored[i]==CLOSE){
				newPath.closePath();
				// Only closed subpaths are returned; segments after the last CLOSE are dropped.
				vPaths.add(newPath);
				newPath=new GeneralPath(windingRule);
				newPath.moveTo(0, 0);
			}else if(typesStored[i]==MOVE){
				newPath.moveTo(x, y-yOffset);
				}
			else if(typesStored[i]==CUBIC){
				float x1=xsStored[i+1];
				float y1=ysStored[i+1];
				float x2=xsStored[i+2];
				float y2=ysStored[i+2];
				// The cubic's own entry is the first control point; the next two are the second
				// control point and the end.
				newPath.curveTo(x, y-yOffset, x1, y1-yOffset, x2, y2-yOffset);
				i+=2;
			}else if(typesStored[i]==CURVE_START||typesStored[i]==CURVE_FROM_CURRENT){
					// these curves are not drawn here
			}
		}

		return vPaths;
	}

	/**
	 * Builds a shape from the recorded segments, transformed by the given matrix.
	 * With createUnion the closed subpaths are joined into one area.
	 */
	public Shape toShape(double[][] m,boolean createUnion,boolean debugmode){
		final int len=this.types.size();

		Integer[] typesStored=new Integer[len];
		Float[] xsStored=new Float[len];
		Float[] ysStored=new Float[len];
		xsStored=this.xs.toArray(xsStored);
		ysStored=this.ys.toArray(ysStored);
		typesStored=this.types.toArray(typesStored);

		GeneralPath gp = null;
		Area vecPaths=null;
		for(int i=0;i<len;i++){
			float x=xsStored[i];
			float y=ysStored[i];
			  // A new path starts at the point of the first entry after a reset; for a CLOSE entry
			  // that point is 0,0.
			  if( gp == null )
                    {
                        gp = new GeneralPath( windingRule );
                        gp.moveTo( x, y);
                    }
			if(typesStored[i].equals(LINE)){
					gp.lineTo(x, y);
			}
			if(typesStored[i].equals(CLOSE)){
				gp.closePath();
				if(createUnion){
					if(vecPaths==null) {
						vecPaths=new Area(gp);
						// A first area with zero width or height is replaced by its bounding box
						// so the union keeps an extent.
						if(vecPaths.getBounds2D().getWidth() <= 0 || vecPaths.getBounds2D().getHeight()<=0)
							vecPaths = new Area(gp.getBounds2D());
					}
                	else {
               				vecPaths.add(new Area(gp));
					}
                	// The path is restarted only in union mode; otherwise all subpaths build up in
                	// one path.
                	gp = null;
				}
			}
			if(typesStored[i].equals(MOVE)){
				gp.moveTo(x, y);
				}
			if(typesStored[i].equals(CUBIC)){
				float x1=xsStored[i+1];
				float y1=ysStored[i+1];
				float x2=xsStored[i+2];
				float y2=ysStored[i+2];
				gp.curveTo(x, y, x1, y1, x2, y2);
				i+=2;
			}else if(typesStored[i].equals(CURVE_FROM_CURRENT)){
				gp.curveTo((float)gp.getCurrentPoint().getX(),(float)gp.getCurrentPoint().getY(), xsStored[i+1], ysStored[i+1], xsStored[i+2], ysStored[i+2]);
				i+=2;
			}else if(typesStored[i].equals(CURVE_START)){
				float x1=xsStored[i+2];
				float y1=ysStored[i+2];
					gp.curveTo(x, y, x1, y1, x1, y1);
				i+=2;
			}
		}

          // Adds a point so a flat path gets a nonzero height or width.
          if(gp!=null&&gp.getBounds().getHeight()==0)
 				 gp.moveTo(0, 1);
          if(gp!=null&&gp.getBounds().getWidth()==0)
 				 gp.moveTo(1, 0);

      		if(!Matrix.sameValues(m, Matrix.IDENTITY)){
    				// m is laid out as rows a b, c d, e f, matching the AffineTransform argument
    				// order.
    				AffineTransform transform = new AffineTransform(m[0][0],m[0][1],m[1][0],m[1][1],m[2][0],m[2][1]);
    				if(gp!=null)
    					gp.transform(transform);
    				if(vecPaths!=null)
    					vecPaths.transform(transform);
      		}

            // Without union this is the single path. With union it is the area, which is null when
            // no subpath was closed. The result is kept for getShape.
            shape=(!createUnion)?(vecPaths==null?gp:vecPaths):vecPaths;
            return shape;
	}


	public Shape getShape() {
		return shape;
	}
}
