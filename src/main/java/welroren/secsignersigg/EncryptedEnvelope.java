package welroren.secsignersigg;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.text.ParseException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * EnvelopedData (RFC 5652): the content encrypted with a content-encryption
 * key, and that key encrypted with RSA for each recipient certificate.
 */
public class EncryptedEnvelope extends ContentDataStructure
{

    /**
     * @param cipherId 5, 4, 3 = AES-256/192/128-CBC, 0 = Triple-DES-CBC.
     * @param contentType the type of the encrypted content.
     * @param cek the content-encryption key, of the cipher's key length.
     * @param iv the initialisation vector, of the cipher's block length.
     */
    public EncryptedEnvelope (int cipherId, DssCertificate[] recipients, Asn1ObjectIdentifier contentType, byte[] content, byte[] cek, byte[] iv)
        throws IOException, ParseException
    {
        String oid;
        String cipher = "AES";
        switch (cipherId)
        {
            case 5:
                oid = Asn1ObjectIdentifier.AES256_CBC;
                break;
            case 4:
                oid = Asn1ObjectIdentifier.AES192_CBC;
                break;
            case 3:
                oid = Asn1ObjectIdentifier.AES128_CBC;
                break;
            case 0:
                oid = Asn1ObjectIdentifier.DES_EDE3_CBC;
                cipher = "DESede";
                break;
            default:
                throw new ParseException("Unsupported cipher ID " + cipherId, cipherId);
        }
        Asn1Sequence recipientInfos = new Asn1Sequence(false);
        for (DssCertificate recipient : recipients)
            recipientInfos.add(recipientInfo(recipient, cek));

        Asn1Sequence encryptedContentInfo = new Asn1Sequence(true);
        encryptedContentInfo.add(contentType);
        encryptedContentInfo.add(new AlgorithmIdentifier(new Asn1ObjectIdentifier(oid), new OctetString(iv)));
        byte[] encrypted = encrypt(cipher + "/CBC/PKCS5Padding", new SecretKeySpec(cek, cipher), new IvParameterSpec(iv), content);
        encryptedContentInfo.add(new ASNTaggedObject(encrypted, (byte) 0x80)); // [0] IMPLICIT OCTET STRING

        Asn1Sequence envelope = new Asn1Sequence(true);
        envelope.add(new ASNInteger(BigInteger.ZERO));
        envelope.add(recipientInfos);
        envelope.add(encryptedContentInfo);
        encoding = envelope;
        Logger.logDebug("Content of " + content.length + " bytes encrypted with " + oid + " for " + recipients.length + " recipients");
    }

    /** KeyTransRecipientInfo v0: issuer and serial number, rsaEncryption, the encrypted key */
    private static ASNObject recipientInfo (DssCertificate recipient, byte[] cek) throws IOException, ParseException
    {
        Asn1Sequence issuerAndSerialNumber = new Asn1Sequence(true);
        issuerAndSerialNumber.add(Asn1Parser.parse(recipient.getIssuerName().getEncoded()));
        issuerAndSerialNumber.add(new ASNInteger(recipient.getSerialNumber()));

        Asn1Sequence info = new Asn1Sequence(true);
        info.add(new ASNInteger(BigInteger.ZERO));
        info.add(issuerAndSerialNumber);
        info.add(new AlgorithmIdentifier(new Asn1ObjectIdentifier(Asn1ObjectIdentifier.RSA_ENCRYPTION), new ASNNull()));
        info.add(new OctetString(encrypt("RSA/ECB/PKCS1Padding", recipient.getPublicKey(), null, cek)));
        return info;
    }

    private static byte[] encrypt (String transformation, Key key, AlgorithmParameterSpec params, byte[] data) throws IOException
    {
        try
        {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key, params);
            return cipher.doFinal(data);
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException("Encryption with " + transformation + " failed: " + e.getMessage());
        }
    }
}
