package welroren.secsignersigg;

/** signs data with a key of the user. */
public interface Signer
	{
	/** true when the PIN is entered on the reader's PIN pad */
	boolean hasPinPad();

	/**
	 * signs each object whose signature is requested and sets its signed content; a null PIN means the PIN pad.
	 */
	void sign(SignableObject[] objects, String pin, Object certificate, Object attributes, Object listener)
		throws Exception;
	}
