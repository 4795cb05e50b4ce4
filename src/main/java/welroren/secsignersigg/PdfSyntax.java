package welroren.secsignersigg;

import java.nio.charset.StandardCharsets;

/**
 * Byte sequences written between PDF values.
 */
final class PdfSyntax
{
  static final byte[] DICTIONARY_START= "<<".getBytes( StandardCharsets.US_ASCII );
  static final byte[] DICTIONARY_END= ">>".getBytes( StandardCharsets.US_ASCII );
  static final byte[] NAME_PREFIX= "/".getBytes( StandardCharsets.US_ASCII );
  static final byte[] VALUE_SEPARATOR= " ".getBytes( StandardCharsets.US_ASCII );
  static final byte[] STREAM_START= "\nstream\n".getBytes( StandardCharsets.US_ASCII );
  static final byte[] STREAM_END= "\nendstream".getBytes( StandardCharsets.US_ASCII );

  private PdfSyntax ()
  {
  }
}
