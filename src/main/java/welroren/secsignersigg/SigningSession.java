package welroren.secsignersigg;

/** what a signing run works with: the configuration, the dialogs, the signers and the certificate check. */
public class SigningSession
	{
	private final SecSignerConfig config;
	private final DialogFactory dialogFactory;
	private final Signer[] signers;
	private final CertificateVerifier verificationHelper;

	public SigningSession(SecSignerConfig config, DialogFactory dialogFactory, Signer[] signers,
		CertificateVerifier verificationHelper)
		{
		this.config = config;
		this.dialogFactory = dialogFactory;
		this.signers = signers;
		this.verificationHelper = verificationHelper;
		}

	public SecSignerConfig getConfig()
		{
		return config;
		}

	public DialogFactory getDialogFactory()
		{
		return dialogFactory;
		}

	public Signer[] getSigners()
		{
		return signers;
		}

	public CertificateVerifier getVerificationHelper()
		{
		return verificationHelper;
		}

	/** the desktop program always works online */
	public boolean isOfflineModeAllowed()
		{
		return false;
		}
	}
