// Stand-in for the SecPKI-API library's answer to a sign request (welroren.secpki.bo.RespSign): the signed
// documents and the signer's certificate (DER).
package welroren.secpki.bo;

import welroren.secpki.api.SecPKIResponse;

public class RespSign extends SecPKIResponse
{
    private static final long serialVersionUID = 1L;

    private DocumentSig[] documentSig;
    private byte[] signerCertificate;

    public RespSign() {}

    public RespSign(DocumentSig[] documentSig, byte[] signerCertificate)
    {
        super(0, "OK");
        this.documentSig = documentSig;
        this.signerCertificate = signerCertificate;
    }

    public DocumentSig[] getDocumentSig() { return documentSig; }

    public byte[] getSignerCertificate() { return signerCertificate; }
}
