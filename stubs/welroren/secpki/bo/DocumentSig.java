// Stand-in for the SecPKI-API library's document entry of a sign request (welroren.secpki.bo.DocumentSig):
// the data to be signed and, in the answer, its signature.
package welroren.secpki.bo;

import java.io.Serializable;

public class DocumentSig implements Serializable
{
    private static final long serialVersionUID = 1L;

    private byte[] data;
    private byte[] signature;

    public DocumentSig() {}

    public DocumentSig(byte[] data) { this.data = data; }

    public byte[] getData() { return data; }

    public byte[] getSignature() { return signature; }

    public void setSignature(byte[] signature) { this.signature = signature; }
}
