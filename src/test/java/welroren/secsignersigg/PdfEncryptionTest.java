package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.jupiter.api.Test;

class PdfEncryptionTest
{
    /** A plain file encrypted by PDFBox with the given user password */
    private static byte[] encrypted(int bits, boolean aes, String user) throws Exception
    {
        byte[] plain = new PdfTestFiles().obj(1, "<</Type/Catalog/Pages 2 0 R>>")
                .obj(2, "<</Type/Pages/Kids[3 0 R]/Count 1>>")
                .obj(3, "<</Type/Page/Parent 2 0 R/MediaBox[0 0 100 100]/Contents 4 0 R"
                        + "/Title(Plain title)/Subject<FEFF00C400D6>>>")
                .obj(4, PdfTestFiles.stream("/Length1 2", PdfTestFiles.ascii("BT (Hi) Tj ET"))).finish("/Root 1 0 R");
        try (PDDocument doc = PDDocument.load(plain)) {
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", user, new AccessPermission());
            policy.setEncryptionKeyLength(bits);
            policy.setPreferAES(aes);
            doc.protect(policy);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    private static String text(PdfValue value) throws Exception
    {
        return value instanceof PdfHexString ? ((PdfHexString) value).toText(true, null)
                : ((AbstractStream) value).getString();
    }

    private static void checkPlain(PdfDocument doc) throws Exception
    {
        assertTrue(doc.isEncrypted());
        assertEquals("Plain title", text(doc.getPageAttribute(0, "Title")));
        assertEquals("\u00C4\u00D6", text(doc.getPageAttribute(0, "Subject")));
        assertEquals("BT (Hi) Tj ET", new String(doc.getPageContent(0), "ISO-8859-1").trim());
        assertTrue(new String(((PdfObject) doc.getObject(4)).toBytes(), "ISO-8859-1").contains("/Length1 2"));
    }

    @Test
    void rc4AndAesFilesReadWithTheEmptyUserPassword() throws Exception
    {
        checkPlain(new PdfDocument(encrypted(40, false, "")));
        checkPlain(new PdfDocument(encrypted(128, false, "")));
        checkPlain(new PdfDocument(encrypted(128, true, "")));
        checkPlain(new PdfDocument(encrypted(256, true, "")));
    }

    @Test
    void userOrOwnerPasswordNeededWhenSet() throws Exception
    {
        for (int bits : new int[] { 128, 256 }) {
            byte[] pdf = encrypted(bits, true, "user");
            assertThrows(PasswordRequiredException.class, () -> new PdfDocument(pdf));
            checkPlain(new PdfDocument(pdf, "user"));
            checkPlain(new PdfDocument(pdf, "owner"));
        }
        byte[] rc4 = encrypted(40, false, "user");
        checkPlain(new PdfDocument(rc4, "owner"));
    }
}
