package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.ParseException;

/**
 * Models a timestamp and state that we ask from a timestamping server.
 *
 * @see TimeStampClient#requestTimeStamp
 * @see TimeStampReply
 */
public class TimeStampResponse extends ASNObject implements Asn1Encodable
{
	/**
	 * Keeps the parsed response sequence for encoding. The status is always parsed; the token is
	 * optional.
	 */
	private TimeStampToken    token;
	private Asn1Sequence      responseSequence;
	private PkiStatusInfo     status_info;

	/**
	 * Create a response by parsing bytes of ASN.1 data. It throws ASN1 parsing
	 * exceptions if there is no matching structure found in the data.
	 *
	 * @param data Bytes containing one ASN.1 time stamping response.
	 * @throws ParseException if the data received was no acceptable
	 *             timestamp.
	 * @throws IOException if the data could not be read.
	 */
	public TimeStampResponse (byte[] data) throws ParseException, IOException
	{
		// Skip five leading bytes if bytes 3 and 4 are CR LF
		if (data.length > 4 && data[3]==(byte)0x0D && data[4]==(byte)0x0A)
		{
			// Example: a 100-byte input with CR LF at indices 3 and 4 keeps bytes 5 to 99, i.e. 95
			// bytes. Inputs of 4 bytes or fewer are never cut.
			byte[] cutBuff = new byte [data.length-5];
			System.arraycopy(data, 5, cutBuff, 0, cutBuff.length);
			data = cutBuff;
		}

		parseStream (new ByteArrayInputStream (data));
	}

	private final void parseStream(InputStream data) throws ParseException, IOException
	{
		// Only a sequence is accepted. An ASN.1 null gets its own message, and any other type is
		// rejected with its class name.
		ASNObject ans=Asn1Parser.parse (data);

		if (ans instanceof ASNNull)
			throw new ParseException ("Timestamp is null", 0);
		else if (ans instanceof Asn1Sequence)
			parseResponse ((Asn1Sequence) ans);
		else
			throw new ParseException("Invalid TSP class: " + ans.getClass().getName() + ", " + ans, 0);
	}

	// Parse a response sequence
	protected TimeStampResponse (Asn1Sequence tso) throws ParseException
	{
		parseResponse(tso);
	}

	private final void parseResponse(Asn1Sequence response) throws ParseException
	{
		responseSequence = response;
		// The first element is always parsed as the status. With a one-element sequence the token
		// stays null.
		status_info = new PkiStatusInfo ((Asn1Sequence) response.get(0));

		if(response.size() > 1)
		{
			// get TimeStampToken
			try
			{
				// Only an IOException is converted here. A ParseException from the token, or a
				// second element that is not a sequence, propagates as thrown.
				token = new TimeStampToken ((Asn1Sequence) response.get(1));
			}
			catch(java.io.IOException iox)
			{
				throw new ParseException("Cannot parse TimeStampToken.", 0);
			}
		}
	}

	/** the status as integer */
	public int getStatus() {
		// Status getters work without a token. All token getters below throw, so callers must
		// check the status first.
		return status_info.getStatus();
	}

	/** the status as string */
	public String getStatusString() {
		return status_info.getStatusString();
	}

	/** the contents of the TimeStampToken */
	public TimeStampToken getToken() {
		return token;
	}

	/**
		* Returns the time of the timestamp.
	*/

	public java.util.Date getTime() throws ParseException {
		if(token == null)
			throw new ParseException ("No time stamp token", 0);
		else
			return token.getTstInfo().getGenTime();
	}

	/**
	Returns the message imprint of the token.
	*/
	public MessageImprint getMessageImprint() throws ParseException {
		if(token == null)
			throw new ParseException("No time stamp token", 0);
		else
			return token.getTstInfo().getMessageImprint();
	}

	/**
	* Returns the digest algorithm of the token's signer info.
	*/
	public AlgorithmIdentifier getDigestAlgorithm() throws ParseException {
		if(token == null)
			throw new ParseException("No time stamp token", 0);
		else
			return token.getSignerInfo().getDigestAlgorithm();
	}

	/**
	* Returns the signature algorithm of the token's signer info.
	*/
	public AlgorithmIdentifier getSignatureAlgorithm() throws ParseException {
		if(token == null)
			throw new ParseException("No time stamp token", 0);
		else
			return token.getSignerInfo().getSignatureAlgorithm();
	}

    /**
		 * @return The nonce or <code>null</code> if not present
	 */
	public BigInteger getNonce() throws ParseException {
		if(token == null)
			throw new ParseException("No time stamp token", 0);
		else
			return token.getTstInfo().getNonce();
	}

	/**
		 * Returns the Signer's certificate embeded into the token.
	*/
	public DssCertificate getSignerCertificate() throws ParseException {
		if(token == null)
			throw new ParseException("No time stamp token", 0);
		else
			return token.getSignerCertificate();
	}

	/**
	 * Returns the certificates of the token.
	*/
    public DssCertificate[] getCertificates() throws ParseException {
		if(token == null)
			throw new ParseException("No time stamp token", 0);
		else
			return token.getCertificates(0);
	}

	/**
	 * Returns the (signed) attributes of the token signature.
	*/
    public AttributeTable getSignedAttributes() throws ParseException {
	if(token == null)
	    throw new ParseException("No time stamp token", 0);
	else
	    return token.getSignedAttributes(0);
    }

	/** @return the content of this time stamp. */
	@Override
	public byte[] getContent() throws IOException
	{
		// Encoding uses the parsed sequence as received; it is not rebuilt from the fields.
		return responseSequence.getContent();
	}

	/**
	 * Begins producing the DER Encoding of this ASNObject onto an output
	 * stream.
	 */
	@Override
	public void writeTo(OutputStream out) throws IOException
	{
		responseSequence.writeTo(out);
	}

	/**
	 * @return the length of the content of this time stamp
	 */
	@Override
	public long getContentLength()
	{
		return responseSequence.getContentLength();
	}

	/**
	 * @return the total length of this time stamp
	 */
	@Override
	public long getTotalLength()
	{
		return responseSequence.getTotalLength();
	}

	/**
	 * Produces a textual representation of a ASN1 Object.
	 */
	@Override
	public String format(String indent, boolean indentFirst) throws ParseException
	{
		String ind = indent + "    ";
		StringBuffer s = new StringBuffer();

		if (indentFirst)
			s.append(indent);
		s.append("{\n");

		s.append(ind + "status =\n");
		// The status uses the same indent as its label.
		s.append(status_info.format (ind, true) + '\n');
		if (token != null)
		{
			s.append(ind + "time stamp token =\n");
			s.append(token.format (ind, true) + '\n');
		}
		s.append(indent + "}");

		return s.toString();
	}
}
