package welroren.secsignersigg;

import java.util.zip.Inflater;

/**
 * routines for decoding Deflate/Flate encoded data
 */
public class DeflateDecoder {
    
    private int width;
    private int height;
    private int predictor;
    private int samplesPerPixel;

/**
 * With no dimensions and predictor 0, inflate only inflates and undoes no predictor.
 */
public DeflateDecoder() {
    this(0, 0, 0, 0);
}
    
    public DeflateDecoder(int width, int height, int predictor, int samplesPerPixel) {
        this.width = width;
        this.height = height;
        this.predictor = predictor;
        this.samplesPerPixel = samplesPerPixel;
    }
    
    /**
     * inflates the compressed data and undoes the horizontal predictor if it is set
     * @param compressed the deflated data
     * @param uncompressed receives the inflated data
     */
    public void inflate(byte[] compressed, byte[] uncompressed) {
        Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        try {
            inflater.inflate(uncompressed);
        }
        catch (Exception e) {
            Logger.logMessage("TIFF inflater failed: " + e.getMessage());
            Logger.logException(e);
        }
        inflater.reset();
        inflater.end();
        inflater = null;
        // horizontal differencing predictor: each sample is stored as difference to the previous pixel's sample
        if (this.predictor == 2) {
            for (int i = 0; i < this.height; i++) {
                // Starts at the second pixel of row i: width 3 with 3 samples per pixel puts row 1
                // at (3+1)*3 = 12, covering 12..17. The byte sums wrap modulo 256.
                int index = i * this.width + 1;
                index *= this.samplesPerPixel;
                for (int j = this.samplesPerPixel; j < this.width * this.samplesPerPixel; j++) {
                    uncompressed[index] += uncompressed[index - this.samplesPerPixel];
                    index++;
                }
            }
        }
    }
}
