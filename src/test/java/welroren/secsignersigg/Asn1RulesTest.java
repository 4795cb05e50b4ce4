package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Rules, branches and error paths of the ASN.1 parser and writer, the PKCS#1 decoder and certificates. */
class Asn1RulesTest {

    static byte[] hex(String s) {
        return java.util.HexFormat.of().parseHex(s.replace(" ", ""));
    }

    @ParameterizedTest
    @ValueSource(strings = {"", "300302", "3003 0202 010000", "0480 0000", "3002 0000", "0285 0000000101", "1f01 00",
        "0200", "0501 00", "0601 80", "0000", "0001", "3080 020101", "2403 020101", "3084 80000000"})
    void malformedInputIsParseException(String input) {
        assertThrows(ParseException.class, () -> Asn1Parser.parse(hex(input)));
    }

    @Test
    void readsExactlyOneObjectAndLeavesPadding() throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream(hex("3080 0403 010203 0000 0000 00"));
        ASNObject o = Asn1Parser.parse(in);
        assertEquals(3, in.available());
        assertEquals(9, o.getTotalLength());
    }

    @Test
    void berConstructedOctetStringJoinsPartsAndKeepsBytes() throws Exception {
        byte[] ber = hex("2480 0402 0201 0401 05 0000");
        OctetString s = (OctetString)Asn1Parser.parse(ber);
        assertEquals("020105", HexEncoder.encode(s.getOctets()));
        assertArrayEquals(ber, s.getEncoded());
        assertTrue(s.formatDetailed("", false, true).contains("{\n    5\n}"), "the value is shown as the INTEGER it holds");
        assertFalse(s.formatDetailed("", false, false).contains("{"));
    }

    @Test
    void changeDeepInsideParsedBerIsWritten() throws Exception {
        KeyPair kp = Asn1Test.keys("RSA");
        byte[] ber = Asn1Test.cms(kp, Asn1Test.cert(kp, "CN=S", false), "x".getBytes(), true);
        Asn1Sequence root = (Asn1Sequence)Asn1Parser.parse(ber);
        Asn1Sequence signedData = (Asn1Sequence)((TaggedObject)root.get(1)).getObject();
        Asn1Sequence digestAlgs = (Asn1Sequence)signedData.get(1);
        digestAlgs.add(new AlgorithmIdentifier(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.SHA1), new ASNNull()));
        byte[] out = root.getEncoded();
        assertEquals(out.length, root.getTotalLength());
        Asn1Sequence again = (Asn1Sequence)Asn1Parser.parse(out);
        Asn1Sequence algs = (Asn1Sequence)((Asn1Sequence)((TaggedObject)again.get(1)).getObject()).get(1);
        assertEquals(2, algs.size());
        assertArrayEquals(signedData.get(3).getEncoded(), ((Asn1Sequence)((TaggedObject)again.get(1)).getObject()).get(3).getEncoded());
    }

    @Test
    void setBuiltByAddIsDerSortedParsedSetKeepsOrder() throws Exception {
        Asn1Sequence set = new Asn1Sequence(false);
        set.add(new ASNInteger(BigInteger.valueOf(2)));
        set.add(new ASNInteger(BigInteger.valueOf(1)));
        assertEquals("3106020101020102", HexEncoder.encode(set.getEncoded()));
        Asn1Sequence parsed = (Asn1Sequence)Asn1Parser.parse(hex("3106020102020101"));
        parsed.set(new ASNInteger(BigInteger.valueOf(3)), 0);
        assertEquals("3106020103020101", HexEncoder.encode(parsed.getEncoded()));
        Asn1Sequence seq = new Asn1Sequence(true);
        seq.add(new ASNInteger(BigInteger.valueOf(2)));
        seq.add(new ASNInteger(BigInteger.valueOf(1)));
        assertEquals("3006020102020101", HexEncoder.encode(seq.getEncoded()));
    }

    @Test
    void explicitAndImplicitTags() throws Exception {
        Asn1Sequence seq = new Asn1Sequence(true);
        seq.add(new ASNInteger(BigInteger.valueOf(5)));
        assertEquals("A0053003020105", HexEncoder.encode(new TaggedObject(seq, 0, false).getEncoded()));
        assertEquals("A103020105", HexEncoder.encode(new TaggedObject(seq, 1, true).getEncoded()));
        assertEquals("8202ABCD", HexEncoder.encode(new TaggedObject(new OctetString(hex("abcd")), 2, true).getEncoded()));
        // signed attributes: [0] IMPLICIT SET, hashed as the SET with the original contents
        TaggedObject attrs = (TaggedObject)Asn1Parser.parse(hex("A006 020102 020101"));
        assertEquals("3106020102020101", HexEncoder.encode(attrs.getImplicit(17).getEncoded()));
        assertThrows(ParseException.class, attrs::getObject);
        assertEquals(BigInteger.ONE, ((ASNInteger)((TaggedObject)Asn1Parser.parse(hex("A103020101"))).getObject()).getValue());
    }

    @Test
    void objectIdentifierEncoding() throws Exception {
        assertEquals("06062A864886F70D", HexEncoder.encode(new Asn1ObjectIdentifier("1.2.840.113549").getEncoded()));
        String big = "2.25.329800735698586629295641978511506172918";
        assertEquals(big, ((Asn1ObjectIdentifier)Asn1Parser.parse(new Asn1ObjectIdentifier(big).getEncoded())).getOid());
        assertEquals("2.999.3", ((Asn1ObjectIdentifier)Asn1Parser.parse(hex("0603883703"))).getOid());
    }

    @Test
    void pkcs1DigestInfoOfRealSignature() throws Exception {
        KeyPair kp = Asn1Test.keys("RSA");
        byte[] data = "signed".getBytes();
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(kp.getPrivate());
        s.update(data);
        RSAPublicKey pub = (RSAPublicKey)kp.getPublic();
        byte[] block = new BigInteger(1, s.sign()).modPow(pub.getPublicExponent(), pub.getModulus()).toByteArray();
        DigestData di = Asn1Decoder.decode(block, true, (Asn1Options)null);
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), di.getDigest());
        assertEquals(Asn1ObjectIdentifier.SHA256, CertIdentifierFactory.create(di.getAlgorithm()).getOid());
        assertEquals(Asn1ObjectIdentifier.SHA256, Asn1Decoder.decode(java.util.Arrays.copyOfRange(block, block.length - 51, block.length),
            false, null).getAlgorithm().getAlgorithm().getOid());
    }

    @ParameterizedTest
    @ValueSource(strings = {"01 ffffffffffffff 00 3007300506032b0e1a0400", "02 ffffffffffffffff 00 3007300506032b0e1a0400",
        "01 ffffffffffffffff 3007300506032b0e1a0400", "01 ffffffffffffffff 00 3007300506032b0e1a0400 00",
        "01 ffffffffffffffff 00 3007 0400 300506032b0e1a"})
    void badPkcs1BlockIsParseException(String block) {
        assertThrows(ParseException.class, () -> Asn1Decoder.decode(hex(block), true, null));
    }

    @Test
    void certificateErrors() throws Exception {
        assertThrows(ParseException.class, () -> new DssCertificate(hex("3003020101")));
        DssCertificate ec = new DssCertificate(Asn1Test.cert(Asn1Test.keys("EC"), "CN=EC", false).getEncoded());
        assertThrows(ParseException.class, ec::getModulus);
        assertNull(new X500Principal(hex("3000")).getCommonName());
    }

    @Test
    void algorithmIdentifierListWrapsParsedSet() throws Exception {
        byte[] set = hex("311a 300b0609608648016503040201 300b0609608648016503040203");
        AlgorithmIdentifierList list = new AlgorithmIdentifierList((Asn1Sequence)Asn1Parser.parse(set));
        assertEquals(Asn1ObjectIdentifier.SHA512, list.get(1).getAlgorithm().getOid());
        assertArrayEquals(set, list.getEncoded());
    }

    @Test
    void primitiveValuesFormatAsTextOrHex() throws Exception {
        assertEquals("Name", Asn1Parser.parse(hex("13044e616d65")).toString());
        assertEquals("00ff", Asn1Parser.parse(hex("030200ff")).toString().trim());
    }

    @Test
    void integerAndTaggedObjectSurviveJavaSerialization() throws Exception {
        ASNObject[] objects = {new ASNInteger(BigInteger.valueOf(-129)), new ASNTaggedObject(new byte[] {1, 2}, (byte) 0x81)};
        for (ASNObject o : objects)
            assertEquals(o, SerializationUtil.deserialize(SerializationUtil.serialize(o)));
    }
}
