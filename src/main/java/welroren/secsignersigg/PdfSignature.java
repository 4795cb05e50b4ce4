/*
 * Holds one parsed PDF signature: the whole file, the two byte ranges around the signature
 * contents, the CMS signed data, the raw signer certificate and validation material from the
 * document security store. The constructor merges the CMS certificates with those from the store
 * and files single-status OCSP responses against the certificate they match. Most accessors and
 * verify branch on the sub-filter, which defaults to adbe.pkcs7.detached; for adbe.x509.rsa_sha1
 * the CMS-based getters return null, and verify writes the certificate, a signer info and the
 * signature into the CMS data before validating it.
 */
package welroren.secsignersigg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A PDF signature. Containing a document to be signed, a date and a certificate.
 * 
 */

public class PdfSignature {

	private byte[] fileBytes;       // the whole PDF file
	private int offset1;            // offset of the first part of the file withhout signature contents
	private int length1;            // length of the first part of the file without signature contents
	private int offset2;            // offset of the second part of the file withhout signature contents
	private int length2;            // length of the second part of the file without signature contents
	private CmsSignedData cmsData;
	private DssCertificate[] certificates;
	/**
	 * Filled by the constructor with OCSP responses from the document security store;
	 * findOcspResponse consults it before the CMS data.
	 */
	private OcspStore ocspStore = new OcspStore();
	private DssCrl[] crls;
	private SignatureEntry entry;
	/**
	 * Raw signature contents; for ETSI.RFC3161 the same array is used as the timestamp reply, and
	 * for adbe.x509.rsa_sha1 it must parse as a DER octet string.
	 */
	private byte[] pkcs7Bytes;
	/**
	 * Encoded signer certificate, parsed only on the adbe.x509.rsa_sha1 paths.
	 */
	private byte[] certBytes;
	/**
	 * Set only for the ETSI.RFC3161 sub-filter; hasTimestamp tests it.
	 */
	private byte[] timestampBytes;
	private Date signingDate;
	private String subFilter;
	/**
	 * Number of the signature dictionary, used only in error messages.
	 */
	private int index;
	private boolean lastRevision;
	private int revision;
	private int revisionCount;
	private int pageNumber;

