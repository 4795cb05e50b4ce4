package welroren.secsignersigg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * A Swing view of the pages of a PDF document, drawn by its own content stream interpreter.
 * Only the current page is shown, at (0,0), scaled by the zoom (pixels per point).
 */
public class PdfRenderer extends JPanel
{
    private static final long serialVersionUID = 4127663098553427710L;

    private final PdfDocument document;
    private final PdfPage[] pages;
    private int currentPage;
    private float zoom = 1f;
    private transient BufferedImage pageImage;
    private int imagePage = -1;
    private float imageZoom;

    public PdfRenderer(byte[] data) throws ParseException, PdfCodedException
    {
        try
        {
            document = new PdfDocument(data);
        }
        catch (PasswordRequiredException e)
        {
            throw new PdfCodedException(e.getMessage(), 1);
        }
        pages = new PdfPage[document.getPageCount()];
        if (pages.length == 0)
            throw new PdfCodedException("The PDF document has no pages.", 2);
        for (int i = 0; i < pages.length; i++)
            pages[i] = new PdfPage(document, i);
    }

    /** @param index 0-based page number */
    public PdfPage getPage(int index)
    {
        return pages[index];
    }

    public int getCurrentPage()
    {
        return currentPage;
    }

    /** Shows the given 0-based page. */
    public void setPage(int index)
    {
        currentPage = index;
        revalidate();
        repaint();
    }

    public int getNumberOfPages()
    {
        return pages.length;
    }

    /** @param zoom pixels per point */
    public void setZoom(float zoom)
    {
        this.zoom = zoom;
        revalidate();
        repaint();
    }

    public float getZoom()
    {
        return zoom;
    }

