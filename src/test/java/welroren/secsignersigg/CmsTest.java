package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.*;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.cert.ocsp.*;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.*;
import org.bouncycastle.operator.jcajce.*;
import org.bouncycastle.tsp.*;
import org.junit.jupiter.api.Test;

/** CMS signatures, timestamps, CAdES attributes, OCSP, on keys, certificates, signatures and timestamps made here. */
class CmsTest
{
    static final KeyPair CA_KEY = keys("RSA"), KEY = keys("RSA"), TSA_KEY = keys("RSA");
    static final X509Certificate CA = cert("CN=Test CA", CA_KEY, "CN=Test CA", CA_KEY.getPrivate(), 1, 0);
    static final X509Certificate SIGNER = cert("CN=Signer,O=Test", KEY, "CN=Test CA", CA_KEY.getPrivate(), 2, 0);
    static final X509Certificate TSA = cert("CN=TSA", TSA_KEY, "CN=TSA", TSA_KEY.getPrivate(), 3, 1);
    static final byte[] DATA = "<licence>data</licence>".getBytes();

    static KeyPair keys (String alg)
    {
        try
        {
            return KeyPairGenerator.getInstance(alg).generateKeyPair();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** @param kind 1 for the timestamping key purpose */
    static X509Certificate cert (String dn, KeyPair kp, String issuer, PrivateKey issuerKey, long serial, int kind)
    {
        try
        {
            X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer), BigInteger.valueOf(serial),
                new Date(System.currentTimeMillis() - 3600000L), new Date(System.currentTimeMillis() + 86400000L), new X500Name(dn), kp.getPublic());
            if (kind == 1)
                b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
            b.addExtension(Extension.subjectKeyIdentifier, false, new JcaX509ExtensionUtils().createSubjectKeyIdentifier(kp.getPublic()));
            if (dn.equals(issuer))
                b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            String alg = issuerKey.getAlgorithm().equals("RSA") ? "SHA256withRSA" : "SHA256withECDSA";
            return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder(alg).build(issuerKey)));
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    static CMSSignedDataGenerator generator (String alg, PrivateKey key, X509Certificate cert, AttributeTable signed) throws Exception
    {
        CMSSignedDataGenerator g = new CMSSignedDataGenerator();
        JcaSignerInfoGeneratorBuilder b = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build());
        if (null != signed)
            b.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(signed));
        g.addSignerInfoGenerator(b.build(new JcaContentSignerBuilder(alg).build(key), cert));
        g.addCertificates(new JcaCertStore(java.util.List.of(CA, cert)));
        return g;
    }

    static byte[] sign (byte[] data, boolean embed) throws Exception
    {
        return generator("SHA256withRSA", KEY.getPrivate(), SIGNER, null).generate(new CMSProcessableByteArray(data), embed).getEncoded();
    }

    static TimeStampTokenGenerator tsaGenerator (PrivateKey key, X509Certificate cert) throws Exception
    {
        TimeStampTokenGenerator g = new TimeStampTokenGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
            .build(new JcaContentSignerBuilder("SHA256withRSA").build(key), cert),
            new JcaDigestCalculatorProviderBuilder().build().get(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1)),
            new ASN1ObjectIdentifier("1.2.3.4"));
        g.addCertificates(new JcaCertStore(java.util.List.of(cert)));
        return g;
    }

    /** A timestamp response over SHA-256 of the data, from the test TSA. */
    static byte[] timeStamp (byte[] data, BigInteger nonce) throws Exception
    {
        TimeStampRequestGenerator rg = new TimeStampRequestGenerator();
        rg.setCertReq(true);
        org.bouncycastle.tsp.TimeStampRequest req = rg.generate(NISTObjectIdentifiers.id_sha256, MessageDigest.getInstance("SHA-256").digest(data), nonce);
        return new TimeStampResponseGenerator(tsaGenerator(TSA_KEY.getPrivate(), TSA), TSPAlgorithms.ALLOWED)
            .generate(req, BigInteger.TEN, new Date()).getEncoded();
    }

    static byte[] flip (byte[] b, int index)
    {
        byte[] c = b.clone();
        c[index < 0 ? c.length + index : index] ^= 1;
        return c;
    }

    static int indexOf (byte[] b, byte[] part)
    {
        for (int i = 0; i + part.length <= b.length; i++)
            if (java.util.Arrays.equals(b, i, i + part.length, part, 0, part.length))
                return i;
        return -1;
    }

    @Test
    void readsSignatureFacts() throws Exception
    {
        CmsSignedData cms = new CmsSignedData(java.util.Arrays.copyOf(sign(DATA, true), 3000));
        assertEquals(1, cms.getSignerCount());
        assertArrayEquals(SIGNER.getEncoded(), cms.getSignerCertificate(0).getEncoded());
        assertEquals("O=Test,CN=Signer", cms.getSignerName(0));
        assertEquals("CN=Test CA", cms.getIssuerName(0));
        assertEquals("SHA256withRSA", cms.getSignatureAlgorithm(0));
        assertTrue(Math.abs(cms.getSigningTime(0).getTime() - System.currentTimeMillis()) < 60000);
        assertArrayEquals(DATA, cms.getContent());
        assertNull(new CmsSignedData(sign(DATA, false)).getContent());
        assertEquals("Subject: O=Test,CN=Signer", cms.getCertificateInfo(0)[0]);
        assertEquals(2, cms.getCertificates(0).length);
    }

    @Test
    void verifiesEmbeddedAndDetached() throws Exception
    {
        byte[] signed = sign(DATA, true);
        assertTrue(new CmsSignedData(signed).verifySignature(0, null, null, true, false, null));
        assertFalse(new CmsSignedData(flip(signed, indexOf(signed, DATA))).verifySignature(0, null, null, true, false, null));
        byte[] signature = new CMSSignedData(signed).getSignerInfos().iterator().next().getSignature();
        assertFalse(new CmsSignedData(flip(signed, indexOf(signed, signature) + 9)).verifySignature(0, null, null, true, false, null));
        CmsSignedData detached = new CmsSignedData(sign(DATA, false));
        assertTrue(detached.verify(0, DATA, null, null, null, new Date(), false, new Vector<ValidationEvent>()));
        assertFalse(detached.verify(0, flip(DATA, 3), null, null, null, new Date(), false, null));
    }

    @Test
    void attachesTimeStamp() throws Exception
    {
        byte[] signed = sign(DATA, true);
        byte[] signedAttrs = new CMSSignedData(signed).getSignerInfos().iterator().next().getEncodedSignedAttributes();
        CmsSignedData cms = new CmsSignedData(signed);
        TimeStampResponse response = new TimeStampResponse(timeStamp(cms.getSignerInfo(0).getSignature(), null));
        cms.addTimeStampToken(response.getToken(), 0);
        byte[] stamped = cms.getEncoded();
        SignerInformation si = new CMSSignedData(stamped).getSignerInfos().iterator().next();
        assertArrayEquals(signedAttrs, si.getEncodedSignedAttributes());
        assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(SIGNER)));
        assertNotNull(si.getUnsignedAttributes().get(new ASN1ObjectIdentifier(Asn1ObjectIdentifier.SIGNATURE_TIMESTAMP_TOKEN)));
        CmsSignedData again = new CmsSignedData(stamped);
        assertTrue(again.verifySignature(0, null, null, true, false, null));
        TimeStampToken[] tokens = again.getSignatureTimeStamps(0);
        assertEquals(1, tokens.length);
        assertArrayEquals(response.getToken().getEncoded(), tokens[0].getEncoded());
    }

    @Test
    void readsCadesAttributes() throws Exception
    {
        ASN1ObjectIdentifier origin = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.6.1"), cti = new ASN1ObjectIdentifier(Asn1ObjectIdentifier.COMMITMENT_TYPE_INDICATION);
        DERSequence qualifier = new DERSequence(new ASN1Encodable[] {new ASN1ObjectIdentifier("1.2.3.5"), new DERUTF8String("why")});
        CMSSignedData tst = new CMSSignedData(new TimeStampResponse(timeStamp(DATA, null)).getToken().getEncoded());
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new Attribute(cti, new DERSet(new DERSequence(new ASN1Encodable[] {origin, new DERSequence(qualifier)}))));
        v.add(new Attribute(new ASN1ObjectIdentifier(Asn1ObjectIdentifier.CONTENT_TIMESTAMP), new DERSet(tst.toASN1Structure())));
        CMSSignedData signed = generator("SHA256withRSA", KEY.getPrivate(), SIGNER, new AttributeTable(v)).generate(new CMSProcessableByteArray(DATA), true);
        SignerInformation counter = generator("SHA256withRSA", TSA_KEY.getPrivate(), TSA, null)
            .generateCounterSigners(signed.getSignerInfos().iterator().next()).iterator().next();
        signed = CMSSignedData.replaceSigners(signed, new SignerInformationStore(
            SignerInformation.addCounterSigners(signed.getSignerInfos().iterator().next(), new SignerInformationStore(counter))));
        CmsSignedData cms = new CmsSignedData(signed.getEncoded());
        CommitmentTypeAttribute cta = (CommitmentTypeAttribute)cms.getSignedAttributes(0).get(cti.getId());
        assertTrue(cta.describe().startsWith("1.2.840.113549.1.9.16.6.1, 1.2.3.5"), cta.describe());
        assertEquals(1, cms.getContentTimeStamps(0).length);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), cms.getContentTimeStamps(0)[0].getTstInfo().getMessageImprint().getHashedMessage());
        CounterSignatureAttribute csa = (CounterSignatureAttribute)cms.getSignerInfo(0).getUnsignedAttributes().get(Asn1ObjectIdentifier.COUNTER_SIGNATURE);
        assertEquals(1, csa.getCounterSignatures().length);
        assertTrue(csa.format("", false).contains("counter signature"));
        CommitmentTypeAttribute plain = (CommitmentTypeAttribute)welroren.secsignersigg.Attribute.create((Asn1Sequence)Asn1Parser.parse(
            new Attribute(cti, new DERSet(new DERSequence(origin))).getEncoded()));
        assertEquals("1.2.840.113549.1.9.16.6.1", plain.describe());
    }

    @Test
    void readsAndVerifiesTimeStamps() throws Exception
    {
        byte[] resp = timeStamp(DATA, BigInteger.valueOf(77));
        TimeStampResponse response = new TimeStampResponse(resp);
        assertEquals(0, response.getStatus());
        assertTrue(Math.abs(response.getTime().getTime() - System.currentTimeMillis()) < 60000);
        assertEquals(BigInteger.valueOf(77), response.getNonce());
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), response.getMessageImprint().getHashedMessage());
        assertEquals("CN=TSA", response.getSignerCertificate().getSubject().getName());
        Vector<ValidationEvent> events = new Vector<ValidationEvent>();
        assertTrue(verify(resp, DATA, TSA, events));
        assertTrue(events.stream().anyMatch(e -> e.getCode() == 42), events.toString());
        events.clear();
        assertFalse(verify(resp, flip(DATA, 0), TSA, events));
        assertTrue(events.stream().anyMatch(e -> e.getCode() == 6012), events.toString());
        X509Certificate plain = cert("CN=Plain", KEY, "CN=Plain", KEY.getPrivate(), 9, 0);
        byte[] tstInfo = (byte[])new CMSSignedData(response.getToken().getEncoded()).getSignedContent().getContent();
        byte[] token = generator("SHA256withRSA", KEY.getPrivate(), plain, null)
            .generate(new CMSProcessableByteArray(new ASN1ObjectIdentifier(Asn1ObjectIdentifier.TST_INFO), tstInfo), true).getEncoded();
        events.clear();
        assertFalse(verify(token, DATA, plain, events));
        assertTrue(events.stream().anyMatch(e -> e.getCode() == 6037), events.toString());
    }

    static boolean verify (byte[] reply, byte[] data, X509Certificate trusted, Vector<ValidationEvent> events) throws Exception
    {
        CertPathValidator validator = new CertPathValidator(new DssCertificate[] {new DssCertificate(trusted.getEncoded())});
        return new TimeStampReply(new java.io.ByteArrayInputStream(reply)).verify(data, null, null, validator, null, null, null, events, 60, true, true);
    }

    @Test
    void refusesLicences() throws Exception
    {
        byte[] licence = sign(DATA, true);
        ParseException e = assertThrows(ParseException.class, () -> new Licence(licence));
        assertTrue(e.getMessage().contains("not signed by an authorized"), e.getMessage());
        e = assertThrows(ParseException.class, () -> new Licence(flip(licence, indexOf(licence, DATA) + 2)));
        assertTrue(e.getMessage().contains("damaged"), e.getMessage());
    }

    @Test
    void readsAndStoresOcspResponses() throws Exception
    {
        byte[] ocsp = ocsp(SIGNER, org.bouncycastle.cert.ocsp.CertificateStatus.GOOD);
        CertStatus status = new DssOcspResponse(ocsp).getCertStatuses()[0];
        assertEquals(CertStatus.GOOD, status.getStatus());
        assertEquals(SIGNER.getSerialNumber(), status.getSingleResponseData().getSerialNumber());
        byte[] nameHash = MessageDigest.getInstance("SHA-1").digest(SIGNER.getIssuerX500Principal().getEncoded());
        assertArrayEquals(nameHash, status.getSingleResponseData().getIssuerNameHash());
        OcspStore store = new OcspStore();
        store.put(new DssCertificate(SIGNER.getEncoded()).getFingerprint(), ocsp);
        assertArrayEquals(ocsp, store.getOcspResponse(nameHash));
    }

    static byte[] ocsp (X509Certificate cert, org.bouncycastle.cert.ocsp.CertificateStatus status) throws Exception
    {
        CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
            new JcaX509CertificateHolder(CA), cert.getSerialNumber());
        BasicOCSPRespBuilder b = new BasicOCSPRespBuilder(new RespID(new X500Name("CN=Test CA")));
        b.addResponse(id, status);
        return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
            b.build(new JcaContentSignerBuilder("SHA256withRSA").build(CA_KEY.getPrivate()), null, new Date())).getEncoded();
    }
}