	public PdfSignature(
			byte[] fileBytes, int offset1, int length1,
			int offset2, int length2, CmsSignedData cmsData,
			byte[] pkcs7Bytes, byte[] certBytes, DssCertificate[] certs, DssOcspResponse[] ocspResponses,
			DssCrl[] crls, int index,
			Date signingDate, String subFilter, SignatureEntry entry,
			int revision, boolean lastRevision, int revisionCount)
	throws ParseException {
		this.fileBytes = fileBytes;
		this.offset1 = offset1;
		this.length1 = length1;
		this.offset2 = offset2;
		this.length2 = length2;
		this.certBytes = certBytes;
		this.cmsData = cmsData;
		this.signingDate = signingDate;
		this.index = index;
		this.pkcs7Bytes = pkcs7Bytes;
		this.entry = entry;
		this.lastRevision = lastRevision;
		this.revision = revision;
		this.revisionCount = revisionCount;
		// entry must be non-null here, since its dictionary is read at once for the Prop_Page
		// entry.
		pageNumber = entry.getDictionary().getPageIndex("Prop_Page");
		// A null or empty sub-filter is treated as adbe.pkcs7.detached.
		if (subFilter == null || subFilter.length() < 1)
			this.subFilter = "adbe.pkcs7.detached";
		else
			this.subFilter = subFilter;
		// For ETSI.RFC3161 the signature contents are a timestamp reply, so the same array is kept
		// as timestampBytes.
		if (this.subFilter.equals("ETSI.RFC3161"))
			timestampBytes = this.pkcs7Bytes;
		DssCertificate[] cms;
		// certificates holds the CMS certificates first, then those passed in; either source may
		// be null, and the array is empty when both are.
		cms = cmsData.getCertificates(0);
		int cmsSize = (null == cms) ? 0 : cms.length;
		int certsSize = (null == certs) ? 0 : certs.length;
		this.certificates = new DssCertificate[cmsSize+certsSize];
		if (null != cms)
			System.arraycopy(cms, 0, this.certificates, 0, cmsSize);
		if (null != certs)
			System.arraycopy(certs, 0, this.certificates, cmsSize, certsSize);
		// Import OCSP store stuff from PDF DSS.
		if (ocspResponses != null) {
			// handle OCSP responses
			for (DssOcspResponse dssOcspResponse : ocspResponses) {
				CertStatus[] certStatuses = dssOcspResponse.getCertStatuses();
				if (null == certStatuses)
					Logger.logWarning("Ignoring OCSP response from PDF's Document Security Store since there is no cert status in it: " + dssOcspResponse.toString());
				else if (certStatuses.length != 1)
					Logger.logWarning("Ignoring OCSP response from PDF's Document Security Store since there are " + certStatuses.length + " cert status in it: " + dssOcspResponse.toString());
				else {
					CertStatus certStatus = certStatuses[0];
					for (DssCertificate cert : this.certificates) {
						SingleResponseData singleResponseData = certStatus.getSingleResponseData();
						if (singleResponseData.getSerialNumber().equals(cert.getSerialNumber())) {
							CertIdentifier certIdentifier = CertIdentifierFactory.create(singleResponseData.getHashAlgorithm().getOid());
							try
							{
								// A failure here is only logged; the digest comparison below still
								// runs.
								certIdentifier.update(cert.getIssuerName().getEncoded());
							}
							catch (Exception ex)
							{
								Logger.logWarning("Ignoring OCSP response from PDF's Document Security Store due to issuer name error: " + ex.getMessage());
							}
							
							if (ByteUtils.areEqual(certIdentifier.digest(), singleResponseData.getIssuerNameHash())) {
								Logger.logTrace("Assigned OCSP responses from PDF's DSS to the certificate of " + cert.getSubject().getCommonName());
								this.ocspStore.put(cert.getFingerprint(), dssOcspResponse.getEncoded());
								// break stops at the first matching certificate, so each response
								// is stored at most once.
								break;
							}
						}
					}
				}
			}
		}
		// store CRL bytes from PDF's Document Security Store
		this.crls = crls;
	}
	
	
	/** Encoded CMS signed data, or null for the sub-filter adbe.x509.rsa_sha1. */
	public byte[] getCmsBytes() throws IOException, ParseException {
		if (getSubFilter().equals("adbe.x509.rsa_sha1"))
			return null;
		else
			return this.cmsData.getEncoded(0);
	}
	
	
	/**
	 * Returns a copy of the file bytes up to the end of the second part.
	 */
	public byte[] getRevisionBytes() {
		// The length is the end of the second byte range, so the copy covers the file up to the
		// end of this signature's revision; fileBytes must hold at least that many bytes.
		int l = this.offset2 + this.length2;
		byte[] buf = new byte[l];
		System.arraycopy(this.fileBytes, 0, buf, 0, l);
		return buf;
	}
	
	public byte[] getSignedBytes()
	{
		// Joins the two ranges, leaving out the signature contents between them, into the data the
		// signature covers. For ranges 0 with length 1000 and 5000 with length 800 the result is
		// 1800 bytes: 1000 from offset 0 followed by 800 from offset 5000.
		byte[] buf = new byte[this.length1 + this.length2];
		System.arraycopy(this.fileBytes, this.offset1, buf, 0, this.length1);
		System.arraycopy(this.fileBytes, this.offset2, buf, this.length1, this.length2);
		return buf;
	}
	
	public int getFirstPartLength()
	{
		return this.length1;
	}
	
	public int getSecondPartOffset()
	{
		return this.offset2;
	}
	
	public CmsSignedData getCmsSignedData()
	{
		return this.cmsData;
	}
	
	
	/**
	 * Returns a dictionary entry from the PDF signature dictionary, or null
	 * if the entry is not present. Strings are translated from their hexadecimal
	 * PDF encoding in the PDF structure to readable Strings. If the dictionary
	 * entry is not a String, its toString() function is called. If the dictionary
	 * entry is a StringSource, StringSource.toText() is called.
	 * 
	 * @param key The key of the value to return.
	 * @param encoding The encoding used to decode the unhex'ed PDF string
	 * dictionary entry if a PDF Hex String.
	 */
	public String getDictionaryValue(String key, String encoding) {
		// Any failure is logged and returned as an error text instead of thrown.
		try {
			PdfValue dv = this.entry.getDictionary().getValue(key);
			if (null == dv)
				return null;
			// Hex strings are tested first so they take the toText(true, encoding) path.
			if (dv instanceof PdfHexString)
				return ((PdfHexString) dv).toText(true, encoding);
			else if (dv instanceof StringSource)
				return ((StringSource) dv).toText(encoding);
			else
				return dv.toString();
		}
		catch (Exception ex) {
			Logger.logException(ex);
			return "PDF dictionary entry " + key + " error: " + ex.getMessage();
		}
	}
	
	
	public boolean hasDictionaryEntry(String key) {
		return this.entry.getDictionary().hasKey(key);
	}


