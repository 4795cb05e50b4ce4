/*
 * Renders axial (type 2) and radial (type 3) PDF shadings as a Java2D Paint that is also its own
 * PaintContext. The constructor reads the shading dictionary into coordinates, a colour space type
 * and a PdfFunction with optional sub-functions. createContext then fixes an sRGB colour model and
 * the device-space geometry, and getRaster fills each requested tile by turning every pixel into a
 * function parameter, evaluating the function and converting the result to RGB. Because
 * createContext returns this object, the fields it sets are shared by every context the paint
 * hands out, and getRaster relies on createContext having run first.
 */
package welroren.secsignersigg;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.text.ParseException;

/**
 * A PDF shading.
 * 
 */

public class PdfShading implements Paint, PaintContext {

	/**
	 * Only 2 (axial) and 3 (radial) are read past the basic entries and rendered; any other value
	 * is logged and gives null rasters.
	 */
	private int shadingType;
	private String name;
	private float[] coords;		// x0, y0, x1, y1 (radial: x0, y0, r0, x1, y1, r1)
	private float[] bbox;
	private boolean[] extend;	// true: the shading is extended
	private int colorSpaceType;
	/**
	 * Converter chosen from colorSpaceType; its toRgb is applied to the function output whenever
	 * the type is not RGB.
	 */
	private PdfColorSpace colorSpace;
	/**
	 * Parameter range of the shading function, set only from the Function dictionary's Domain and
	 * defaulted to 0..1 for types 2 and 3; it stays null for other types, where domainStart and
	 * domainEnd supply 0 and 1.
	 */
	private float[] domain;
	/**
	 * Top-level function evaluated once per sampled pixel; functions holds its sub-functions when
	 * the dictionary has a Functions array, and is handed to it through setFunctions.
	 */
	private PdfFunction function;
	private PdfFunction[] functions;
	/**
	 * Set by createContext and cleared by dispose; both rasters read it, so it must be non-null
	 * when getRaster runs.
	 */
	private ColorModel colorModel;
	/**
	 * Start and end of an axial shading in device space, computed by createContext from the first
	 * four coords.
	 */
	private Point2D start;
	private Point2D end;
	private AffineTransform inverse;	// device to shading space

