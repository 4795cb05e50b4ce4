/*
 * Decodes CCITT fax-compressed image data into packed rows of ceil(Columns/8) bytes. It reads K,
 * Rows, Columns and BlackIs1 from the decode parameters, sizes the output from the image
 * dimensions and hands the bytes to CcittDecoder. Decoder failures are logged, and the buffer is
 * returned as far as it was filled.
 */
package welroren.secsignersigg;

public class CcittFaxFilter extends StreamDecoder {

    private static final String[] FILTER_NAMES =
        { "ASCII85Decode", "ASCIIHexDecode", "FlateDecode", "LZWDecode",
          "RunLengthDecode", "CCITTFaxDecode", "A85", "AHx", "Fl", "LZW", "RL", "CCF" };


    
    public static final byte[] decode (byte[] compressed, int compressedOffset, int compressedSize, PdfDictionary parms)
    {
        PdfValue val = null;
        int k = 0;
        
        if (parms!=null)
            val = parms.getValue("K");
        
        if (val != null)
            k = ((PdfInteger)val).intValue();
        
        // compression mode passed to the decoder, chosen by the sign of K
        int mode = 3;
                
        // K of 0 selects mode 3, a positive K mode 2 and a negative K mode 4. With no K entry, k
        // stays 0 and mode 3 is used.
        if (k == 0) {
            mode = 3;
        }
        
        else if (k > 0) {
            mode = 2;
        }
        
        else if (k < 0) {
            mode = 4;
        }
        
        // Without a Rows entry, the row count defaults to the compressed byte count.
        int h = compressedSize;

        if (parms!=null)
            val = parms.getValue("Rows");
        
        if (val != null)
            h = ((PdfInteger)val).intValue();
     
        int w = 1728;
        
        if (parms!=null)
            val = parms.getValue("Columns");

        if (val != null)
            w = ((PdfInteger)val).intValue();
        
        boolean blackIs1 = false;
        
        if (parms!=null)
            val = parms.getValue("BlackIs1");

        if (val != null)
            blackIs1 = ((PdfBoolean)val).value;
        
        
        
        // decompression:
        
        long resultSize = (long) h * (((long) w + 7) >> 3);
        // Each row takes ceil(w/8) bytes: the default 1728 columns give (1728+7)>>3 = 216 bytes,
        // so 100 rows need 21600. Negative sizes, or a product beyond the int range, yield an
        // empty array.
        if (h < 0 || w < 0 || resultSize > Integer.MAX_VALUE)
        {
            Logger.logWarning("Invalid CCITT image dimensions: Rows=" + h + ", Columns=" + w);
            return new byte[0];
        }
        
        byte[] result = new byte[(int) resultSize];
        
        CcittDecoder decoder = new CcittDecoder(compressedOffset, w, h, 1, mode);
        try
        {
            decoder.decode(compressed, result);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            Logger.logWarning("ArrayIndexOutOfBoundsException: "+e.getMessage());
        }
        catch (NullPointerException e)
        {
            Logger.logWarning("NullPointerException: "+e.getMessage());
        }
        catch (Exception e)
        {
            Logger.logException(e);
        }
        
        // 255 - b on the signed byte flips every bit: 0x0F (15) becomes 0xF0, and 0xF0 (-16) gives
        // 271, which casts back to 0x0F.
        if (!blackIs1)
            for (int i=0;i<result.length;i++)
                result[i] = (byte) (255-result[i]);
        
        return result;
    }
    
    
}