	public Date getSigningDate() {
		return this.signingDate;
	}


	public SignerInfo getSignerInfo() throws ParseException {
		return this.cmsData.getSignerInfo(0);
	}


	public DssCertificate getSignerCertificate() throws ParseException {
		// For adbe.x509.rsa_sha1 a new certificate is parsed from certBytes on each call and a
		// parse failure becomes a ParseException at offset 0; every other sub-filter reads signer
		// 0 of the CMS data.
		if (getSubFilter().equals("adbe.x509.rsa_sha1")) {
			// parse the certificate
			try {
				return new DssCertificate(this.certBytes);
			}
			catch (IOException ioe) {
				throw new ParseException("PDF.getSignersCert: " + ioe, 0);
			}
		}
		else
			return this.cmsData.getSignerCertificate(0);
	}


	public String getSignerName() throws ParseException {
		// This getter and those like it below read signer 0 of the CMS data and return null for
		// adbe.x509.rsa_sha1.
		if (getSubFilter().equals("adbe.x509.rsa_sha1"))
			return null;
		else
			return this.cmsData.getSignerName(0);
	}
	
	
	public String getIssuerName() throws ParseException
	{
		if (getSubFilter().equals("adbe.x509.rsa_sha1"))
			return null;
		else
			return this.cmsData.getIssuerName(0);
	}


	public String[] getCertificateInfo() {
		// Unlike the other getters, adbe.x509.rsa_sha1 is described from its own certificate; any
		// failure is logged and gives null.
		if (getSubFilter().equals("adbe.x509.rsa_sha1"))
			try {
				return CmsSignedData.describeCertificate(
						new DssCertificate(this.certBytes), null);
			}
			catch (Exception ex) {
				Logger.logException(ex);
				return null;
			}
		else
			return this.cmsData.getCertificateInfo(0);
	}


	public String getSignatureAlgorithm() throws ParseException {
		if (getSubFilter().equals("adbe.x509.rsa_sha1"))
			return null;
		else
			return this.cmsData.getSignatureAlgorithm(0);
	}


	public TimeStampToken[] getSignatureTimeStamps() {
		if (getSubFilter().equals("adbe.x509.rsa_sha1"))
			return null;
		else
			return this.cmsData.getSignatureTimeStamps(0);
	}
	
	
	public TimeStampToken[] getContentTimeStamps() {
		if (getSubFilter().equals("adbe.x509.rsa_sha1"))
			return null;
		else
			return this.cmsData.getContentTimeStamps(0);
	}


	/**
	 * Returns the OCSP response from the store, or else from the CMS
	 * signed data.
	 */
	public byte[] findOcspResponse(byte[] issuerNameHash, int hashAlgorithm) {
		// Only when the store has no entry for the hash is the CMS data asked.
		byte[] ret = this.ocspStore.getOcspResponse(issuerNameHash);
		if (null != ret)
			return ret;
		return this.cmsData.findOcspResponse(issuerNameHash, hashAlgorithm);
	}


	public Enumeration<CertEntry> getCertificateEntries(DssCertificate cert) throws ParseException {
		// adbe.x509.rsa_sha1 yields an empty enumeration.
		if (getSubFilter().equals("adbe.x509.rsa_sha1"))
			return new java.util.Vector<CertEntry>().elements();
		else
			return this.cmsData.getCertificateEntries(cert, 0);
	}


