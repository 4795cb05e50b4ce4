package welroren.secsignersigg;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Vector;

/**
 * A time stamp, parsed either from a {@link TimeStampResponse} or from a
 * {@link TimeStampToken}, that can be verified against the time-stamped data.
 */
public class TimeStampReply extends ASNObject
{

	private ASNObject           token;
	private byte[]              messageImprint;
	private java.util.Date      signingTime;
	private DssCertificate      signer;
	private DssCertificate[]    certificates;
	private AlgorithmIdentifier digestAlgorithm, signatureAlgorithm;
	private AttributeTable      signedAttributes;
	/**
	 * 6 means a bare token and 0 a full response. loadFields and verify switch on it and reject
	 * any other value.
	 */
	private int                 parseMode;
	private boolean             hashMatched      = false;

	/**
	 * Construct a TimeStampReply from a response or token stream, which is
	 * expected contain an Asn 1.
	 */
	public TimeStampReply (final InputStream data) throws IOException, ParseException
	{
		this(Asn1Parser.parse (data));
	}

	/**
	 * Construct from an ASN1 object retrieved from a time-stamping server, a
	 * projection from {@link TimeStampResponse} or {@link TimeStampToken}.
	 */
	public TimeStampReply (final ASNObject obj) throws ParseException
	{
		try
		{
			// The token parse is tried first. It fails on structures that are not signed data, and
			// any exception then falls back to parsing a full response.
			this.token = new TimeStampToken ((Asn1Sequence) obj);
			this.parseMode = 6;
		}
		catch (Exception e)
		{
			try
			{
				this.token = new TimeStampResponse ((Asn1Sequence) obj);
				this.parseMode = 0;
			}
			catch (Exception e2)
			{
				// Only the response parse failure is reported; the message from the token attempt
				// is lost. A non-sequence obj fails both casts and ends here.
				throw new ParseException(Messages.getMessage(90000096) + e2.getMessage(), 0);
			}
		}
		loadFields();
	}

	/**
	 * Construct from a {@link TimeStampToken}. This also parsed all required
	 * fields.
	 */
	public TimeStampReply (final TimeStampToken tok) throws ParseException
	{
		this.token = tok;
		this.parseMode = 6;
		loadFields();
	}

	private void loadFields() throws ParseException
	{
		switch (parseMode)
		{
			case 0: // Response
				// Every response getter throws ParseException when the response carries no token,
				// so a response without a token cannot be loaded.
				this.signingTime = ((TimeStampResponse) this.token).getTime();
				this.messageImprint = ((TimeStampResponse) this.token).getMessageImprint().getHashedMessage();
				this.signer = ((TimeStampResponse) this.token).getSignerCertificate();
				this.certificates = ((TimeStampResponse) this.token).getCertificates();
				this.digestAlgorithm = ((TimeStampResponse) this.token).getDigestAlgorithm();
				this.signatureAlgorithm = ((TimeStampResponse) this.token).getSignatureAlgorithm();
				this.signedAttributes =
						((TimeStampResponse) this.token).getSignedAttributes();
				break;
			case 6: // Token
				final TstInfo tstInfo =
						((TimeStampToken) this.token).getTstInfo();
				this.signingTime =
						null == tstInfo ? null : tstInfo.getGenTime();
				this.messageImprint =
						((TimeStampToken) this.token).getTstInfo()
								.getMessageImprint().getHashedMessage();
				this.signer =
						((TimeStampToken) this.token).getSignerCertificate();
				// Certificates and signed attributes are taken for index 0.
				this.certificates =
						((TimeStampToken) this.token).getCertificates(0);
				this.digestAlgorithm =
						((TimeStampToken) this.token).getSignerInfo()
								.getDigestAlgorithm();
				this.signatureAlgorithm =
						((TimeStampToken) this.token).getSignerInfo()
								.getSignatureAlgorithm();
				this.signedAttributes = ((TimeStampToken) this.token).getSignedAttributes(0);
			break;
			default:
				throw new ParseException(Messages.getMessage(90000096), 0);
		}
	}

	/** @return the timestamp-signers DSS certificate */
	public DssCertificate getSigner()
	{
		return this.signer;
	}

