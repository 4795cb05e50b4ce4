package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import welroren.stubs.SoftSmartCard;

class TspEncryptionTest
{
    private static final byte[] CONTENT = "hello, recipients".getBytes(StandardCharsets.UTF_8);
    private static KeyPair[] keys = new KeyPair[2];
    private static java.security.cert.X509Certificate[] certs = new java.security.cert.X509Certificate[2];

    @BeforeAll
    static void makeRecipients() throws Exception
    {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        for (int i = 0; i < 2; i++)
        {
            keys[i] = kpg.generateKeyPair();
            certs[i] = certificate("CN=Recipient " + i, keys[i]);
        }
    }

    private static java.security.cert.X509Certificate certificate(String name, KeyPair kp) throws Exception
    {
        X500Name x500 = new X500Name(name);
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(x500, BigInteger.valueOf(System.nanoTime()),
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), x500, kp.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
    }

    private static byte[][] recipients() throws Exception
    {
        return new byte[][] {certs[0].getEncoded(), certs[1].getEncoded()};
    }

    /** decrypts for each recipient and returns the content encryption algorithm */
    private static String decryptForEach(byte[] enveloped) throws Exception
    {
        CMSEnvelopedData cms = new CMSEnvelopedData(enveloped);
        assertEquals(2, cms.getRecipientInfos().size());
        for (int i = 0; i < 2; i++)
        {
            RecipientInformation info = cms.getRecipientInfos().get(new JceKeyTransRecipientId(certs[i]));
            assertNotNull(info, "recipient " + i);
            assertArrayEquals(CONTENT, info.getContent(new JceKeyTransEnvelopedRecipient(keys[i].getPrivate())));
        }
        return cms.getEncryptionAlgOID();
    }

    @Test
    void encryptsForEachRecipientWithTheCipherOfTheId() throws Exception
    {
        String[] expected = {"2.16.840.1.101.3.4.1.42", "2.16.840.1.101.3.4.1.22", "2.16.840.1.101.3.4.1.2", "1.2.840.113549.3.7"};
        int[] ids = {5, 4, 3, 0};
        for (int i = 0; i < ids.length; i++)
            assertEquals(expected[i], decryptForEach(SecPkiEncryptor.encrypt(CONTENT, recipients(), null, ids[i])), "cipher id " + ids[i]);

        SecPkiStatusException e = assertThrows(SecPkiStatusException.class, () -> SecPkiEncryptor.encrypt(CONTENT, recipients(), null, 1));
        assertTrue(e.getMessage().contains("Unsupported cipher ID 1"), e.getMessage());
    }

    private static byte[] concat(List<byte[]> parts)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        parts.forEach(out::writeBytes);
        return out.toByteArray();
    }

    @Test
    void cardRandomAlternatesCardAndSeedBlocksAndReportsProgress()
    {
        SoftSmartCard card = new SoftSmartCard(8);
        byte[] seed = new byte[20];
        for (int i = 0; i < seed.length; i++)
            seed[i] = (byte) (0xA0 + i);
        List<Integer> progress = new ArrayList<>();
        byte[] drawn = new byte[48];
        new SmartCardRandom(seed, card, progress::add).nextBytes(drawn);

        List<byte[]> blocks = card.getBlocks();
        assertEquals(4, blocks.size());
        // card, seed, card, seed, then only the card: 4 seed bytes are too few for a block
        byte[] expected = concat(List.of(blocks.get(0), Arrays.copyOfRange(seed, 0, 8), blocks.get(1),
                Arrays.copyOfRange(seed, 8, 16), blocks.get(2), blocks.get(3)));
        assertArrayEquals(expected, drawn);
        assertEquals(6, progress.size());
        for (int i = 1; i < progress.size(); i++)
            assertTrue(progress.get(i) >= progress.get(i - 1));
    }

    @Test
    void cardRandomWithoutSeedGivesTheCardBlocksInOrderAndServesTheEncryptor() throws Exception
    {
        SoftSmartCard card = new SoftSmartCard(8);
        byte[] enveloped = SecPkiEncryptor.encrypt(CONTENT, recipients(), new SmartCardRandom(null, card, null), 5);
        assertEquals(6, card.getBlocks().size()); // 32 key bytes and 16 IV bytes
        decryptForEach(enveloped);
        byte[] iv = ASN1OctetString.getInstance(new CMSEnvelopedData(enveloped).getContentEncryptionAlgorithm().getParameters()).getOctets();
        assertArrayEquals(concat(card.getBlocks().subList(4, 6)), iv);
    }
}