	public DssCertificate[] getCertificates() {
		return this.certificates;
	}
	
	
	/**
	 * Returns the signer's certificate identifier according to the
	 * sub-filter of the signature.
	 */
	public CertIdentifier getSignerCertIdentifier() throws ParseException
	{
		// The digest comes from the signer info for both detached forms and adbe.pkcs7.sha1, from
		// the timestamp reply's signed hash algorithm for ETSI.RFC3161, and for adbe.x509.rsa_sha1
		// from the algorithm identifier recovered from the signature; unknown sub-filters and I/O
		// errors become ParseExceptions at offset 0.
		try
		{
			if (getSubFilter().equals("adbe.pkcs7.detached") ||
				getSubFilter().equals("ETSI.CAdES.detached"))
			{
				SignerInfo signerInfo = getSignerInfo();
				return signerInfo.getCertIdentifier();
			}
			else if (getSubFilter().equals("ETSI.RFC3161"))
			{
				TimeStampReply timestampReply = new TimeStampReply(new ByteArrayInputStream(this.timestampBytes));
				return CertIdentifierFactory.create(timestampReply.getSignedHashAlgorithm());
			}
			else if (getSubFilter().equals("adbe.pkcs7.sha1"))
			{
				SignerInfo signerInfo = getSignerInfo();
				return signerInfo.getCertIdentifier();
			}
			else if (getSubFilter().equals("adbe.x509.rsa_sha1"))
			{
				// Decrypt the signature with the public key of the certificate
				// and decode the result.
				DssCertificate cert = new DssCertificate(this.certBytes);
				ASNObject pkcsStructure = null;
				
				try
				{
					pkcsStructure = Asn1Parser.parse(this.pkcs7Bytes);
				}
				catch (Exception ex)
				{
					throw new ParseException("Signature in signature dictionary with number " + this.index + " using subfilter " + getSubFilter() + " is not DER encoded: " + ex.getMessage(), 0);
				}

				if (!(pkcsStructure instanceof OctetString))
					throw new ParseException("DER encoded signature in signature dictionary with number " + this.index + " using subfilter " + getSubFilter() + " is not an octet string but " + pkcsStructure.getClass().getName(), 0);
				byte[] contents = ((OctetString)pkcsStructure).getOctets();
				// Public-key RSA step: the signature octets, the exponent and the modulus are each
				// read as unsigned big-endian integers, and input^e mod n recovers the signed
				// block that Asn1Decoder parses for its algorithm.
				BigInteger input = new BigInteger(1, contents);
				BigInteger exponent = new BigInteger(1, cert.getPublicExponent());
				BigInteger modulus = new BigInteger(1, cert.getModulus());
				byte[] sigBytes = input.modPow(exponent, modulus).toByteArray();
				return CertIdentifierFactory.create(Asn1Decoder.decode(sigBytes, true, (Asn1Options) null).getAlgorithm());
			}
			else
			{
				throw new ParseException("Signature in signature dictionary with number " + this.index + " uses unknown subfilter " + getSubFilter() + ".", 0);
			}
		}
		catch (IOException ioEx)
		{
			Logger.logException(ioEx);
			throw new ParseException("IOException in verify: " + ioEx, 0);
		}
	}


	public String getSubFilter() {
		return this.subFilter;
	}


	/**
	 * Returns the backing dictionary entry with the signature data.
	 */
	public SignatureEntry getEntry() {
		return this.entry;
	}
	
	
	@Override
	public String toString() {
		if (this.cmsData != null)
			return this.cmsData.toString();
		return "PDF signature";
	}
	
	
	public boolean isLastRevision() {
		return this.lastRevision;
	}
	
	
	public int getRevision() {
		return this.revision;
	}


