package welroren.secsignersigg;

/** data a signer signs on request; it keeps the content and the signed result. */
public class SignableObject
	{
	private final byte[] content;
	private byte[] signedContent;
	private boolean signRequested;

	public SignableObject(byte[] content)
		{
		this.content = content;
		}

	public byte[] getContent()
		{
		return content;
		}

	public void setSignRequested(boolean signRequested)
		{
		this.signRequested = signRequested;
		}

	public boolean isSignRequested()
		{
		return signRequested;
		}

	public void setSignedContent(byte[] signedContent)
		{
		this.signedContent = signedContent;
		}

	/** the signed content */
	public byte[] getEncoded()
		{
		return signedContent;
		}
	}