	/** @return the signing time found in the timestamp */
	public java.util.Date getSigningTime()
	{
		return this.signingTime;
	}

	/**
	 * @return the signed attributes of the timestamp signer
	 */
	public AttributeTable getSignedAttributes()
	{
		return this.signedAttributes;
	}

	/** @return the digest algorithm of the timestamp signer */
	public AlgorithmIdentifier getDigestAlgorithm()
	{
		return this.digestAlgorithm;
	}

	/**
	 * Write the ASN.1 encoding of this time stamp to a stream by calling
	 * {@link ASNObject#writeTo}.
	 */
	@Override
	public void writeTo (final OutputStream out) throws IOException
	{
		this.token.writeTo(out);
	}

	/**
	 * Call {@link ASNObject#getEncoded}.
	 * @return the ASN.1 encoded form of this timestamp
	 */
	@Override
	public byte[] getEncoded()
	{
		return this.token.getEncoded();
	}

	/**
	 * @return the total length of the encoding of this time-stamp.
	 */
	@Override
	public long getTotalLength()
	{
		return this.token.getTotalLength();
	}

	/**
	 * @return the content of this time stamp
	 * @throws IOException
	 */
	@Override
	public byte[] getContent() throws IOException
	{
		return this.token.getContent();
	}

	/**
	 * @return the length of the content of this time stamp
	 * @see ASNObject#getContentLength()
	 */
	@Override
	public long getContentLength()
	{
		return this.token.getContentLength();
	}


	/**
	 * Verifies the time-stamp against the data that it protects: the signature
	 * of the time stamp token, the timestamp signer's certificate, its
	 * extended key usage and the message imprint.
	 *
	 * @param timeStampedData The time-stamped data, or <i>null</i>.
	 * @param timeStampedDataHash The hash of the time-stamped data, or
	 *            <i>null</i>. Exactly one of both must be set.
	 * @param checkDate The date to check against, or <i>null</i> to use the
	 *            current date.
	 * @param certPathValidator A validator for the timestamp signer's
	 *            certificate.
	 * @param messages Output: If this {@link Vector} is not null, details about
	 *            the performed checks will be stored here.
	 * @param details Output: If this {@link Vector} is not null, the checked
	 *            structures will be stored here.
	 * @param pathResults Output: Filled by the certificate validation if not
	 *            null.
	 * @param events Output: If this {@link Vector} is not null, events of the
	 *            validation will be stored here.
	 * @param timeStampQualifiesTolerance Seconds by which the signing time may
	 *            lie after the check date.
	 * @param strict Selects the event reported for a matching message imprint.
	 * @param failOnError If this is <i>false</i>, a validation error of the token
	 *            signature or of the message imprint is not counted as a
	 *            failure.
	 * @return <i>true</i> if the timestamp could be validated.
	 * @throws ParseException if not exactly one of the data arguments is set,
	 *             the signing time is unknown or the timestamp is not
	 *             supported.
	 * @throws CertPathValidationException if the validation fails with an
	 *             error.
	 * @throws IOException if the check date predates the signing time or a
	 *             parsing error occurs.
	 */
	public boolean verify (final byte[] timeStampedData, final byte[] timeStampedDataHash, final java.util.Date checkDate, final CertPathValidator certPathValidator,
			final Vector<String> messages, final Vector<String> details, final Vector<PathValidationResult> pathResults, final Vector<ValidationEvent> events, final long timeStampQualifiesTolerance, final boolean strict,
			final boolean failOnError) throws IOException, ParseException, CertPathValidationException
	{

		// Both null and both set are rejected: exactly one of the data or its hash must be given.
		if ((null == timeStampedData) == (null == timeStampedDataHash)) { throw new ParseException("Exactly one of timeStampedData or timeStampedDataHash must be set.", 0); }

		if (null == this.signingTime) { throw new ParseException("Signing time for TimeStamp is unknown.", 0); }

		// The current time replaces a null checkDate for this comparison only. verifyToken still
		// receives the original, possibly null, checkDate.
		final java.util.Date verificationDate = null == checkDate ? new java.util.Date() : checkDate;

		// The tolerance is in seconds and is converted to milliseconds. Example: signing time
		// 10:00:05, check date 10:00:00, tolerance 10 gives 10:00:05 <= 10:00:10, which passes;
		// with tolerance 0 it throws.
		if (this.signingTime.getTime() > verificationDate.getTime() + timeStampQualifiesTolerance * 1000)
		{
			throw new IOException("Check date " + verificationDate + " predates signing time " + this.signingTime + (timeStampQualifiesTolerance > 0 ? " [tolerance: " + timeStampQualifiesTolerance + "s]." : "."));
		}

		boolean timeStampOK = true;

		switch (this.parseMode)
		{
			case 0:
				// Response
				final TimeStampResponse resp = (TimeStampResponse) this.token;
				final int status = resp.getStatus();
				if (null != messages)
				{
					messages.add("Timestamp status: " + resp.getStatusString());
				}
				if (null != details)
				{
					details.add(resp.toString());
				}
				// Statuses 0 and 1 go on to token verification. Any other status returns false
				// after its message and details have been recorded.
				if (status != 0)
				{
					if (status != 1)
					{
						return false;
					}
				}
				timeStampOK = verifyToken(resp.getToken(), timeStampedData, timeStampedDataHash, checkDate, certPathValidator, messages, details, pathResults, events, strict, failOnError);
				break;
			case 6:
				// Token
				timeStampOK = verifyToken((TimeStampToken) this.token, timeStampedData, timeStampedDataHash, checkDate, certPathValidator, messages, details, pathResults, events, strict, failOnError);
				break;
			default:
				throw new ParseException("verify: timestamp cannot be parsed or is not supported.", 0);
		}
		return timeStampOK;
	}

