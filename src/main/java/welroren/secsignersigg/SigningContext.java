package welroren.secsignersigg;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import welroren.http.TCPHostPort;
import welroren.secpki.api.SecPkiApiOptions;
import welroren.secpki.bo.DocumentSig;
import welroren.secpki.bo.ReqSign;

/**
 * controls the wizard for the signatures of one run: hosts its page, saves the signatures and delivers them to
 * the SecPKI-API server(s) named by welroren.secsigner.secpkiserver (host:port, separated by commas).
 */
public class SigningContext
	{
	private final SigningSession session;
	private final SignatureRecord[] records;
	private WizardPanel page;

	public SigningContext(SigningSession session, SignatureRecord[] records)
		{
		this.session = session;
		this.records = records;
		}

	public SigningSession getSession()
		{
		return session;
		}

	/** the signatures are not forwarded to another program */
	public Object getForwardTarget()
		{
		return null;
		}

	public SignatureRecord[] getSignatureRecords()
		{
		return records;
		}

	/** shows the page in a wizard window: loadData once, then onShow; call on the event thread */
	public void showWizard(WizardPanel wizardPage)
		{
		page = wizardPage;
		page.setController(this);
		JFrame frame = new JFrame(session.getConfig().getTitle());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(page);
		page.loadData();
		page.setPreferredSize(page.getSize());
		frame.pack();
		frame.setResizable(session.getConfig().isFrameResizable());
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		page.onShow();
		}

	/** writes each signature to the file the user picks, proposing the input name plus the timestamp extension */
	public void saveSignatures(Window parent)
		{
		String extension = session.getConfig().getTimestampFileFilter();
		for (SignatureRecord record : records)
			{
			File input = record.getFile().getAbsoluteFile();
			JFileChooser chooser = new JFileChooser(input.getParentFile());
			chooser.setSelectedFile(new File(input.getPath() + extension));
			if (JFileChooser.APPROVE_OPTION != chooser.showSaveDialog(parent))
				continue;
			File file = chooser.getSelectedFile();
			try
				{
				Files.write(file.toPath(), record.getSignature());
				Logger.logInfo("Saved the signature of " + input + " to " + file);
				}
			catch (IOException e)
				{
				Logger.logException(e);
				session.getDialogFactory().createDialog(parent, Messages.getMessage(90000011) + e.getMessage())
					.setVisible(true);
				}
			}
		}

	/** delivers the signatures as one sign request to the SecPKI-API server, then closes the wizard */
	public void connect() throws Exception
		{
		ConfigSource source = session.getConfig().getConfigSource();
		String servers = source.getProperty("welroren.secsigner.secpkiserver");
		String[] names = servers.trim().split("\\s*,\\s*");
		TCPHostPort[] hosts = new TCPHostPort[names.length];
		for (int i = 0; i < names.length; i++)
			hosts[i] = new TCPHostPort(names[i], 443, true);
		SecPkiApiOptions options = new SecPkiApiOptions();
		options.setServers(hosts);

		// the servers' CA certificate (PEM or DER); without it the JDK's trusted certificates
		KeyStore trust = null;
		String caFile = source.getProperty("welroren.secsigner.secpkiserver.cacertfile");
		if (null != caFile)
			{
			trust = KeyStore.getInstance(KeyStore.getDefaultType());
			trust.load(null, null);
			try (InputStream in = new FileInputStream(StringUtils.resolveFileName(caFile)))
				{
				trust.setCertificateEntry("secpki", CertificateFactory.getInstance("X.509").generateCertificate(in));
				}
			}
		SecPkiApiClient client = new SecPkiApiClient(options, new SocketFactoryProvider(trust), new CertificateStore(), null);

		DocumentSig[] documents = new DocumentSig[records.length];
		for (int i = 0; i < records.length; i++)
			documents[i] = new DocumentSig(records[i].getSignature());
		ReqSign request = new ReqSign();
		request.setDocumentSig(documents);
		client.sendRequest(request);
		Logger.logInfo("Delivered " + records.length + " signature(s) to the SecPKI-API server.");
		SwingUtilities.invokeLater(page::goNext);
		}
	}
