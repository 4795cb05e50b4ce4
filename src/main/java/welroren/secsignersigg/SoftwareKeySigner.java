package welroren.secsignersigg;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * signs with a software key: an RSA key in a PKCS#12 file unlocked with the PIN. Each requested object becomes a CMS
 * SignedData with the object embedded as content.
 */
public class SoftwareKeySigner implements Signer
	{
	private final File keyFile;

	public SoftwareKeySigner(File keyFile)
		{
		this.keyFile = keyFile;
		}

	public boolean hasPinPad()
		{
		return false;
		}

	public void sign(SignableObject[] objects, String pin, Object certificate, Object attributes, Object listener)
		throws Exception
		{
		char[] password = pin.toCharArray();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyFile))
			{
			store.load(in, password);
			}
		String alias = null;
		for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements() && null == alias;)
			{
			String name = aliases.nextElement();
			if (store.isKeyEntry(name))
				alias = name;
			}
		PrivateKey key = (PrivateKey) store.getKey(alias, password);
		Certificate[] chain = store.getCertificateChain(alias);
		for (SignableObject object : objects)
			{
			if (object.isSignRequested())
				object.setSignedContent(createSignedData(object.getContent(), key, chain));
			}
		Logger.logDebug("Signed " + objects.length + " object(s) with the software key of " + alias);
		}

	/** ContentInfo { signedData, [0] SignedData { 1, {sha256}, {data, [0] content}, [0] certs, {SignerInfo} } } */
	private static byte[] createSignedData(byte[] content, PrivateKey key, Certificate[] chain) throws Exception
		{
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(key);
		signature.update(content);
		byte[] signatureValue = signature.sign();

		AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SHA256), null);
		Asn1Sequence digestAlgorithms = new Asn1Sequence(false);
		digestAlgorithms.add(digestAlgorithm);
		Asn1Sequence encapContent = new Asn1Sequence(true);
		encapContent.add(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.DATA));
		encapContent.add(new TaggedObject(new OctetString(content), 0, false));
		Asn1Sequence certificates = new Asn1Sequence(false);
		for (Certificate cert : chain)
			certificates.add(Asn1Parser.parse(cert.getEncoded()));

		X509Certificate signer = (X509Certificate) chain[0];
		Asn1Sequence issuerAndSerial = new Asn1Sequence(true);
		issuerAndSerial.add(Asn1Parser.parse(signer.getIssuerX500Principal().getEncoded()));
		issuerAndSerial.add(new ASNInteger(signer.getSerialNumber()));
		Asn1Sequence signerInfo = new Asn1Sequence(true);
		signerInfo.add(new ASNInteger(BigInteger.ONE));
		signerInfo.add(issuerAndSerial);
		signerInfo.add(digestAlgorithm);
		signerInfo.add(new AlgorithmIdentifier(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SHA256_WITH_RSA), new ASNNull()));
		signerInfo.add(new OctetString(signatureValue));
		Asn1Sequence signerInfos = new Asn1Sequence(false);
		signerInfos.add(signerInfo);

		Asn1Sequence signedData = new Asn1Sequence(true);
		signedData.add(new ASNInteger(BigInteger.ONE));
		signedData.add(digestAlgorithms);
		signedData.add(encapContent);
		signedData.add(new TaggedObject(certificates, 0, true));
		signedData.add(signerInfos);
		Asn1Sequence contentInfo = new Asn1Sequence(true);
		contentInfo.add(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SIGNED_DATA));
		contentInfo.add(new TaggedObject(signedData, 0, false));
		return contentInfo.getEncoded();
		}
	}