    /** Continuous viewing is not offered: the view shows only the current page. */
    public void setContinuous(boolean flag)
    {
    }

    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(Math.round(pages[currentPage].getWidth() * zoom), Math.round(pages[currentPage].getHeight() * zoom));
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        drawPage(g);
    }

    /**
     * Draws the current page at the zoom; with g null only its image is prepared.
     */
    protected void drawPage(Graphics g)
    {
        if (pageImage == null || imagePage != currentPage || imageZoom != zoom)
        {
            pageImage = renderPage(pages[currentPage]);
            imagePage = currentPage;
            imageZoom = zoom;
        }
        if (g != null)
            g.drawImage(pageImage, 0, 0, null);
    }

    private BufferedImage renderPage(PdfPage page)
    {
        int w = Math.round(page.getWidth() * zoom);
        int h = Math.round(page.getHeight() * zoom);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, w, h);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        float[] box = page.getBox();
        float bw = (box[2] - box[0]) * zoom;
        float bh = (box[3] - box[1]) * zoom;
        AffineTransform device = new AffineTransform(zoom, 0, 0, -zoom, -box[0] * zoom, box[1] * zoom + bh);
        int quadrants = page.getRotation() / 90;
        if (quadrants != 0)
        {
            device.preConcatenate(AffineTransform.getQuadrantRotateInstance(quadrants));
            device.preConcatenate(AffineTransform.getTranslateInstance(quadrants == 3 ? 0 : quadrants == 1 ? bh : bw,
                                                                       quadrants == 1 ? 0 : quadrants == 2 ? bh : bw));
        }
        Interpreter interpreter = new Interpreter(g2, device, new Rectangle(0, 0, w, h));
        try
        {
            interpreter.run(page.getContent(), page.getResources());
        }
        catch (ParseException | RuntimeException e)
        {
            Logger.logError("Cannot render PDF page: " + e.getMessage());
        }
        finally
        {
            interpreter.release();
            g2.dispose();
        }
        return image;
    }

    /** The graphics state saved by q and restored by Q. */
    private static final class GState
    {
        AffineTransform ctm = new AffineTransform();
        Color fill = Color.BLACK;
        Color stroke = Color.BLACK;
        int fillSpace = PdfColorSpace.GRAY;
        int strokeSpace = PdfColorSpace.GRAY;
        float lineWidth = 1f;
        int cap;
        int join;
        float miter = 10f;
        float[] dash;
        float dashPhase;
        Shape clip;
        TextState text = new TextState();
        int textMode;

        GState copy()
        {
            GState s = new GState();
            s.ctm = new AffineTransform(ctm);
            s.fill = fill;
            s.stroke = stroke;
            s.fillSpace = fillSpace;
            s.strokeSpace = strokeSpace;
            s.lineWidth = lineWidth;
            s.cap = cap;
            s.join = join;
            s.miter = miter;
            s.dash = dash;
            s.dashPhase = dashPhase;
            s.clip = clip;
            s.text = (TextState) text.clone();
            s.textMode = textMode;
            return s;
        }

        BasicStroke basicStroke(float width)
        {
            return new BasicStroke(width, cap, join, miter, dash, dashPhase);
        }
    }

    /** Runs content streams on one page image. */
    private final class Interpreter
    {
        private final Graphics2D g2;
        private final AffineTransform device;
        private final Rectangle bounds;
        private final Map<PdfDictionary, PdfFont> fonts = new IdentityHashMap<PdfDictionary, PdfFont>();
        private final ShapePath path = new ShapePath();
        private GState gs = new GState();
        private int clipRule = -1;

        Interpreter(Graphics2D g2, AffineTransform device, Rectangle bounds)
        {
            this.g2 = g2;
            this.device = device;
            this.bounds = bounds;
        }

        void release()
        {
            for (PdfFont font : fonts.values())
                font.release();
        }

        void run(byte[] content, PdfDictionary resources)
        {
            if (content == null)
                return;
            ByteInput in = new ByteInput(content);
            PdfTokenizer tokenizer = new PdfTokenizer(in);
            Deque<GState> stack = new ArrayDeque<GState>();
            List<PdfValue> operands = new ArrayList<PdfValue>();
            try
            {
                while (true)
                {
                    tokenizer.nextToken();
                    if (tokenizer.tokenType == -2)
                        break;
                    String word = tokenizer.tokenString;
                    if (tokenizer.tokenType == -3 && PdfNumber.parse(word) == null
                            && !word.equals("true") && !word.equals("false") && !word.equals("null"))
                    {
                        if (word.equals("BI"))
                            skipInlineImage(tokenizer, in, content);
                        else if (word.equals("q"))
                            stack.push(gs.copy());
                        else if (word.equals("Q"))
                        {
                            if (!stack.isEmpty())
                                gs = stack.pop();
                        }
                        else
                            operator(word, operands, resources);
                        operands.clear();
                    }
                    else
                    {
                        tokenizer.pushBack();
                        operands.add(PdfObject.parseObject(tokenizer, in, document, false, true, false, false));
                    }
                }
            }
            catch (IOException | ParseException e)
            {
                Logger.logWarning("PDF content stream stopped: " + e.getMessage());
            }
        }

        private void skipInlineImage(PdfTokenizer tokenizer, ByteInput in, byte[] content) throws IOException, ParseException
        {
            while (true)
            {
                tokenizer.nextToken();
                if (tokenizer.tokenType == -2 || tokenizer.tokenType == -3 && "ID".equals(tokenizer.tokenString))
                    break;
                tokenizer.pushBack();
                PdfObject.parseObject(tokenizer, in, document, false, true, false, false);
            }
            int p = (int) in.getFilePointer();
            while (p + 2 < content.length && !(isWhite(content[p]) && content[p + 1] == 'E' && content[p + 2] == 'I'
                    && (p + 3 == content.length || isWhite(content[p + 3]))))
                p++;
            in.seek(p + 3);
        }

        private boolean isWhite(byte b)
        {
            return b == ' ' || b == '\n' || b == '\r' || b == '\t' || b == '\f' || b == 0;
        }

        private void operator(String op, List<PdfValue> ops, PdfDictionary res) throws ParseException
        {
            TextState ts = gs.text;
            switch (op)
            {
                case "cm":
                    gs.ctm.concatenate(matrix(ops, 0));
                    break;
                case "w":
                    gs.lineWidth = num(ops, 0);
                    break;
                case "J":
                    gs.cap = (int) num(ops, 0);
                    break;
                case "j":
                    gs.join = (int) num(ops, 0);
                    break;
                case "M":
                    gs.miter = num(ops, 0);
                    break;
                case "d":
                    gs.dash = ((PdfArray) ops.get(0)).toFloatArray();
                    float sum = 0;
                    for (float v : gs.dash)
                        sum += v;
                    if (sum <= 0)
                        gs.dash = null;
                    gs.dashPhase = num(ops, 1);
                    break;
                case "gs":
                    extGState(lookup(res, "ExtGState", ops.get(0)));
                    break;
                case "m":
                    path.moveTo(num(ops, 0), num(ops, 1));
                    break;
                case "l":
                    path.lineTo(num(ops, 0), num(ops, 1));
                    break;
                case "c":
                    path.curveTo(num(ops, 0), num(ops, 1), num(ops, 2), num(ops, 3), num(ops, 4), num(ops, 5));
                    break;
                case "v":
                    path.curveFromCurrent(num(ops, 0), num(ops, 1), num(ops, 2), num(ops, 3));
                    break;
                case "y":
                    path.curveToStart(num(ops, 0), num(ops, 1), num(ops, 2), num(ops, 3));
                    break;
                case "h":
                    path.closeSubpath();
                    break;
                case "re":
                    path.rect(num(ops, 0), num(ops, 1), num(ops, 2), num(ops, 3));
                    break;
                case "S": paintPath(false, true, false, false); break;
                case "s": paintPath(false, true, true, false); break;
                case "f": case "F": paintPath(true, false, false, false); break;
                case "f*": paintPath(true, false, false, true); break;
                case "B": paintPath(true, true, false, false); break;
                case "B*": paintPath(true, true, false, true); break;
                case "b": paintPath(true, true, true, false); break;
                case "b*": paintPath(true, true, true, true); break;
                case "n": paintPath(false, false, false, false); break;
                case "W":
                    clipRule = GeneralPath.WIND_NON_ZERO;
                    break;
                case "W*":
                    clipRule = GeneralPath.WIND_EVEN_ODD;
                    break;
                case "g": case "rg": case "k":
                    gs.fillSpace = op.equals("g") ? PdfColorSpace.GRAY : op.equals("rg") ? PdfColorSpace.RGB : PdfColorSpace.CMYK;
                    gs.fill = color(ops, gs.fillSpace);
                    break;
                case "G": case "RG": case "K":
                    gs.strokeSpace = op.equals("G") ? PdfColorSpace.GRAY : op.equals("RG") ? PdfColorSpace.RGB : PdfColorSpace.CMYK;
                    gs.stroke = color(ops, gs.strokeSpace);
                    break;
                case "cs":
                    gs.fillSpace = spaceType(ops.get(0), res);
                    gs.fill = Color.BLACK;
                    break;
                case "CS":
                    gs.strokeSpace = spaceType(ops.get(0), res);
                    gs.stroke = Color.BLACK;
                    break;
                case "sc": case "scn":
                    if (!ops.isEmpty() && ops.get(0) instanceof PdfNumber)
                        gs.fill = color(ops, gs.fillSpace);
                    break;
                case "SC": case "SCN":
                    if (!ops.isEmpty() && ops.get(0) instanceof PdfNumber)
                        gs.stroke = color(ops, gs.strokeSpace);
                    break;
                case "sh":
                    shading(ops.get(0), lookup(res, "Shading", ops.get(0)));
                    break;
                case "Do":
                    xObject(lookup(res, "XObject", ops.get(0)), res);
                    break;
                case "BT":
                    ts.setMatrix(Matrix.identity(3));
                    ts.copyMatrix();
                    break;
                case "Tf":
                    PdfValue fontDict = lookup(res, "Font", ops.get(0));
                    if (fontDict instanceof PdfDictionary)
                        ts.setFont(font((PdfDictionary) fontDict));
                    ts.setFontSize(num(ops, 1));
                    break;
                case "Tc":
                    ts.setCharSpacing(num(ops, 0));
                    break;
                case "Tw":
                    ts.setWordSpacing(num(ops, 0));
                    break;
                case "Tz":
                    ts.setHorizontalScaling(num(ops, 0) / 100f);
                    break;
                case "TL":
                    ts.setLeading(num(ops, 0));
                    break;
                case "Ts":
                    ts.setRise(num(ops, 0));
                    break;
                case "Tr":
                    gs.textMode = (int) num(ops, 0);
                    break;
                case "Td":
                    moveText(num(ops, 0), num(ops, 1));
                    break;
                case "TD":
                    ts.setLeading(-num(ops, 1));
                    moveText(num(ops, 0), num(ops, 1));
                    break;
                case "Tm":
                    ts.setMatrix(new Matrix(new double[][] { { num(ops, 0), num(ops, 1), 0 }, { num(ops, 2), num(ops, 3), 0 },
                                                             { num(ops, 4), num(ops, 5), 1 } }));
                    ts.copyMatrix();
                    break;
                case "T*":
                    moveText(0, -ts.getLeading());
                    break;
                case "Tj":
                    showText(bytes(ops.get(0)), res);
                    break;
                case "'":
                    moveText(0, -ts.getLeading());
                    showText(bytes(ops.get(0)), res);
                    break;
                case "\"":
                    ts.setWordSpacing(num(ops, 0));
                    ts.setCharSpacing(num(ops, 1));
                    moveText(0, -ts.getLeading());
                    showText(bytes(ops.get(2)), res);
                    break;
                case "TJ":
                    PdfArray array = (PdfArray) ops.get(0);
                    for (int i = 0; i < array.size(); i++)
                    {
                        PdfValue v = array.get(i);
                        if (v instanceof PdfNumber)
                            advance(-(float) ((PdfNumber) v).doubleValue() / 1000f * ts.getFontSize() * ts.getHorizontalScaling());
                        else
                            showText(bytes(v), res);
                    }
                    break;
                default:
                    // marked content, compatibility sections, d0/d1, ri, i: nothing to draw
            }
        }

        private float num(List<PdfValue> ops, int i)
        {
            return (float) ((PdfNumber) ops.get(i)).doubleValue();
        }

        private AffineTransform matrix(List<PdfValue> ops, int i)
        {
            return new AffineTransform(num(ops, i), num(ops, i + 1), num(ops, i + 2), num(ops, i + 3), num(ops, i + 4), num(ops, i + 5));
        }

        private byte[] bytes(PdfValue v)
        {
            // content stream strings are never encrypted: take them as written
            return v instanceof PdfHexString ? ((PdfHexString) v).getBytes() : ((AbstractStream) v).data;
        }

        private PdfValue lookup(PdfDictionary res, String category, PdfValue name) throws ParseException
        {
            PdfValue dict = res.getResolved(category);
            return dict instanceof PdfDictionary && name instanceof PdfName ? ((PdfDictionary) dict).getResolved(((PdfName) name).getName()) : null;
        }

        private PdfValue resolve(PdfValue v) throws ParseException
        {
            return v instanceof PdfReference ? ((PdfReference) v).resolve(document) : v;
        }

        private Color color(List<PdfValue> ops, int space)
        {
            int n = 0;
            while (n < ops.size() && ops.get(n) instanceof PdfNumber)
                n++;
            float[] c = new float[n];
            for (int i = 0; i < n; i++)
                c[i] = num(ops, i);
            float[] rgb = PdfColorSpace.forType(space).toRgb(c);
            return new Color(rgb[0], rgb[1], rgb[2]);
        }

        private int spaceType(PdfValue cs, PdfDictionary res) throws ParseException
        {
            PdfValue named = lookup(res, "ColorSpace", cs);
            if (named != null)
                cs = named;
            if (cs instanceof PdfArray && ((PdfArray) cs).size() > 0)
                cs = resolve(((PdfArray) cs).get(0));
            return cs instanceof PdfName ? PdfColorSpace.typeForName(((PdfName) cs).getName()) : PdfColorSpace.OTHER;
        }

        private void extGState(PdfValue v) throws ParseException
        {
            if (v instanceof PdfDictionary && ((PdfDictionary) v).getResolved("LW") instanceof PdfNumber)
                gs.lineWidth = (float) ((PdfNumber) ((PdfDictionary) v).getResolved("LW")).doubleValue();
        }

        /** Sets the clip and device x CTM on the graphics. */
        private void prepare()
        {
            g2.setTransform(new AffineTransform());
            g2.setClip(gs.clip);
            g2.setTransform(device);
            g2.transform(gs.ctm);
        }

        private void paintPath(boolean fill, boolean stroke, boolean close, boolean evenOdd)
        {
            if (close)
                path.closeSubpath();
            if (evenOdd)
                path.setWindingRule(GeneralPath.WIND_EVEN_ODD);
            Shape shape = path.toShape(Matrix.IDENTITY, false, false);
            if (shape != null)
            {
                prepare();
                if (fill)
                {
                    g2.setColor(gs.fill);
                    g2.fill(shape);
                }
                if (stroke)
                {
                    g2.setColor(gs.stroke);
                    g2.setStroke(gs.basicStroke(gs.lineWidth));
                    g2.draw(shape);
                }
                if (clipRule >= 0)
                {
                    GeneralPath clipPath = new GeneralPath(shape);
                    clipPath.setWindingRule(clipRule);
                    clip(clipPath);
                }
            }
            clipRule = -1;
            path.reset();
        }

        /** Intersects the clip with a shape in user space. */
        private void clip(Shape shape)
        {
            AffineTransform t = new AffineTransform(device);
            t.concatenate(gs.ctm);
            Area area = new Area(t.createTransformedShape(shape));
            if (gs.clip != null)
                area.intersect(new Area(gs.clip));
            gs.clip = area;
        }

        private void shading(PdfValue name, PdfValue dict) throws ParseException
        {
            if (!(dict instanceof PdfDictionary))
                return;
            prepare();
            try
            {
                AffineTransform inverse = g2.getTransform().createInverse();
                g2.setPaint(new PdfShading(((PdfName) name).getName(), (PdfDictionary) dict, document));
                g2.fill(inverse.createTransformedShape(gs.clip != null ? gs.clip : bounds));
            }
            catch (NoninvertibleTransformException e)
            {
                Logger.logDebug("Shading under a singular matrix skipped");
            }
        }

        private void xObject(PdfValue v, PdfDictionary res) throws ParseException
        {
            if (!(v instanceof PdfDictionary))
                return;
            PdfDictionary x = (PdfDictionary) v;
            PdfValue subtype = x.getResolved("Subtype");
            if (subtype != null && subtype.isNamed("Image"))
            {
                BufferedImage image = image(x);
                if (image != null)
                {
                    prepare();
                    g2.drawImage(image, new AffineTransform(1.0 / image.getWidth(), 0, 0, -1.0 / image.getHeight(), 0, 1), null);
                }
            }
            else if (subtype != null && subtype.isNamed("Form"))
            {
                GState saved = gs;
                gs = gs.copy();
                PdfValue m = x.getResolved("Matrix");
                if (m instanceof PdfArray)
                {
                    float[] f = ((PdfArray) m).toFloatArray();
                    gs.ctm.concatenate(new AffineTransform(f));
                }
                PdfValue bbox = x.getResolved("BBox");
                if (bbox instanceof PdfArray)
                {
                    float[] b = ((PdfArray) bbox).toFloatArray();
                    clip(new Rectangle.Float(Math.min(b[0], b[2]), Math.min(b[1], b[3]), Math.abs(b[2] - b[0]), Math.abs(b[3] - b[1])));
                }
                PdfValue formRes = x.getResolved("Resources");
                run(x.decodeStream(), formRes instanceof PdfDictionary ? (PdfDictionary) formRes : res);
                gs = saved;
            }
        }

        private PdfFont font(PdfDictionary dict) throws ParseException
        {
            PdfFont font = fonts.get(dict);
            if (font == null)
            {
                font = new PdfFont(document, dict);
                fonts.put(dict, font);
            }
            return font;
        }

        private void moveText(float tx, float ty)
        {
            TextState ts = gs.text;
            ts.setMatrix(Matrix.multiply(translation(tx, ty), ts.getTempMatrix()));
            ts.copyMatrix();
        }

        private void advance(float tx)
        {
            gs.text.setMatrix(Matrix.multiply(translation(tx, 0), gs.text.getMatrix()));
        }

        private Matrix translation(float tx, float ty)
        {
            return new Matrix(new double[][] { { 1, 0, 0 }, { 0, 1, 0 }, { tx, ty, 1 } });
        }

        private void showText(byte[] s, PdfDictionary res) throws ParseException
        {
            TextState ts = gs.text;
            PdfFont font = ts.getFont();
            float size = ts.getFontSize();
            float scaling = ts.getHorizontalScaling();
            boolean twoBytes = font.isIdentityEncoding();
            for (int i = 0; i < s.length; i += twoBytes ? 2 : 1)
            {
                int code = twoBytes ? (s[i] & 0xFF) << 8 | (i + 1 < s.length ? s[i + 1] & 0xFF : 0) : s[i] & 0xFF;
                double[][] m = ts.getMatrix().data;
                AffineTransform trm = new AffineTransform(m[0][0], m[0][1], m[1][0], m[1][1], m[2][0], m[2][1]);
                trm.concatenate(new AffineTransform(size * scaling, 0, 0, size, 0, ts.getRise()));
                if (gs.textMode != 3 && gs.textMode != 7)
                {
                    if (font.hasCharProcs())
                        type3Glyph(font, code, trm, res);
                    else
                        glyph(font.getGlyphArea(code, 1f), trm, size);
                }
                advance((font.getWidth(code) * size + ts.getCharSpacing() + (!twoBytes && code == 32 ? ts.getWordSpacing() : 0)) * scaling);
            }
        }

        private void glyph(Area area, AffineTransform trm, float size)
        {
            prepare();
            g2.transform(trm);
            g2.scale(1, -1);
            int mode = gs.textMode % 4;
            if (mode == 0 || mode == 2)
            {
                g2.setColor(gs.fill);
                g2.fill(area);
            }
            if (mode == 1 || mode == 2)
            {
                g2.setColor(gs.stroke);
                g2.setStroke(gs.basicStroke(size == 0 ? 0 : gs.lineWidth / Math.abs(size)));
                g2.draw(area);
            }
        }

        private void type3Glyph(PdfFont font, int code, AffineTransform trm, PdfDictionary res) throws ParseException
        {
            byte[] proc = font.getCharProc(code);
            if (proc == null)
                return;
            GState saved = gs;
            gs = gs.copy();
            gs.ctm.concatenate(trm);
            gs.ctm.concatenate(new AffineTransform(font.getFontMatrixValue(0), font.getFontMatrixValue(1), font.getFontMatrixValue(2),
                                                   font.getFontMatrixValue(3), font.getFontMatrixValue(4), font.getFontMatrixValue(5)));
            PdfValue fontRes = font.getFontDict().getResolved("Resources");
            run(proc, fontRes instanceof PdfDictionary ? (PdfDictionary) fontRes : res);
            gs = saved;
        }

        private BufferedImage image(PdfDictionary x) throws ParseException
        {
            PdfValue filter = x.getResolved("Filter");
            if (filter != null && filter.isNamed("DCTDecode"))
            {
                try
                {
                    return ImageIO.read(new ByteArrayInputStream(x.decodeStream()));
                }
                catch (IOException e)
                {
                    Logger.logWarning("JPEG image not drawn: " + e.getMessage());
                    return null;
                }
            }
            int w = intValue(x, "Width");
            int h = intValue(x, "Height");
            int bpc = intValue(x, "BitsPerComponent");
            PdfValue cs = x.getResolved("ColorSpace");
            byte[] palette = null;
            if (cs instanceof PdfArray && resolve(((PdfArray) cs).get(0)).isNamed("Indexed"))
            {
                PdfValue table = resolve(((PdfArray) cs).get(3));
                palette = table instanceof PdfDictionary ? ((PdfDictionary) table).decodeStream() : bytes(table);
                cs = resolve(((PdfArray) cs).get(1));
            }
            int n = components(cs);
            PdfColorSpace colorSpace = PdfColorSpace.forType(n == 1 ? PdfColorSpace.GRAY : n == 4 ? PdfColorSpace.CMYK : PdfColorSpace.RGB);
            int[] s = samples(x, w, h, palette != null ? 1 : n, bpc);
            float max = (1 << bpc) - 1;
            float[] c = new float[n];
            int[] pixels = new int[w * h];
            for (int i = 0; i < pixels.length; i++)
            {
                for (int j = 0; j < n; j++)
                    c[j] = palette != null ? (palette[s[i] * n + j] & 0xFF) / 255f : s[i * n + j] / max;
                float[] rgb = colorSpace.toRgb(c);
                pixels[i] = Math.round(rgb[0] * 255) << 16 | Math.round(rgb[1] * 255) << 8 | Math.round(rgb[2] * 255);
            }
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, w, h, pixels, 0, w);
            return image;
        }

        private int intValue(PdfDictionary d, String key) throws ParseException
        {
            return ((PdfNumber) d.getResolved(key)).intValue();
        }

        /** Samples of an unfiltered image, row by row, rows padded to whole bytes. */
        private int[] samples(PdfDictionary x, int w, int h, int n, int bpc) throws ParseException
        {
            byte[] data = x.decodeStream();
            int[] out = new int[w * h * n];
            long rowBits = ((long) w * n * bpc + 7) / 8 * 8;
            for (int y = 0, k = 0; y < h; y++)
                for (int i = 0; i < w * n; i++, k++)
                {
                    long bit = y * rowBits + (long) i * bpc;
                    int v = 0;
                    for (int b = 0; b < bpc; b++, bit++)
                    {
                        int pos = (int) (bit >> 3);
                        v = v << 1 | (pos < data.length ? data[pos] >> (7 - (int) (bit & 7)) & 1 : 0);
                    }
                    out[k] = v;
                }
            return out;
        }

        /** The number of colour components of an image colour space. */
        private int components(PdfValue cs) throws ParseException
        {
            if (cs instanceof PdfArray && ((PdfArray) cs).size() > 1)
            {
                PdfValue family = resolve(((PdfArray) cs).get(0));
                PdfValue second = resolve(((PdfArray) cs).get(1));
                if (family.isNamed("ICCBased") && second instanceof PdfDictionary)
                    return intValue((PdfDictionary) second, "N");
                cs = family;
            }
            int type = cs instanceof PdfName ? PdfColorSpace.typeForName(((PdfName) cs).getName()) : PdfColorSpace.OTHER;
            return type == PdfColorSpace.GRAY ? 1 : type == PdfColorSpace.CMYK ? 4 : 3;
        }
    }
}