	/**
	 * Verifies the PDF signature's cryptographic data according
	 * to its sub-filter.
	 * 
	 * @throws ParseException If any error occurs.
	 */
	public boolean verify(Date originalDate, CertPathValidator certPathValidator,
			boolean doRevocationCheck, Vector<ValidationEvent> vevents) throws ParseException, CertPathValidationException {
		try {
			// create complete unsigned PDF file
			int cmsIndex = 0;
			// Every branch checks the bytes from getSignedBytes against signer index 0 of the CMS
			// data or the timestamp reply.
			byte[] signedBytes = getSignedBytes();
			if (this.getSubFilter().equals("adbe.pkcs7.detached") ||
				this.getSubFilter().equals("ETSI.CAdES.detached"))
				return this.getCmsSignedData().verify(cmsIndex, signedBytes, (DigestData) null, (byte[]) null, this.signingDate, originalDate, doRevocationCheck, vevents);
			else if (this.getSubFilter().equals("ETSI.RFC3161")) {
				// For a document timestamp the signed bytes are hashed with the algorithm the
				// reply names, and that digest is checked by the reply.
				TimeStampReply timestampReply = new TimeStampReply(new ByteArrayInputStream(this.timestampBytes));
				CertIdentifier certIdentifier = CertIdentifierFactory.create(timestampReply.getSignedHashAlgorithm());
				certIdentifier.update(signedBytes);
				return timestampReply.verify(null, certIdentifier.digest(), originalDate, certPathValidator, null, null, null, vevents, 
						60L, true, doRevocationCheck);
			}
			else if (this.getSubFilter().equals("adbe.pkcs7.sha1"))
			{
				// The digest of the signed bytes is compared with the digest held in the CMS data;
				// the non-short-circuit & still runs validate, and so still adds to vevents, when
				// the digests differ.
				DigestEngine sha1 = new DigestEngine();
				sha1.update(signedBytes);
				return ByteUtils.areEqual(sha1.digest(), this.getCmsSignedData().getDigest()) & this.getCmsSignedData().validate(cmsIndex, originalDate, certPathValidator, doRevocationCheck, false, vevents);
			}
			else if (this.getSubFilter().equals("adbe.x509.rsa_sha1"))
			{
				// For adbe.x509.rsa_sha1 the certificate, a new signer info and the raw signature
				// are written into the CMS data, which then validates them like any other signer;
				// this changes cmsData.
				DssCertificate cert = new DssCertificate(this.certBytes);
				
				this.getCmsSignedData().addCertificate(cert, cmsIndex);
				this.getCmsSignedData().setSignerCertificate(cert);
				ASNObject pkcsStructure = null;
				
				try
				{
					pkcsStructure = Asn1Parser.parse(this.pkcs7Bytes);
				}
				catch (Exception ex)
				{
					throw new ParseException("Signature in signature dictionary with number " + this.index + " using subfilter " + getSubFilter() + " is not DER encoded: " + ex.getMessage(), 0);
				}

				if (!(pkcsStructure instanceof OctetString))
					throw new ParseException("DER encoded signature in signature dictionary with number " + this.index + " using subfilter " + getSubFilter() + " is not an octet string but " + pkcsStructure.getClass().getName(), 0);
				
				byte[] contents = ((OctetString)pkcsStructure).getOctets();

				CertIdentifier signerCertIdentifier = this.getSignerCertIdentifier();
				// The identifier is fed the signed bytes before createSignerInfo, so it carries
				// the digest of the covered data.
				signerCertIdentifier.update(signedBytes);

				SignerInfo signerInfo = this.getCmsSignedData().createSignerInfo(true, null, signerCertIdentifier, false, cert, null, null, null, null);
				this.getCmsSignedData().setSignature(signerInfo, contents, false);
				return this.getCmsSignedData().validate(cmsIndex, originalDate, certPathValidator, doRevocationCheck, false, vevents);
			}
			// Reached only for a sub-filter none of the branches above handles.
			throw new ParseException("Signature in signature dictionary with number " + this.index + " uses unknown subfilter " + this.getSubFilter() + ".", 0);
		}
		catch (IOException ioEx)
		{
			Logger.logException(ioEx);
			throw new ParseException("IOException in verify: " + ioEx, 0);
		}
	}
	
	
	public boolean hasTimestamp() {
		return null != this.timestampBytes;
	}


	public AttributeTable getAttributes() throws ParseException {
		return this.cmsData.getSignedAttributes(0);
	}


	/**
	 * Clears held objects to reduce the memory footprint. Calling other
	 * methods afterwards may throw a NullPointerException.
	 */
	public void clear() {
		this.fileBytes = null;
		// entry.release also releases its dictionary; ocspStore, crls and the byte-range numbers
		// are left in place.
		if (this.entry != null)
			this.entry.release();
		this.entry = null;
		this.certificates = null;
		this.cmsData = null;
		this.pkcs7Bytes = null;
		this.certBytes = null;
		this.timestampBytes = null;
		this.signingDate = null;
	}
}
