/*
 * Reads a PDF content stream through the inherited stream constructor, with a decryptor, and hands
 * back its stored bytes.
 */
package welroren.secsignersigg;

import java.io.InputStream;
import java.text.ParseException;

/**
 * Parses and holds a PDF content stream.
 */
public class ParsedContentStream extends AbstractStream {
  public ParsedContentStream(InputStream in,
      PdfEncryption decryptor) throws ParseException {
    super(in, decryptor, true);
  }

  @Override
  public byte[] getBytes() {
    // Returns the inherited array itself, not a copy, so a caller that changes it changes this
    // stream's data.
    return data;
  }
}
