package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.*;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.*;
import org.bouncycastle.tsp.*;
import org.junit.jupiter.api.Test;

class PdfSignatureTest
{
    interface Signer { byte[] sign(byte[] data) throws Exception; }

    private static final KeyPair KEYS;
    private static final X509Certificate CERT;
    static {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            KEYS = g.generateKeyPair();
            X500Name name = new X500Name("CN=PDF Test");
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.TEN,
                    new Date(now - 86400000L), new Date(now + 86400000L), name, KEYS.getPublic());
            b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
            CERT = new JcaX509CertificateConverter().getCertificate(b.build(contentSigner()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static org.bouncycastle.operator.ContentSigner contentSigner() throws Exception
    {
        return new JcaContentSignerBuilder("SHA256withRSA").build(KEYS.getPrivate());
    }

    private static SignerInfoGenerator signerInfo() throws Exception
    {
        return new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(contentSigner(), CERT);
    }

    private static byte[] cms(byte[] content, boolean encapsulate) throws Exception
    {
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(signerInfo());
        gen.addCertificates(new JcaCertStore(List.of(CERT)));
        return gen.generate(new CMSProcessableByteArray(content), encapsulate).getEncoded();
    }

    static final Signer DETACHED = data -> cms(data, false);
    private static final Signer SHA1 = data -> cms(MessageDigest.getInstance("SHA-1").digest(data), true);
    private static final Signer RSA_SHA1 = data -> {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(KEYS.getPrivate());
        s.update(data);
        return new DEROctetString(s.sign()).getEncoded();
    };
    private static final Signer RFC3161 = data -> {
        TimeStampTokenGenerator gen = new TimeStampTokenGenerator(signerInfo(),
                new JcaDigestCalculatorProviderBuilder().build().get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(
                        org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1)),
                new org.bouncycastle.asn1.ASN1ObjectIdentifier("1.2.3.4"));
        gen.addCertificates(new JcaCertStore(List.of(CERT)));
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(data);
        TimeStampRequestGenerator request = new TimeStampRequestGenerator();
        request.setCertReq(true);
        return gen.generate(request.generate(TSPAlgorithms.SHA256, hash),
                BigInteger.ONE, new Date()).getEncoded();
    };

    private static byte[] unsigned()
    {
        return new PdfTestFiles().obj(1, "<</Type/Catalog/Pages 2 0 R>>").obj(2, "<</Type/Pages/Kids[3 0 R]/Count 1>>")
                .obj(3, "<</Type/Page/Parent 2 0 R/MediaBox[0 0 10 10]>>").finish("/Root 1 0 R");
    }

    /** Appends an update with signature field n, its signature dictionary n+1, and signs the byte ranges */
    static byte[] addSignature(byte[] base, int n, String subFilter, String extra, String fields, Signer signer)
            throws Exception
    {
        String zeros = "0".repeat(12000);
        byte[] pdf = new PdfTestFiles(base)
                .obj(1, "<</Type/Catalog/Pages 2 0 R/AcroForm<</Fields[" + fields + "]/SigFlags 3>>>>")
                .obj(n, "<</FT/Sig/T(S" + n + ")/V " + (n + 1) + " 0 R/Subtype/Widget/Rect[0 0 0 0]>>")
                .obj(n + 1, "<</Type/Sig/SubFilter/" + subFilter + "/M(D:2024010203040" + n + "+01'00')" + extra
                        + "/ByteRange[0" + " ".repeat(30) + "]/Contents<" + zeros + ">>>")
                .finish("/Root 1 0 R/Prev " + PdfTestFiles.startXref(base));
        String s = new String(pdf, "ISO-8859-1");
        int b = s.lastIndexOf("/Contents<") + 9, c = b + zeros.length() + 2;
        byte[] range = PdfTestFiles.ascii(" " + b + " " + c + " " + (pdf.length - c));
        System.arraycopy(range, 0, pdf, s.lastIndexOf("/ByteRange[0") + 12, range.length);
        byte[] signed = Arrays.copyOf(pdf, b + pdf.length - c);
        System.arraycopy(pdf, c, signed, b, pdf.length - c);
        byte[] hex = PdfTestFiles.ascii(HexFormat.of().formatHex(signer.sign(signed)));
        System.arraycopy(hex, 0, pdf, b + 1, hex.length);
        return pdf;
    }

    private static boolean verify(PdfSignature sig) throws Exception
    {
        CertPathValidator validator = new CertPathValidator(new DssCertificate[] { new DssCertificate(CERT.getEncoded()) });
        return sig.verify(null, validator, false, new Vector<ValidationEvent>());
    }

    @Test
    void twoIncrementalSignaturesAreListedAndVerified() throws Exception
    {
        byte[] one = addSignature(unsigned(), 4, "adbe.pkcs7.detached", "", "4 0 R", DETACHED);
        byte[] two = addSignature(one, 6, "adbe.pkcs7.detached", "", "4 0 R 6 0 R", DETACHED);
        List<PdfSignature> sigs = new PdfDocument(two).getSignatures();
        assertEquals(2, sigs.size());
        for (int i = 0; i < 2; i++) {
            PdfSignature sig = sigs.get(i);
            assertEquals("adbe.pkcs7.detached", sig.getSubFilter());
            assertEquals(i + 2, sig.getRevision());
            assertEquals(i == 1, sig.isLastRevision());
            assertEquals(sig.getSecondPartOffset() - 12002, sig.getFirstPartLength());
            assertEquals(new Date(1704161040000L + (4 + 2 * i) * 1000), sig.getSigningDate());
            assertEquals(CERT, sig.getCertificates()[0].getX509Certificate());
            assertTrue(verify(sig));
        }
        assertEquals(one.length, sigs.get(0).getRevisionBytes().length);
        two[6] = '9'; // %PDF-1.9
        for (PdfSignature sig : new PdfDocument(two).getSignatures())
            assertFalse(verify(sig));
    }

    @Test
    void otherSubFiltersVerifyTheirOwnFiles() throws Exception
    {
        String cert = "/Cert<" + HexFormat.of().formatHex(CERT.getEncoded()) + ">";
        Object[][] cases = { { "ETSI.RFC3161", RFC3161, "" }, { "adbe.pkcs7.sha1", SHA1, "" },
                { "adbe.x509.rsa_sha1", RSA_SHA1, cert } };
        for (Object[] c : cases) {
            byte[] pdf = addSignature(unsigned(), 4, (String) c[0], (String) c[2], "4 0 R", (Signer) c[1]);
            assertTrue(verify(new PdfDocument(pdf).getSignatures().get(0)), (String) c[0]);
            pdf[6] = '9';
            assertFalse(verify(new PdfDocument(pdf).getSignatures().get(0)), (String) c[0]);
        }
    }

    @Test
    void undatedSignaturesKeepTheirOrderInTheFile() throws Exception
    {
        String extra = "/Cert<" + HexFormat.of().formatHex(CERT.getEncoded()) + ">/M 0";
        byte[] one = addSignature(unsigned(), 4, "adbe.x509.rsa_sha1", extra, "4 0 R", RSA_SHA1);
        List<PdfSignature> sigs = new PdfDocument(addSignature(one, 6, "adbe.x509.rsa_sha1", extra, "4 0 R 6 0 R", RSA_SHA1)).getSignatures();
        assertNull(sigs.get(0).getSigningDate());
        assertEquals(2, sigs.get(0).getRevision());
    }
}
