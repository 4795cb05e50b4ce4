// Stand-in for the SecPKI-API library's sign request (welroren.secpki.bo.ReqSign): documents to be signed.
package welroren.secpki.bo;

import welroren.secpki.api.SecPKIRequest;

public class ReqSign extends SecPKIRequest
{
    private static final long serialVersionUID = 1L;

    private DocumentSig[] documentSig;

    public DocumentSig[] getDocumentSig() { return documentSig; }

    public void setDocumentSig(DocumentSig[] documentSig) { this.documentSig = documentSig; }

    /** A copy of this request without its documents. */
    public ReqSign cloneEveryThingButDocumentSigArray()
    {
        try
        {
            ReqSign copy = (ReqSign) clone();
            copy.documentSig = null;
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
