package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;
import static welroren.secsignersigg.CmsTest.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

import org.bouncycastle.asn1.cmp.*;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.*;
import org.bouncycastle.tsp.*;
import org.junit.jupiter.api.Test;

/** Rules, branches and error paths of CMS signatures, timestamps, certificate paths and OCSP. */
class CmsRulesTest
{
    static final Date Y2015 = new Date(1420070400000L);

    @Test
    void verifiesEcdsaWithKeyIdWithoutAttributes() throws Exception
    {
        KeyPair ec = keys("EC");
        X509Certificate ecCert = cert("CN=EC", ec, "CN=Test CA", CA_KEY.getPrivate(), 5, 0);
        CMSSignedDataGenerator g = new CMSSignedDataGenerator();
        g.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).setDirectSignature(true)
            .build(new JcaContentSignerBuilder("SHA256withECDSA").build(ec.getPrivate()),
                new JcaX509ExtensionUtils().createSubjectKeyIdentifier(ec.getPublic()).getKeyIdentifier()));
        g.addCertificates(new org.bouncycastle.cert.jcajce.JcaCertStore(java.util.List.of(CA, ecCert)));
        CmsSignedData cms = new CmsSignedData(g.generate(new CMSProcessableByteArray(DATA), true).getEncoded());
        assertNull(cms.getSignedAttributes(0));
        assertEquals("SHA256withECDSA", cms.getSignatureAlgorithm(0));
        assertArrayEquals(ecCert.getEncoded(), cms.getSignerCertificate(0).getEncoded());
        assertTrue(cms.verifySignature(0, null, null, true, false, null));
        assertFalse(cms.verify(0, flip(DATA, 1), null, null, null, null, false, null));
    }

    @Test
    void keepsBerAndRejectsWhatIsNoSignedData() throws Exception
    {
        byte[] ber = sign(DATA, true);
        assertEquals((byte)0x80, ber[1]);
        assertArrayEquals(ber, new CmsSignedData(ber).getEncoded());
        assertThrows(ParseException.class, () -> new CmsSignedData(timeStamp(DATA, null)));
        byte[] data = new org.bouncycastle.asn1.cms.ContentInfo(org.bouncycastle.asn1.cms.CMSObjectIdentifiers.data,
            new org.bouncycastle.asn1.DEROctetString(DATA)).getEncoded();
        assertThrows(ParseException.class, () -> new CmsSignedData(data));
    }

    @Test
    void sha1IsRefusedForSignaturesAfter2015() throws Exception
    {
        byte[] sha1 = generator("SHA1withRSA", KEY.getPrivate(), SIGNER, null).generate(new CMSProcessableByteArray(DATA), true).getEncoded();
        CmsSignedData cms = new CmsSignedData(sha1);
        assertThrows(CertPathValidationException.class, () -> cms.verifySignature(0, null, null, true, false, null));
        assertTrue(cms.verifySignature(0, Y2015, null, true, false, null));
        assertTrue(cms.verifySignature(0, null, null, false, false, null));
        ParseException e = assertThrows(ParseException.class, () -> new Licence(sha1));
        assertTrue(e.getMessage().contains("expired hash algorithm"), e.getMessage());
        MessageImprint sha1Imprint = new MessageImprint(new AlgorithmIdentifier(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SHA1), null), new byte[20]);
        sha1Imprint.checkHashAlgorithm(null, Y2015, true, null);
        assertThrows(CertPathValidationException.class, () -> sha1Imprint.checkHashAlgorithm(null, Y2015, false, null));
    }

    @Test
    void validatesPathsToTrustedCertificates() throws Exception
    {
        DssCertificate ca = new DssCertificate(CA.getEncoded()), signer = new DssCertificate(SIGNER.getEncoded());
        CertPathValidator v = new CertPathValidator(new DssCertificate[] {ca});
        assertEquals(1, v.validate(signer, null, null, null, null, null, true, false, false, false));
        assertEquals(-1, v.validate(signer, null, null, null, null, null, true, true, false, false));
        Date later = new Date(System.currentTimeMillis() + 3 * 86400000L);
        assertEquals(0, v.validate(signer, later, null, null, null, null, true, false, false, false));
        assertEquals(1, v.validate(signer, later, null, null, null, null, false, false, false, false));
        assertEquals(0, new CertPathValidator(new DssCertificate[] {new DssCertificate(TSA.getEncoded())})
            .validate(signer, null, null, null, null, null, true, false, false, false));
        assertArrayEquals(new DssCertificate[] {ca}, v.findCertificates(ca.getSubject(), null));
        java.io.File pem = java.io.File.createTempFile("cacert", ".pem");
        pem.deleteOnExit();
        java.nio.file.Files.writeString(pem.toPath(), "-----BEGIN CERTIFICATE-----\n"
            + java.util.Base64.getMimeEncoder().encodeToString(CA.getEncoded()) + "\n-----END CERTIFICATE-----\n");
        assertEquals(1, new CertificateVerifier(pem.getPath()).verify(signer, null, null, null, true, false, false, false));
        assertEquals(0, new CertificateVerifier(pem.getPath() + ".missing").verify(signer, null, null, null, true, false, false, false));
    }

    @Test
    void readsTimeStampFailuresAndFractions() throws Exception
    {
        TimeStampResponse rejected = new TimeStampResponse(new TimeStampResponseGenerator(tsaGenerator(TSA_KEY.getPrivate(), TSA), null)
            .generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badAlg, "no such hash").getEncoded());
        assertEquals(2, rejected.getStatus());
        assertEquals("rejection: no such hash, badAlg", rejected.getStatusString());
        assertThrows(ParseException.class, rejected::getTime);
        TimeStampTokenGenerator g = tsaGenerator(TSA_KEY.getPrivate(), TSA);
        g.setResolution(TimeStampTokenGenerator.R_MILLISECONDS);
        Date at = new Date(System.currentTimeMillis() / 1000 * 1000 + 123);
        byte[] token = g.generate(new org.bouncycastle.tsp.TimeStampRequestGenerator().generate(
            org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha256, new byte[32]), BigInteger.ONE, at).getEncoded();
        TimeStampReply reply = new TimeStampReply(new java.io.ByteArrayInputStream(token));
        assertEquals(at, reply.getSigningTime());
        assertNull(new TimeStampToken((Asn1Sequence)Asn1Parser.parse(token)).getTstInfo().getNonce());
    }

    @Test
    void checksRawRsaSha1SignatureOverDigest() throws Exception
    {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(KEY.getPrivate());
        s.update(DATA);
        byte[] signature = s.sign();
        for (byte[] data : new byte[][] {DATA, flip(DATA, 0)})
        {
            CmsSignedData cms = new CmsSignedData();
            DssCertificate cert = new DssCertificate(SIGNER.getEncoded());
            cms.addCertificate(cert, 0);
            CertIdentifier digest = CertIdentifierFactory.create(Asn1ObjectIdentifier.SHA1);
            digest.update(data);
            cms.setSignature(cms.createSignerInfo(true, null, digest, false, cert, null, null, null, null), signature, false);
            assertEquals(data == DATA, cms.validate(0, null, null, false, false, null));
        }
    }

    @Test
    void findsOcspInSignedDataAndChains() throws Exception
    {
        byte[] revoked = ocsp(SIGNER, new RevokedStatus(new Date(), 1));
        assertEquals(CertStatus.REVOKED, new DssOcspResponse(revoked).getCertStatuses()[0].getStatus());
        assertNull(new DssOcspResponse(new OCSPResponse(new org.bouncycastle.asn1.ocsp.OCSPResponseStatus(1), null).getEncoded()).getCertStatuses());
        OcspStore store = new OcspStore();
        store.put("x", new byte[] {1, 2});
        assertNull(store.getOcspResponse(new byte[20]));
        CMSSignedDataGenerator g = generator("SHA256withRSA", KEY.getPrivate(), SIGNER, null);
        g.addOtherRevocationInfo(org.bouncycastle.asn1.cms.CMSObjectIdentifiers.id_ri_ocsp_response, OCSPResponse.getInstance(revoked));
        CmsSignedData cms = new CmsSignedData(g.generate(new CMSProcessableByteArray(DATA), true).getEncoded());
        byte[] nameHash = MessageDigest.getInstance("SHA-1").digest(SIGNER.getIssuerX500Principal().getEncoded());
        assertArrayEquals(revoked, cms.findOcspResponse(nameHash, CmsSignedData.HASH_SHA1));
        assertNull(cms.findOcspResponse(nameHash, CmsSignedData.HASH_SHA256));
        Enumeration<CertEntry> chain = cms.getCertificateEntries(cms.getSignerCertificate(0), 0);
        assertArrayEquals(revoked, chain.nextElement().getOcspResponse());
        assertArrayEquals(CA.getEncoded(), chain.nextElement().getCertificate().getEncoded());
        assertFalse(chain.hasMoreElements());
    }
}