	/** @see #verify */
	private final boolean verifyToken (final TimeStampToken tsToken, final byte[] timeStampedData, final byte[] timeStampedDataHash, final java.util.Date checkDate, final CertPathValidator certPathValidator,
			final Vector<String> messages, final Vector<String> details, final Vector<PathValidationResult> pathResults, final Vector<ValidationEvent> events, final boolean strict, final boolean failOnError) throws ParseException,
			IOException
	{
		boolean errors = false;
		String errorMessage = null;

		// Verify the signature on the timestamp
		boolean timestampSignatureOK = true;
		try
		{
			// Only a CertPathValidationException is caught. It is logged and reported, and counts
			// as a failure only when failOnError is set. Other exceptions propagate.
			timestampSignatureOK = tsToken.verify(checkDate, events);
		}
		catch (final CertPathValidationException cpe)
		{
			Logger.logError (Messages.getMessage(90000074) + cpe.getMessage());
			errors = true;
			errorMessage = ": " + cpe.getMessage();
			timestampSignatureOK = !failOnError;
		}

		// Retrieve the timestamp signer's certificate
		this.signer = tsToken.getSignerCertificate();

		if (null != messages)
		{
			String msg = timestampSignatureOK ? Messages.getMessage(90000076) : Messages.getMessage(90000077);
			msg += Messages.getMessage(90000078) + this.signer.getSubject().getName() + Messages.getMessage(90000079);
			if (errors)
			{
				msg += errorMessage;
			}
			messages.add(msg);
		}
		if (null != details)
		{
			details.addElement(this.token.toString());
		}

		// Overwrites the signing time with the token's generation time. The 1003 event below
		// carries this value.
		this.signingTime = tsToken.getTstInfo().getGenTime();

		if (null != events)
		{
			events.addElement(new ValidationEvent(1003, this.signingTime));
		}

		// Verify the certificate of the timestamp signer

		DssCertificate[] verifyCerts = null; // certificates found by the chain validator
		final X500Principal tsSigner = this.signer.getSubject();
		final String tsSignerName = tsSigner.getName();

		try
		{
			CertPathValidatorOptions validationOptions = null;

			// The names of a single subject alternative name extension are
			// passed on to the certificate lookup.
			final Asn1ObjectIdentifier subjectAltNameOid = new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SUBJECT_ALT_NAME);
			final CertificateExtension[] tsSignerSAN = this.signer.getExtensions(subjectAltNameOid);
			// SAN names are passed to the lookup only when exactly one such extension exists;
			// otherwise the options stay null.
			if (null != tsSignerSAN && tsSignerSAN.length == 1)
			{
				final CertificateNameExtension e = (CertificateNameExtension) tsSignerSAN[0];
				validationOptions = new CertPathValidatorOptions(e.getNames(), (X500Principal) null, (BigInteger) null);
			}

			// Lookup failures are only logged, and validation continues with the certificate
			// embedded in the token.
			verifyCerts =
					certPathValidator.findCertificates(tsSigner, validationOptions);
		}
		catch (final Exception ec)
		{
			Logger.logWarning("Failed to have the certificate chain validator look up the TSS signing certificate: " + ec.getMessage());
			Logger.logException(ec);
		}
		boolean replaceTimestamper = false;

