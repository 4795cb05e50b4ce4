package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.StreamCorruptedException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

import org.junit.jupiter.api.Test;

import welroren.secpki.api.SecPKIResponse;
import welroren.secpki.bo.DocumentSig;
import welroren.secpki.bo.ReqSign;

class SecPkiCodecTest
{
    private static XmlElement xml(String s) throws ParseException
    {
        return XmlParser.parse(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void soapFormKeepsValuesAndRefusesUnknownFieldsAndBadValues() throws Exception
    {
        ReqSign r = new ReqSign();
        r.setOrgShortName(" a&b <c> ");
        r.setDocumentSig(new DocumentSig[] {new DocumentSig(new byte[] {0, -1}), null});
        XmlElement el = xml(SerializationUtil.toXml("request", r));
        ReqSign back = (ReqSign) SerializationUtil.deserialize(ReqSign.class, el);
        assertEquals(" a&b <c> ", back.getOrgShortName());
        assertNull(back.getCustomerRequestId());
        assertArrayEquals(new byte[] {0, -1}, back.getDocumentSig()[0].getData());
        assertNull(back.getDocumentSig()[1]);

        assertThrows(StreamCorruptedException.class, () -> SerializationUtil.deserialize(SecPKIResponse.class,
            xml("<r class=\"welroren.secpki.api.SecPKIResponse\"><x>1</x></r>")));
        assertThrows(StreamCorruptedException.class, () -> SerializationUtil.deserialize(SecPKIResponse.class,
            xml("<r class=\"welroren.secpki.api.SecPKIResponse\"><statusCode>x</statusCode></r>")));
        assertThrows(InvalidClassException.class, () -> SerializationUtil.deserialize(SecPKIResponse.class,
            xml("<r class=\"welroren.secpki.bo.DocumentSig\"/>")));
    }

    @Test
    void soapRequestIsCompleteHttpPost() throws Exception
    {
        byte[] req = SerializationUtil.serializeSoap(new ReqSign(), "https://[::1]:8443/SOAP");
        String text = new String(req, StandardCharsets.UTF_8);
        int bodyStart = text.indexOf("\r\n\r\n") + 4;
        assertTrue(text.startsWith("POST /SOAP HTTP/1.1\r\nHost: [::1]:8443\r\n"), text);
        assertTrue(text.contains("\r\nContent-Length: " + (req.length - bodyStart) + "\r\n"), text);
        XmlElement request = xml(text.substring(bodyStart)).getChild("Body").getChild(null).getChild(null);
        assertEquals("welroren.secpki.bo.ReqSign", request.getClassName());
    }

    @Test
    void xmlParserFindsByLocalName() throws Exception
    {
        assertNull(XmlParser.parse(new byte[0]));
        assertThrows(ParseException.class, () -> xml("<a><b></a>"));
        XmlElement env = xml("<s:Envelope xmlns:s=\"urn:x\"><s:Body> <t>x</t><u> 15 </u></s:Body></s:Envelope>");
        XmlElement body = env.getChild("Body");
        assertEquals("t", body.getChild(null).getLocalName());
        assertEquals("15", body.getChild("u").getText());
        assertNull(body.getChild("Fault"));
    }

    @Test
    void responseHeadersStopAtBlankLine() throws Exception
    {
        InputStream in = new ByteArrayInputStream(
            "HTTP/1.1 500 Internal Error\r\nContent-length: 4\r\nX: y\r\n\r\nbody".getBytes(StandardCharsets.ISO_8859_1));
        HttpResponseHeaders h = new HttpResponseHeaders(in);
        assertEquals(500, h.getStatusCode());
        assertEquals("Internal Error", h.getStatusText());
        assertEquals(4, h.getContentLength());
        assertEquals("body", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));

        assertEquals(-1, new HttpResponseHeaders(new ByteArrayInputStream("HTTP/1.0 200 OK\r\n\r\n".getBytes())).getContentLength());
        assertThrows(IOException.class, () -> new HttpResponseHeaders(new ByteArrayInputStream("SSH-2.0\r\n\r\n".getBytes())));
        assertThrows(IOException.class, () -> new HttpResponseHeaders(new ByteArrayInputStream("HTTP/1.1 200 OK\r\n".getBytes())));
    }
}