	public PdfShading(String name, PdfDictionary dict, PdfDocument document) throws ParseException {
		this.name = name;
		shadingType = ((PdfInteger)dict.getResolved("ShadingType")).intValue();
		if (dict.hasKey("Coords"))
			coords = ((PdfArray)dict.getResolved("Coords")).toFloatArray();
		// to make sure we have at least four entries
		if (coords == null)
			coords = new float[] {0f,0f,0f,0f};
		PdfArray b = (PdfArray)dict.getResolved("BBox");
		if (b != null) bbox = b.toFloatArray();
		// The colour space may be a bare name, an array whose first element is a name, or an array
		// whose first element is a reference resolving to a name or to a dictionary with a Name
		// entry; any other form leaves colorSpaceType at its default of 0.
		PdfValue cs = dict.getResolved("ColorSpace");
		if (cs instanceof PdfName)
			colorSpaceType = PdfColorSpace.typeForName(((PdfName)cs).getName());
		else if (cs instanceof PdfArray) {
			PdfValue cst = ((PdfArray)cs).get(0);
			if (cst instanceof PdfName)
				colorSpaceType = PdfColorSpace.typeForName(((PdfName)cst).getName());
			else if (cst instanceof PdfReference) {
				PdfValue cst2 = ((PdfReference)cst).resolve(document);
				if (cst2 instanceof PdfName)
					colorSpaceType =
						PdfColorSpace.typeForName(((PdfName)cst2).getName());
				else if (cst2 instanceof PdfDictionary)
					colorSpaceType = PdfColorSpace.typeForName(((PdfName)((PdfDictionary)cst2).getValue("Name")).getName());
			}
		}
		colorSpace = PdfColorSpace.forType(colorSpaceType);
		// Both ends default to not extended; when Extend is present its first two elements are
		// read as booleans.
		extend = new boolean[] {false,false};
		PdfArray e = (PdfArray)dict.getResolved("Extend");
		if (e != null) {
			extend[0] = ((PdfBoolean)e.get(0)).value;
			extend[1] = ((PdfBoolean)e.get(1)).value;
		}
		// process function(s)
		float[] bounds = null;
		float[] encode = null;
		float[] decode = null;
		float[] domain = null;
		float[] range = null;
		int[] size = null;
		PdfDictionary function = (PdfDictionary)dict.getResolved("Function");
		if (shadingType == 2 || shadingType == 3) {
			// axial or radial shading
			if (function.hasKey("Encode"))
				encode = ((PdfArray)function.getResolved("Encode")).toFloatArray();
			if (function.hasKey("Decode"))
				decode = ((PdfArray)function.getResolved("Decode")).toFloatArray();
			if (function.hasKey("Bounds"))
				bounds = ((PdfArray)function.getResolved("Bounds")).toFloatArray();
			if (function.hasKey("Range"))
				range = ((PdfArray)function.getResolved("Range")).toFloatArray();
			// Domain is kept in this.domain as well as passed to the function, because the rasters
			// map the geometric parameter onto its two ends.
			if (function.hasKey("Domain")) {
				domain = ((PdfArray)function.getResolved("Domain")).toFloatArray();
				this.domain = domain;
			}
			// FunctionType defaults to 0 when absent.
			PdfInteger type = (PdfInteger)function.getResolved("FunctionType");
			int f = 0;
			if (type != null) f = type.intValue();
			this.function = new PdfFunction(f);
			this.function.setBounds(bounds);
			this.function.setRange(range);
			this.function.setDomain(domain);
			this.function.setEncode(encode);
			this.function.setDecode(decode);
			this.function.setExponential(function);
			// This fallback runs after setDomain, so the function itself still receives a null
			// domain when the dictionary has none.
			if (this.domain == null)
				this.domain = new float[] {0f, 1f};
			// Each element of Functions may be a direct dictionary or a reference; both become a
			// dictionary before their entries are read.
			PdfArray functions = (PdfArray)function.getResolved("Functions");
			if (functions != null) {
				int functionsCount = functions.size();
				this.functions = new PdfFunction[functionsCount];
				for (int i=0; i<functionsCount; i++) {
					PdfValue fv = functions.get(i);
					PdfDictionary f2 = (PdfDictionary)(fv instanceof PdfReference ? ((PdfReference)fv).resolve(document) : fv);
					// The locals are reset for every element so that keys read from the parent or
					// from the previous sub-function do not carry over.
					bounds = encode = decode = domain = range = null;
					size = null;
					if (f2.hasKey("Bounds"))
						bounds = ((PdfArray)f2.getResolved("Bounds")).toFloatArray();
					if (f2.hasKey("Encode"))
						encode = ((PdfArray)f2.getResolved("Encode")).toFloatArray();
					if (f2.hasKey("Decode"))
						decode = ((PdfArray)f2.getResolved("Decode")).toFloatArray();
					if (f2.hasKey("Domain"))
						domain = ((PdfArray)f2.getResolved("Domain")).toFloatArray();
					if (f2.hasKey("Range"))
						range = ((PdfArray)f2.getResolved("Range")).toFloatArray();
					if (f2.hasKey("Size"))
						size = ((PdfArray)f2.getResolved("Size")).toIntArray();
					byte[] buf = null;
					// A stream that cannot be decoded leaves buf null instead of failing the whole
					// shading; BitsPerSample then defaults to 8 and FunctionType to 0.
					try {
						buf = f2.decodeStream();
					} catch (ParseException doh) {
						buf = null;
					}
					PdfInteger bitsPerSample =
						(PdfInteger)f2.getResolved("BitsPerSample");
					int bps = 8;
					if (bitsPerSample != null) bps = bitsPerSample.intValue();
					PdfInteger type2 = (PdfInteger)f2.getResolved("FunctionType");
					int f2type = 0;
					if (type2 != null) f2type = type2.intValue();
					this.functions[i] = new PdfFunction(f2type);
					this.functions[i].setBounds(bounds);
					this.functions[i].setDomain(domain);
					this.functions[i].setDecode(decode);
					this.functions[i].setEncode(encode);
					this.functions[i].setRange(range);
					this.functions[i].setSize(size);
					this.functions[i].setSamples(buf, bps);
					this.functions[i].setData(buf);
					this.functions[i].setExponential(f2);
				}
				this.function.setFunctions(this.functions);
			}
		}
		else {
			// Other shading types only produce a log entry; getRaster returns null for them.
			Logger.logAtLevel("Shading type="+shadingType+" is not supported: " + dict, 50);
		}
	}
	
	
	public final Paint getPaint() {
		return this;
	}
	