		if (null != verifyCerts)
		{
			for (final DssCertificate surrogate : verifyCerts)
			{
				try
				{
					// The signer is swapped for the validator's instance only when the encodings
					// are byte-identical, so the certificate being validated stays the same one.
					if (ByteUtils.areEqual(surrogate.getEncoded(), this.signer.getEncoded()))
					{
						replaceTimestamper = true;
						this.signer = surrogate;
						break;
					}
				}
				catch (final Exception ese)
				{
					Logger.logWarning("Could not compare the TSS signing certificate to a similar certificate from the chain validator: " + ese.getMessage());
					Logger.logException(ese);
				}
			}
		}

		if (replaceTimestamper)
		{
			Logger.logTrace("The timestamp signer's certificate '" + tsSignerName + "' is known as a trust anchor.");
		}

		final DssCertificate[] signerChain = tsToken.getCertificates(0);
		// The token's embedded certificates are added to the shared validator before validation so
		// the chain can be built from them.
		certPathValidator.addCertificates(signerChain);
		final int pathValidity =
				certPathValidator.validate(this.signer, getSigningTime(), messages, details, pathResults, events, true, true, false, false);
		if (pathValidity != 1)
		{
			Logger.logWarning("Timestamp signer's certificate could not be validated: " + this.signer);
			timestampSignatureOK = false;
		}

		if (timestampSignatureOK)
		{
			Logger.logTrace("Timestamp's signature and the signature certificate are OK.");
		}

		// Check the signer for usage of extended key usage extension for use
		// with time stamping
		boolean authorized = false;

		// A missing extKeyUsage extension leaves authorized false and rejects the signer. Several
		// extensions also fail, and then both messages are added.
		final Asn1ObjectIdentifier extKeyUsageOid = new Asn1ObjectIdentifier(Asn1ObjectIdentifier.EXTENDED_KEY_USAGE);
		final CertificateExtension extKeyUsages[] = this.signer.getExtensions(extKeyUsageOid);
		if (null != extKeyUsages)
		{
			if (1 != extKeyUsages.length)
			{
				final String message = "Certificate of the signer of the timestamp contains several extKeyUsage extensions.\n";
				timestampSignatureOK = false;
				if (null != messages)
				{
					messages.addElement(message);
				}
				if (null != details)
				{
					details.addElement(this.signer.toString());
				}
			}
			else
			{
				authorized = ((ExtendedKeyUsageExtension) extKeyUsages[0]).allowsTimeStamping();
			}
		}

		// This failure is not softened by failOnError.
		if (!authorized)
		{
			timestampSignatureOK = false;
			final String message = "Certificate of the signer of the timestamp is not allowed to sign timestamps.\n";
			if (null != events)
			{
				events.add(new ValidationEvent(6037));
			}
			if (null != messages)
			{
				messages.addElement(message);
			}
			if (null != details)
			{
				details.addElement(this.signer.toString());
			}
		}

		// Check the message imprint
		final MessageImprint mi = tsToken.getTstInfo().getMessageImprint();
		String miMessage = null;
		try
		{
			// A rejected hash algorithm counts as a failure only when failOnError is set, and its
			// text is appended to the imprint message.
			mi.checkHashAlgorithm(checkDate, this.signingTime, true, events);
		}
		catch (final CertPathValidationException e)
		{
			timestampSignatureOK = timestampSignatureOK && !failOnError;
			miMessage = e.getMessage();
		}

		// Data is hashed with the imprint's own algorithm. A given hash is used as is.
		final byte[] postSignatureHash =
				null != timeStampedData ? mi.computeHash(timeStampedData) : timeStampedDataHash;

