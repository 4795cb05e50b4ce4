package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

/** ASN.1 DER and BER, display, certificates, digests, on keys, certificates and signatures made here. */
class Asn1Test {

    static KeyPair keys(String alg) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance(alg);
        g.initialize(alg.equals("RSA") ? 2048 : 256);
        return g.generateKeyPair();
    }

    /** A self-signed certificate, with the timeStamping key purpose if asked, and a subject alternative name. */
    static X509Certificate cert(KeyPair kp, String dn, boolean timeStamping) throws Exception {
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(dn), BigInteger.valueOf(4711),
            new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L),
            new X500Name(dn), kp.getPublic());
        b.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
            new GeneralName(GeneralName.dNSName, "tsa.example"), new GeneralName(GeneralName.rfc822Name, "a@b.example")}));
        b.addExtension(Extension.extendedKeyUsage, timeStamping, new ExtendedKeyUsage(
            timeStamping ? KeyPurposeId.id_kp_timeStamping : KeyPurposeId.id_kp_emailProtection));
        String sigAlg = kp.getPublic().getAlgorithm().equals("RSA") ? "SHA256withRSA" : "SHA256withECDSA";
        ContentSigner signer = new JcaContentSignerBuilder(sigAlg).build(kp.getPrivate());
        return new JcaX509CertificateConverter().getCertificate(b.build(signer));
    }

    /** CMS SignedData over data, DER or (streamed) BER with indefinite lengths. */
    static byte[] cms(KeyPair kp, X509Certificate c, byte[] data, boolean ber) throws Exception {
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate());
        JcaSignerInfoGeneratorBuilder sib = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build());
        if (!ber) {
            CMSSignedDataGenerator g = new CMSSignedDataGenerator();
            g.addSignerInfoGenerator(sib.build(signer, c));
            g.addCertificate(new JcaX509CertificateHolder(c));
            return g.generate(new CMSProcessableByteArray(data), true).getEncoded();
        }
        CMSSignedDataStreamGenerator g = new CMSSignedDataStreamGenerator();
        g.addSignerInfoGenerator(sib.build(signer, c));
        g.addCertificate(new JcaX509CertificateHolder(c));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (OutputStream o = g.open(out, true)) {
            o.write(data);
        }
        return out.toByteArray();
    }

    @Test
    void parsesAndReencodesDerAndBer() throws Exception {
        KeyPair kp = keys("RSA");
        X509Certificate c = cert(kp, "CN=Signer", false);
        byte[] ber = cms(kp, c, "content".getBytes(), true);
        assertEquals((byte)0x80, ber[1], "streamed CMS has an indefinite length");
        for (byte[] b : new byte[][] {c.getEncoded(), cms(kp, c, "content".getBytes(), false), ber}) {
            ASNObject o = Asn1Parser.parse(b);
            assertInstanceOf(Asn1Sequence.class, o);
            assertArrayEquals(b, o.getEncoded());
            assertEquals(b.length, o.getTotalLength());
        }
        assertEquals("0202FF7F", HexEncoder.encode(new ASNInteger(BigInteger.valueOf(-129)).getEncoded()));
        assertEquals(4, new ASNInteger(BigInteger.valueOf(-129)).getTotalLength());
        assertEquals("0500", HexEncoder.encode(new ASNNull().getEncoded()));
    }

    @Test
    void formatShowsOidsAndValues() throws Exception {
        AlgorithmIdentifier ai = new AlgorithmIdentifier(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SHA256), new ASNNull());
        assertTrue(ai.format("", false).contains("2.16.840.1.101.3.4.2.1"), ai.toString());
        assertTrue(ai.toString().contains("<null>"));
        String cert = Asn1Parser.parse(cert(keys("RSA"), "CN=Shown Name", false).getEncoded()).toString();
        assertTrue(cert.contains("2.5.4.3") && cert.contains("Shown Name") && cert.contains("4711"), cert);
    }

    @Test
    void certificateNamesKeyAndExtensions() throws Exception {
        KeyPair kp = keys("RSA");
        X509Certificate x = cert(kp, "O=Example,CN=Time Stamper", true);
        DssCertificate c = new DssCertificate(x.getEncoded());
        assertEquals("CN=Time Stamper,O=Example", c.getSubject().getName());
        assertEquals("Time Stamper", c.getSubject().getCommonName());
        assertArrayEquals(x.getIssuerX500Principal().getEncoded(), c.getIssuerName().getEncoded());
        assertEquals(BigInteger.valueOf(4711), c.getSerialNumber());
        assertEquals(HexEncoder.encode(MessageDigest.getInstance("SHA-1").digest(x.getEncoded())), c.getFingerprint());
        RSAPublicKey pub = (RSAPublicKey)kp.getPublic();
        assertEquals(pub.getModulus(), new BigInteger(1, c.getModulus()));
        assertEquals(pub.getPublicExponent(), new BigInteger(1, c.getPublicExponent()));
        CertificateExtension[] san = c.getExtensions(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SUBJECT_ALT_NAME));
        assertArrayEquals(new String[] {"tsa.example", "a@b.example"}, ((CertificateNameExtension)san[0]).getNames());
        Asn1ObjectIdentifier eku = new Asn1ObjectIdentifier(Asn1ObjectIdentifier.EXTENDED_KEY_USAGE);
        assertTrue(((ExtendedKeyUsageExtension)c.getExtensions(eku)[0]).allowsTimeStamping());
        DssCertificate mail = new DssCertificate(cert(kp, "CN=Mail", false).getEncoded());
        assertFalse(((ExtendedKeyUsageExtension)mail.getExtensions(eku)[0]).allowsTimeStamping());
        assertNull(c.getExtensions(new Asn1ObjectIdentifier("2.5.29.31")));
    }

    @Test
    void digestsFromOidAndAlgorithmIdentifier() throws Exception {
        byte[] data = "digest me".getBytes();
        String[][] algs = {{Asn1ObjectIdentifier.SHA1, "SHA-1"}, {Asn1ObjectIdentifier.SHA256, "SHA-256"},
            {Asn1ObjectIdentifier.SHA384, "SHA-384"}, {Asn1ObjectIdentifier.SHA512, "SHA-512"}};
        for (String[] alg : algs) {
            byte[] expected = MessageDigest.getInstance(alg[1]).digest(data);
            DigestEngine d = CertIdentifierFactory.create(alg[0]);
            d.update(data);
            assertArrayEquals(expected, d.digest());
            d = CertIdentifierFactory.create(new AlgorithmIdentifier(new Asn1ObjectIdentifier(alg[0]), null));
            d.update(data);
            assertArrayEquals(expected, d.digest());
        }
        DigestEngine sha1 = new DigestEngine();
        sha1.update(data);
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), sha1.digest());
        assertThrows(java.text.ParseException.class, () -> CertIdentifierFactory.create("1.2.840.113549.2.5"));
    }
}
