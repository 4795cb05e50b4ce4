package welroren.secsignersigg;

import java.io.File;

/** a CMS signature of a document, read from its file. */
public class SignatureRecord
	{
	private final File file;
	private byte[] signature;

	public SignatureRecord(File file, byte[] signature)
		{
		this.file = file;
		this.signature = signature;
		}

	public File getFile()
		{
		return file;
		}

	public byte[] getSignature()
		{
		return signature;
		}

	public void setSignature(byte[] signature)
		{
		this.signature = signature;
		}
	}