		// Compare the message digests
		this.hashMatched = false;

		final byte[] digestSignedByTimestamp = mi.getHashedMessage();
		Logger.logTrace("The message imprint signed by the timestamp is  " + HexEncoder.encode(digestSignedByTimestamp));
		Logger.logTrace("The newly computed hash of the data to check is " + HexEncoder.encode(postSignatureHash));
		boolean messageDigestsOk =
				ByteUtils.areEqual(digestSignedByTimestamp, postSignatureHash);
		// If a hash was given and does not match directly, the hash of that hash is compared.
		// hashMatched is true only when this second comparison succeeds.
		if (!messageDigestsOk && null != timeStampedDataHash)
		{
			messageDigestsOk = ByteUtils.areEqual(digestSignedByTimestamp, mi.computeHash(timeStampedDataHash));
			this.hashMatched = messageDigestsOk;
		}

		// A digest mismatch always fails, whatever failOnError is.
		if (!messageDigestsOk)
		{
			timestampSignatureOK = false;
		}

		if (null != messages)
		{
			String msg = Messages.getMessage(90000092) + (messageDigestsOk ? "" : Messages.getMessage(10270006) + " ");

			if (this.hashMatched)
			{
				msg += Messages.getMessage(90000093);
			}
			else if (null != timeStampedDataHash)
			{
				msg += Messages.getMessage(90000094);
			}
			else
			{
				msg += Messages.getMessage(90000095);
			}

			if (null != miMessage)
			{
				msg += Messages.getMessage(90000075) + miMessage;
			}

			messages.addElement(msg);
		}
		if (null != details)
		{
			details.addElement(mi.toString());
		}
		if (null != events)
		{
			// A match reports 42 in strict mode and 33 otherwise. A mismatch reports 6012.
			events.addElement(new ValidationEvent(messageDigestsOk ? strict ? 42
					: 33 : 6012));
		}

		return timestampSignatureOK;
	}

	/**
	 * Checks whether the given digest, or its hash, matches the message
	 * imprint signed by the time stamp token.
	 */
	public boolean checkHash (final byte[] signedDigest) throws ParseException, IOException
	{
		// Only bare tokens are supported; a reply loaded from a full response throws here.
		if (!(this.token instanceof TimeStampToken)) { throw new ParseException("Hash only check only supported for TimeStampToken.", 0); }

		final MessageImprint mi = ((TimeStampToken) this.token).getTstInfo().getMessageImprint();
		final byte[] digestSignedByTimestamp = mi.getHashedMessage();

		// Check message digest correctness
		boolean signedDigestOk =
				ByteUtils.areEqual(digestSignedByTimestamp, signedDigest);
		// Same two-step comparison as in verifyToken: the digest directly, then the hash of the
		// digest.
		if (!signedDigestOk)
		{
			signedDigestOk = ByteUtils.areEqual(digestSignedByTimestamp, mi.computeHash(signedDigest));
		}
		return signedDigestOk;
	}

	/**
	 * Returns the hash algorithm of the message imprint signed by the time
	 * stamp.
	 */
	public AlgorithmIdentifier getSignedHashAlgorithm() throws ParseException
	{
		// Only bare tokens carry a readable imprint here. A null imprint or a response-based reply
		// throws.
		if (null != this.token && this.token instanceof TimeStampToken)
		{
			final MessageImprint mi = ((TimeStampToken) this.token).getTstInfo().getMessageImprint();

			if (null != mi) { return mi.getHashAlgorithm(); }
		}

		throw new ParseException((null != this.token ? "cannot extract algorithm identifier for signed hash from timeStamp." : "timeStamp is 'null'."), 0);
	}

	@Override
	public String toString()
	{
		try
		{
			// Never throws: a format failure yields a fixed message instead.
			return format("", false);
		}
		catch (final ParseException pex)
		{
			return "Cannot parse this " + getClass().getName();
		}
	}

	/**
	 * Produces a textual representation of a ASN1 Object.
	 */
	@Override
	public String format (final String indent, final boolean indentFirst) throws ParseException
	{
		return this.token.format(indent, indentFirst);
	}
}
