package welroren.secsignersigg;

import java.text.ParseException;

/**
 * A PDF function: sampled (type 0), exponential (type 2) or stitching (type 3).
 */
public class PdfFunction
{
    private final int type;
    private float[] domain;
    private float[] range;
    private float[] encode;
    private float[] decode;
    private float[] bounds;
    private int[] size;
    private byte[] samples;
    private int bitsPerSample = 8;
    private float[] c0 = { 0f };
    private float[] c1 = { 1f };
    private float exponent = 1f;
    private PdfFunction[] functions;

    public PdfFunction(int type)
    {
        this.type = type;
    }

    public void setBounds(float[] bounds)
    {
        this.bounds = bounds;
    }

    public void setRange(float[] range)
    {
        this.range = range;
    }

    public void setDomain(float[] domain)
    {
        this.domain = domain;
    }

    public void setEncode(float[] encode)
    {
        this.encode = encode;
    }

    public void setDecode(float[] decode)
    {
        this.decode = decode;
    }

    public void setSize(int[] size)
    {
        this.size = size;
    }

    public void setSamples(byte[] samples, int bitsPerSample)
    {
        this.samples = samples;
        this.bitsPerSample = bitsPerSample;
    }

    /** The PostScript calculator program of a type 4 function; such functions are not evaluated. */
    public void setData(byte[] data)
    {
    }

    /** Reads C0, C1 and N of an exponential function from its dictionary. */
    public void setExponential(PdfDictionary dict) throws ParseException
    {
        PdfValue v = dict.getResolved("C0");
        if (v instanceof PdfArray)
            c0 = ((PdfArray) v).toFloatArray();
        v = dict.getResolved("C1");
        if (v instanceof PdfArray)
            c1 = ((PdfArray) v).toFloatArray();
        v = dict.getResolved("N");
        if (v instanceof PdfNumber)
            exponent = (float) ((PdfNumber) v).doubleValue();
    }

    /** The sub-functions of a stitching function. */
    public void setFunctions(PdfFunction[] functions)
    {
        this.functions = functions;
    }

    public float[] evaluate(float[] input)
    {
        float[] x = new float[input.length];
        for (int i = 0; i < x.length; i++)
            x[i] = domain != null && domain.length > 2 * i + 1 ? clip(input[i], domain[2 * i], domain[2 * i + 1]) : input[i];
        float[] out;
        switch (type)
        {
            case 0:
                out = sampled(x);
                break;
            case 2:
                out = new float[Math.min(c0.length, c1.length)];
                double p = Math.pow(x[0], exponent);
                for (int j = 0; j < out.length; j++)
                    out[j] = (float) (c0[j] + p * (c1[j] - c0[j]));
                break;
            case 3:
                out = stitch(x[0]);
                break;
            default:
                Logger.logWarning("Function type " + type + " is not supported.");
                out = new float[range == null ? 1 : range.length / 2];
        }
        if (range != null)
            for (int j = 0; j < out.length && 2 * j + 1 < range.length; j++)
                out[j] = clip(out[j], range[2 * j], range[2 * j + 1]);
        return out;
    }

    private float[] stitch(float x)
    {
        float d0 = domain != null ? domain[0] : 0f;
        float d1 = domain != null ? domain[1] : 1f;
        int k = 0;
        int n = bounds == null ? 0 : bounds.length;
        while (k < n && x >= bounds[k])
            k++;
        float low = k == 0 ? d0 : bounds[k - 1];
        float high = k == n ? d1 : bounds[k];
        float e0 = encode != null ? encode[2 * k] : 0f;
        float e1 = encode != null ? encode[2 * k + 1] : 1f;
        return functions[k].evaluate(new float[] { interpolate(x, low, high, e0, e1) });
    }

    private float[] sampled(float[] x)
    {
        int m = x.length;
        int n = range == null ? 1 : range.length / 2;
        float[] out = new float[n];
        if (samples == null || size == null || size.length < m)
            return out;
        // position in the sample grid per input, and the grid's stride
        int[] base = new int[m];
        float[] frac = new float[m];
        int[] stride = new int[m];
        int s = n;
        for (int i = 0; i < m; i++)
        {
            float d0 = domain != null ? domain[2 * i] : 0f;
            float d1 = domain != null ? domain[2 * i + 1] : 1f;
            float e0 = encode != null ? encode[2 * i] : 0f;
            float e1 = encode != null ? encode[2 * i + 1] : size[i] - 1;
            float e = clip(interpolate(x[i], d0, d1, e0, e1), 0, size[i] - 1);
            base[i] = Math.min((int) e, Math.max(size[i] - 2, 0));
            frac[i] = size[i] > 1 ? e - base[i] : 0f;
            stride[i] = s;
            s *= size[i];
        }
        float max = (float) (Math.pow(2, bitsPerSample) - 1);
        float[] dec = decode != null ? decode : range;
        for (int j = 0; j < n; j++)
        {
            float v = 0;
            for (int corner = 0; corner < (1 << m); corner++)
            {
                float weight = 1;
                int index = j;
                for (int i = 0; i < m; i++)
                {
                    boolean high = (corner >> i & 1) != 0;
                    weight *= high ? frac[i] : 1 - frac[i];
                    index += (base[i] + (high && size[i] > 1 ? 1 : 0)) * stride[i];
                }
                if (weight != 0)
                    v += weight * sample(index);
            }
            out[j] = dec != null && dec.length > 2 * j + 1 ? interpolate(v, 0, max, dec[2 * j], dec[2 * j + 1]) : v / max;
        }
        return out;
    }

    private long sample(int index)
    {
        long bit = (long) index * bitsPerSample;
        long value = 0;
        for (int b = 0; b < bitsPerSample; b++, bit++)
        {
            int pos = (int) (bit >> 3);
            int v = pos < samples.length ? samples[pos] >> (7 - (int) (bit & 7)) & 1 : 0;
            value = value << 1 | v;
        }
        return value;
    }

    private static float interpolate(float x, float x0, float x1, float y0, float y1)
    {
        return x1 == x0 ? y0 : y0 + (x - x0) * (y1 - y0) / (x1 - x0);
    }

    private static float clip(float v, float low, float high)
    {
        return Math.max(low, Math.min(high, v));
    }
}
