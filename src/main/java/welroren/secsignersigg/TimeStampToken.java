package welroren.secsignersigg;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

/**
 * A timestamp token: signed data whose content is a {@link TstInfo}.
 *
 * @see TimeStampResponse#getToken()
 * @see TimeStampClient#requestTimeStamp
 */
public class TimeStampToken extends CmsSignedData
{

	// the one & only signer info object that can be found in a time stamp token
	private SignerInfo signerInfo = null;
	/**
	 * getTstInfo and getSignerCertificate call parseContent while this is set. getSignerInfo does
	 * not.
	 */
	private boolean initPending = true;

	/**
	 * Parses a timestamp token from its ASN.1 sequence.
	 */
	public TimeStampToken (Asn1Sequence obj) throws ParseException, IOException
	{
		// The token is reparsed from the encoded bytes of the sequence.
		super(obj.getEncoded());

		// A structure that is not signed data fails here at construction. TimeStampReply relies on
		// this to fall back to parsing a full response.
		checkContentType();
	}

	/** Requires the content type to be signed data. */
	@Override
	public void checkContentType() throws ParseException
	{
		requireContentType (Asn1ObjectIdentifier.SIGNED_DATA);
	}

	public TstInfo getTstInfo () throws ParseException
	{
		if (this.initPending)
			parseContent();
		return (TstInfo) signedData.getContentInfo().getDecodedContent();
	}

	/** @return the signer certificate specified in the signed timestamp. */
	public DssCertificate getSignerCertificate () throws ParseException
	{
		if (this.initPending)
			parseContent();
		return signedData.getCertificate(0);
	}

	/** @return the signer info specified in the signed timestamp. */
	public SignerInfo getSignerInfo () throws ParseException
	{
		int signerInfoCount = signedData.getSignerInfoCount();
		// Exactly one signer info is required; zero or several throw.
		if (signerInfoCount != 1)
		    throw new ParseException ("TimeStampToken contains "+signerInfoCount+" SignerInfos.", 0);
		return signedData.getSignerInfo (0);
	}

	/** @return the attributes of the signer info with the given index */
	public AttributeTable getSignerAttributes (final int num)
	{
		return signedData.getSignerInfo (num).getAttributes();
	}


	/**
	* Verifies the signature of this timestamp token, using the generation time
	* of the token as signing time.
	* @param verifyDate The date to be used for operations that require a time
	*							 reference.
	* @param messages Receives validation events if it is not null.
	* @return true if the signature has been verified OK.
	*/

	 public boolean verify (Date verifyDate, Vector messages) throws ParseException, CertPathValidationException
	 {
		try {

			// Hash algorithms past their validity are accepted. The signature is checked at the
			// token's generation time, with verifyDate as the reference.
			boolean acceptExpiredHash = true;
			boolean fakeQualifies = false;

			Date tstTokenDate = getTstInfo().getGenTime();

			return signedData.verifySignerInfo(0, tstTokenDate, verifyDate, acceptExpiredHash, true, fakeQualifies, messages);
		}
		catch(java.io.IOException iox)
		{
			Logger.logException (iox);
			// Only an IOException is converted; a CertPathValidationException propagates to the
			// caller.
			throw new ParseException("Error while verifying signature of TimeStampToken object: " + iox.getMessage(), 0);
		}
	}
}
