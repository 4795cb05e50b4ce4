/*
 * Packs content into an encoded enveloped-data structure for a set of recipient certificates.
 * encrypt delegates to buildEnvelope, which decodes the certificates, draws a fresh content key
 * and IV from the supplied PRNG through a RandomWrapper and hands everything to EncryptedEnvelope.
 * encrypt then wraps that envelope with the enveloped-data OID and returns its encoding. Parse and
 * IO errors from any step come back as SecPkiStatusException.
 */
package welroren.secsignersigg;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.Random;

/**
 * This class provides a client-side ASN.1 encryption, i.e., 
 * it is packaging of content and encryption.
 * The RandomWrapper is used, which is a wrapper of the supplied PRNG.
 */
public class SecPkiEncryptor {


  public static byte[] encrypt(
    byte[] contentToEncrypt,
    byte[][] certificatesEncodedOfRecipients,
    Random rgen,
    int contentEncryptionAlgorithm)
    throws SecPkiStatusException
    {
    try
      {
      EncryptedEnvelope envelope = buildEnvelope(contentToEncrypt, certificatesEncodedOfRecipients, rgen, contentEncryptionAlgorithm);
      // The envelope is wrapped in an outer structure tagged with the enveloped-data OID, and that
      // structure's encoding is what callers receive.
      EnvelopedData contentInfo = new EnvelopedData(
        new Asn1ObjectIdentifier(Asn1ObjectIdentifier.ENVELOPED_DATA_OID),
        envelope
        );
      return contentInfo.getEncoded();
      }
    catch (ParseException e)
      {
      Logger.logException(e);
      // Any parse failure, including an unsupported cipher ID raised in buildEnvelope, reaches the
      // caller as a SecPkiStatusException without a status, so getStatus returns -1.
      throw new SecPkiStatusException("Parse error during encryption: " + e.getMessage());
      }
    catch (IOException e)
      {
      Logger.logException(e);
      throw new SecPkiStatusException("IO error during encryption: " + e.getMessage());
      }
    }


  private static EncryptedEnvelope buildEnvelope(
    byte[] contentToEncrypt,
    byte[][] certificatesEncodedOfRecipients,
    Random rgen,
    int contentEncryptionAlgorithm)
    throws IOException, ParseException, SecPkiStatusException
    {
    // Recipient certificates are decoded in input order; a malformed encoding stops the whole
    // encryption with the exception from DssCertificate.
    DssCertificate[] recipientCerts = new DssCertificate[certificatesEncodedOfRecipients.length];
    for (int i = 0; i < certificatesEncodedOfRecipients.length; i++)
      recipientCerts[i] = new DssCertificate(certificatesEncodedOfRecipients[i]);
    Asn1ObjectIdentifier contentEncryptionOid = new Asn1ObjectIdentifier(
      Asn1ObjectIdentifier.CONTENT_ENCRYPTION_OID);

    if (null == rgen)
      {
      Logger.logMessage("No PRNG supplied. Only weak random numbers are available for encryption. Call SecSigner.setCollectRandom(true) and SecSigner.initSignUnits() before this encryption in order to get better random numbers.");
      // With no PRNG given, a new SecureRandom is used and a message is logged instead of failing.
      rgen = new SecureRandom();
      }
    RandomWrapper rand = new RandomWrapper(rgen);

    // key and IV lengths in bytes for the cipher ID
    int cek_sym_key_len;
    int iv_len;
    // The cipher ID fixes the key and IV lengths in bytes, e.g. ID 4 gives a 24-byte key and a
    // 16-byte IV, while ID 0 gives a 24-byte key with an 8-byte IV.
    switch (contentEncryptionAlgorithm)
      {
      case 5:
        cek_sym_key_len = 32;
        iv_len = 16;
        break;
      case 4:
        cek_sym_key_len = 24;
        iv_len = 16;
        break;
      case 3:
        cek_sym_key_len = 16;
        iv_len = 16;
        break;
      case 0:
        cek_sym_key_len = 24;
        iv_len = 8;
        break;
      default:
        // The unknown ID is also used as the ParseException error offset.
        throw new ParseException("Unsupported cipher ID " + contentEncryptionAlgorithm,
          contentEncryptionAlgorithm);
      }

    // The key is drawn before the IV from the same wrapper, so with a seeded Random swapping these
    // two reads would change which bytes become the key.
    byte[] keyBytes = new byte[cek_sym_key_len];
    rand.nextBytes(keyBytes);
    byte[] iv = new byte[iv_len];
    rand.nextBytes(iv);

    return new EncryptedEnvelope(
      contentEncryptionAlgorithm,
      recipientCerts,
      contentEncryptionOid,
      contentToEncrypt,
      keyBytes,
      iv
      );
    }
}
