package welroren.secsignersigg;

/**
 * A device colour space converting colour components to RGB.
 * ICCBased, calibrated and unknown spaces are taken by their number of components.
 */
public class PdfColorSpace
{
    public static final int GRAY = 0;
    public static final int RGB = 1;
    public static final int CMYK = 2;
    public static final int OTHER = 3;

    private static final PdfColorSpace[] SPACES = {
            new PdfColorSpace(GRAY), new PdfColorSpace(RGB), new PdfColorSpace(CMYK), new PdfColorSpace(OTHER) };

    private final int type;

    private PdfColorSpace(int type)
    {
        this.type = type;
    }

    /**
     * @param name colour space name without '/'
     */
    public static int typeForName(String name)
    {
        switch (name)
        {
            case "DeviceGray": case "CalGray":
                return GRAY;
            case "DeviceRGB": case "CalRGB":
                return RGB;
            case "DeviceCMYK":
                return CMYK;
            default:
                return OTHER;
        }
    }

    public static PdfColorSpace forType(int type)
    {
        return SPACES[type];
    }

    /**
     * @return red, green, blue in 0..1
     */
    public float[] toRgb(float[] c)
    {
        int t = type;
        if (t == OTHER)
            t = c.length >= 4 ? CMYK : c.length == 3 ? RGB : GRAY;
        float[] rgb = new float[3];
        if (t == GRAY)
        {
            rgb[0] = rgb[1] = rgb[2] = component(c, 0);
        }
        else if (t == RGB)
        {
            for (int i = 0; i < 3; i++)
                rgb[i] = component(c, i);
        }
        else
        {
            float k = component(c, 3);
            for (int i = 0; i < 3; i++)
                rgb[i] = (1 - component(c, i)) * (1 - k);
        }
        return rgb;
    }

    private static float component(float[] c, int i)
    {
        return i < c.length ? Math.max(0f, Math.min(1f, c[i])) : 0f;
    }
}
