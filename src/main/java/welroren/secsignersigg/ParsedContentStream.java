package welroren.secsignersigg;

import java.io.InputStream;
import java.text.ParseException;

/**
 * Parses and holds a PDF content stream.
 */
public class ParsedContentStream extends AbstractStream {
  public ParsedContentStream(InputStream imageStream,
      PdfEncryption decryptor) throws ParseException {
    super(imageStream, decryptor, true);
  }

  @Override
  public byte[] getBytes() {
    return data;
  }
}