	/**
	 * For a radial shading these pairs are not the two centres, but start and end are read only by
	 * axialRaster.
	 */
	private final Point2D startPoint() {
		return new Point2D.Float(coords[0], coords[1]);
	}
	
	private final Point2D endPoint() {
		return new Point2D.Float(coords[2], coords[3]);
	}
	
	/**
	 * domainStart and domainEnd fall back to 0 and 1 when no domain was set.
	 */
	private final float domainStart() {
		if (domain != null) return domain[0];
		return 0;
	}
	
	private final float domainEnd() {
		if (domain != null) return domain[1];
		return 1;
	}
	
	
	/**
	 * The incoming colour model is ignored: the context always produces 8-bit sRGB with a
	 * non-premultiplied alpha. start and end are moved into device space because axialRaster works
	 * in device pixels, while radialRaster maps pixels back to shading space through inverse.
	 */
	@Override
	public PaintContext createContext(ColorModel colorModel, Rectangle bounds, Rectangle2D userSpace, AffineTransform transform, RenderingHints renderingHints) {
		this.colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] {8,8,8,8}, true, false, getTransparency(), 0);
		start = transform.transform(startPoint(), null);
		end = transform.transform(endPoint(), null);
		try {
			inverse = transform.createInverse();
		} catch (NoninvertibleTransformException e) {
			inverse = new AffineTransform();	// a singular transform fills no pixels
		}
		// Returning this means a second createContext call overwrites the geometry and colour
		// model of any context still in use.
		return this;
	}


	@Override
	public int getTransparency() {
		return Transparency.TRANSLUCENT;
	}


	@Override
	public void dispose() {
		// Only the colour model is released; start, end and inverse stay until the next
		// createContext.
		colorModel = null;
	}


	@Override
	public ColorModel getColorModel() {
		return colorModel;
	}


	@Override
	public Raster getRaster(int x, int y, int w, int h) {
		// x, y, w, h are the device-space tile to fill.
		switch (shadingType) {
			case 2:
				return axialRaster(x, y, w, h);
			case 3:
				return radialRaster(x, y, w, h);
			default:
				return null;
		}
	}
	
	/**
	 * Projects each device pixel onto the line from start to end: wp is the dot product of the
	 * pixel offset with that vector divided by its squared length, so 0 is at start and 1 at end.
	 * For start (0,0) and end (100,0), pixel x=25 gives ip 2500, jj 10000 and wp 0.25, which a
	 * 0..1 domain keeps at 0.25; pixels before start or past end take the domain's first or last
	 * value.
	 */
	final private Raster axialRaster(int x, int y, int w, int h) {
		ColorSpace cs = colorModel.getColorSpace();
		float x0 = (float)start.getX();
		float y0 = (float)start.getY();
		float x1 = (float)end.getX();
		float y1 = (float)end.getY();
		// numC is 3 for the sRGB model built in createContext, so each pixel takes four ints with
		// alpha last.
		int numC = cs.getNumComponents();
		float[] input = new float[1];
		float[] output = null;
		int[] components = new int[w * h * (numC + 1)];
		float s0 = domainStart();
		float s1 = domainEnd();
		float bd = 0;			// first color position
		float cd = 1;			// last color position
		float xv = x1-x0;		// x vector
		float yv = y1-y0;		// y vector
		float jj = (float)(Math.pow(xv, 2) + Math.pow(yv, 2));	// component vector square
		float ip;				// inner product
		float wp;				// weighted position on the x-y line
		for (int yy=0; yy<h; yy++) {
			for (int xx=0; xx<w; xx++) {
				ip = xv * (x + xx - x0) + yv * (y + yy - y0);
				wp = ip / jj;
				if (wp < bd) wp = s0;
				else if (wp > cd) wp = s1;
				else wp = s0 + (s1 - s0) * wp;
				input[0] = wp;
				output = this.function.evaluate(input);
				if (colorSpaceType != PdfColorSpace.RGB)
					output = colorSpace.toRgb(output);
				// c is the index of the pixel's first int in row-major order, at numC+1 ints per
				// pixel.
				int c = (yy*w + xx)*(numC+1);
				for (int cc=0; cc < numC; cc++) {
					// Components are taken as 0..1; multiplying by 255 and truncating maps 1.0 to
					// 255 and 0.5 to 127.
					components[c + cc] = (int)(output[cc]*255.0f);
				}
				components[c+numC] = 255;	// alpha
			}
		}
		WritableRaster r = getColorModel().createCompatibleWritableRaster(w, h);
		r.setPixels(0, 0, w, h, components);
		// The raster is built at origin 0,0 and then translated so its coordinates match the
		// requested tile at x, y.
		return r.createTranslatedChild(x, y);
	}
	
	/**
	 * Works in shading space: each sampled device pixel is mapped through inverse, and t is found
	 * for the circle, interpolated between the start circle (x0,y0,r0) and the end circle
	 * (x1,y1,r1), that passes through that point.
	 */
	final private Raster radialRaster(int x, int y, int w, int h) {
		ColorSpace cs = colorModel.getColorSpace();
		float s0 = domainStart();
		float s1 = domainEnd();
		int numC = cs.getNumComponents();
		float[] input = new float[1];
		float[] output = null;
		float[] output2 = null;
		int[] components = new int[w * h * (numC + 1)];
		float xv = coords[3] - coords[0];	// centre x vector
		float yv = coords[4] - coords[1];	// centre y vector
		float dr = coords[5] - coords[2];	// radius change
		// a is the t-squared coefficient of the quadratic and is the same for the whole tile; it
		// is zero when the radius changes exactly as fast as the centre moves.
		float a = xv * xv + yv * yv - dr * dr;
		for (int yy=0; yy<h; yy++) {
			// Only every eighth pixel of a row is evaluated and its colour copied to up to eight
			// pixels; the bound w + 8 lets the last partial block start, and the inner loop stops
			// at w.
			for (int xx=0; xx<w + 8; xx+=8) {
				// the largest t whose circle passes through the point: a t^2 - 2 b t + q = 0
				Point2D p = inverse.transform(new Point2D.Float(x + xx, y + yy), null);
				float px = (float)p.getX() - coords[0];
				float py = (float)p.getY() - coords[1];
				float b = px * xv + py * yv + coords[2] * dr;
				float q = px * px + py * py - coords[2] * coords[2];
				// With non-zero a the larger root is (b + sqrt(b*b - a*q)) / a for positive a and
				// (b - sqrt) / a for negative a, which copySign selects; with a zero the equation
				// is linear and gives q / (2b). Example: concentric circles at the origin with r0
				// 0 and r1 10 give a = -100; the point (5,0) gives b 0 and q 25, so t = -50 / -100
				// = 0.5.
				float t = a == 0 ? q / (2 * b) : (float)((b + Math.copySign(Math.sqrt(b * b - a * q), a)) / a);
				// t is clamped to 0..1, so points inside the start circle or beyond the end circle
				// take the end colours, and then mapped linearly into the domain.
				input[0] = s0 + (s1 - s0) * Math.max(0f, Math.min(1f, t));
				output = this.function.evaluate(input);
				if (colorSpaceType != PdfColorSpace.RGB)
					output = colorSpace.toRgb(output);
				for (int cc=xx; cc < xx+8 && cc < w; cc++) {
					int c = (yy*w + cc)*(numC+1);
					for (int cs2=0; cs2 < numC; cs2++) {
						components[c + cs2] = (int)(output[cs2]*255.0f);
					}
					components[c+numC] = 255;	// alpha
				}
			}
		}
		WritableRaster r = getColorModel().createCompatibleWritableRaster(w, h);
		r.setPixels(0, 0, w, h, components);
		return r.createTranslatedChild(x, y);
	}
	
}
