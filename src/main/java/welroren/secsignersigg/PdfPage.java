package welroren.secsignersigg;

import java.text.ParseException;

/**
 * One page of a PDF document: its visible box (CropBox, else MediaBox), rotation, resources and content.
 */
public class PdfPage
{
    private final PdfDocument document;
    private final int index;
    private final float[] box;
    private final int rotation;
    private final PdfDictionary resources;

    public PdfPage(PdfDocument document, int index) throws ParseException
    {
        this.document = document;
        this.index = index;
        PdfValue b = document.getPageAttribute(index, "CropBox");
        if (!(b instanceof PdfArray))
            b = document.getPageAttribute(index, "MediaBox");
        float[] r = ((PdfArray) b).toFloatArray();
        box = new float[] { Math.min(r[0], r[2]), Math.min(r[1], r[3]), Math.max(r[0], r[2]), Math.max(r[1], r[3]) };
        PdfValue rotate = document.getPageAttribute(index, "Rotate");
        rotation = rotate instanceof PdfNumber ? ((((PdfNumber) rotate).intValue() / 90 % 4) + 4) % 4 * 90 : 0;
        PdfValue res = document.getPageAttribute(index, "Resources");
        resources = res instanceof PdfDictionary ? (PdfDictionary) res : new PdfDictionary(document);
    }

    /** @return the displayed width in points */
    public int getWidth()
    {
        return Math.round(rotation % 180 == 0 ? box[2] - box[0] : box[3] - box[1]);
    }

    /** @return the displayed height in points */
    public int getHeight()
    {
        return Math.round(rotation % 180 == 0 ? box[3] - box[1] : box[2] - box[0]);
    }

    /** @return x0, y0, x1, y1 of the visible box */
    public float[] getBox()
    {
        return box;
    }

    /** @return 0, 90, 180 or 270 degrees clockwise */
    public int getRotation()
    {
        return rotation;
    }

    public PdfDictionary getResources()
    {
        return resources;
    }

    /** @return the decoded content streams */
    public byte[] getContent() throws ParseException
    {
        return document.getPageContent(index);
    }
}
