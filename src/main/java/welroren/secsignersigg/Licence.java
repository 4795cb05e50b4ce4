package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/**
 * Class to perform the check and save the licence.
 * 
 */
public class Licence {
  
  /**
   * The content of the licence.
   */
  private byte[] licenceXml;
  
  /**
   * The time when the licence was signed.
   */
  private Date validDate;

  /**
   * The name of the signer of the licence.
   */
  private String signer;
  
  /**
   * Rejects the file with a ParseException (offset 0) unless the first signer's signature verifies
   * and the content is embedded.
   */
  public Licence(byte[] licenceFileContent) throws ParseException, IOException
  {
    CmsSignedData sigData = new CmsSignedData(licenceFileContent);

    // Check the signature and if it is valid.
    DssCertificate signerCert = sigData.getSignerCertificate(0);
    boolean result;
    try
      {
      result = sigData.verifySignature(0, (Date)null,
        null, true, false, null);
      }
    catch (CertPathValidationException e)
      {
      // A path validation failure becomes a parse error, so callers see a single exception type
      // for a bad licence.
      throw new ParseException("Given licence uses an expired hash algorithm: " + e, 0) ;
      }
    if(!result)
      throw new ParseException("The signature of the licence file is damaged.", 0) ;

    // Read before the authorization check so that the rejection message can name the signer.
    signer = signerCert.getSubject().getName();
    // Check if the certificate belongs to an authorized employee.
    boolean ok = BlockedKeyChecker.isBlockedCertificate(signerCert);
    if (!ok)
      throw new ParseException("The licence was not signed by an authorized Examplesoft employee. Signer is "
        + signer, 0);
  
    // Get the licence xml as signed content. Give an error, if no EContent is found.
    licenceXml = sigData.getContent();
    // A detached signature yields no content; only embedded PKCS#7 is accepted.
    if (licenceXml == null)
      throw new ParseException("The licence signature does not contain the licence XML. Embedded PKCS#7 format is required.", 0);
  
    // Get the sign time as valid time for the licence.
    validDate = sigData.getSigningTime(0);
  }
  
  /**
   * Get the content of the licence.
   * @return The content of the licence.
   */
  public byte[] getLicenceXml()
    {
    // Returns the stored array itself.
    return licenceXml;
    }
  
  /**
   * Return the time when the licence was signed.
   * @return The time when the licence was signed.
   */
  public Date getValidDate()
    {
    return validDate;
    }
}
