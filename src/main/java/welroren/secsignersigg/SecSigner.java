package welroren.secsignersigg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import welroren.pdf.PDFAnnotationDataItem;

/**
 * starts SecSigner. Arguments: a configuration properties file, then documents. A PDF gets a dialog to place its
 * signature annotation; the other documents (CMS signatures) are timestamped in the wizard.
 */
public class SecSigner
	{
	// size of the page view in the annotation dialog
	private static final int VIEW_WIDTH = 420;
	private static final int VIEW_HEIGHT = 594;

	public static void main(String[] args) throws Exception
		{
		if (args.length < 1)
			{
			System.err.println("Usage: SecSigner <configuration.properties> [document ...]");
			return;
			}
		File configFile = new File(args[0]).getAbsoluteFile();
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(configFile))
			{
			properties.load(in);
			}
		SecSignerConfig config = new SecSignerConfig(new ConfigSource(properties));
		new Logger(config, configFile.getParentFile(), 20);
		Signer[] signers = new Signer[0];
		if (config.isSoftwareKeyAllowed() && null != config.getSoftwareKey())
			signers = new Signer[] {new SoftwareKeySigner(new File(StringUtils.resolveFileName(config.getSoftwareKey())))};
		SigningSession session = new SigningSession(config, new SwingDialogFactory(), signers, createVerifier(config));

		List<SignatureRecord> records = new ArrayList<SignatureRecord>();
		for (int i = 1; i < args.length; i++)
			{
			File file = new File(args[i]);
			if (file.getName().toLowerCase().endsWith(".pdf"))
				SwingUtilities.invokeAndWait(() -> positionAnnotation(session, file));
			else
				records.add(new SignatureRecord(file, Files.readAllBytes(file.toPath())));
			}
		if (records.isEmpty())
			return;
		SigningContext context = new SigningContext(session, records.toArray(new SignatureRecord[0]));
		SwingUtilities.invokeLater(() -> context.showWizard(new SignatureTimestampPanel(config.getTimestampServerUrl(0),
			config.isTimestampServerSignRequest(0, false))));
		}

	/** trusts the configured certificate of timestamp server 0 */
	private static CertificateVerifier createVerifier(SecSignerConfig config)
		{
		return new CertificateVerifier(StringUtils.resolveFileName(config.getTimestampServerCertFileName(0)));
		}

	/** shows the page with the annotation box in a modal dialog; OK stores the page and position and logs them */
	private static void positionAnnotation(SigningSession session, File file)
		{
		SecSignerConfig config = session.getConfig();
		AnnotationPagePanel view;
		try
			{
			view = new AnnotationPagePanel(Files.readAllBytes(file.toPath()), VIEW_WIDTH, VIEW_HEIGHT,
				config.getPdfAnnotationWidth(), config.getPdfAnnotationHeight(), config.getPdfAnnotationPadding());
			}
		catch (Exception e)
			{
			Logger.logException(e);
			session.getDialogFactory().createDialog(null, file + ": " + e.getMessage()).setVisible(true);
			return;
			}
		JDialog dialog = new JDialog((Frame) null, config.getTitle() + " - " + file.getName(), true);
		JLabel pageLabel = new JLabel();
		Runnable showPage = () -> {
			pageLabel.setText((view.getCurrentPage() + 1) + " / " + view.getNumberOfPages());
			view.repaint();
		};
		JPanel buttons = new JPanel(new FlowLayout());
		addButton(buttons, "|<", () -> view.firstPage(), showPage);
		addButton(buttons, "<", () -> view.previousPage(), showPage);
		buttons.add(pageLabel);
		addButton(buttons, ">", () -> view.nextPage(), showPage);
		addButton(buttons, ">|", () -> view.lastPage(), showPage);
		addButton(buttons, "OK", () -> {
			PDFAnnotationDataItem item = new PDFAnnotationDataItem();
			item.setPdfSigPosition(view.encodePosition(view.getCurrentPage() + 1));
			int[] position = item.calcPdfSigPositionArrayFromSigPosition();
			Logger.logInfo("Annotation of " + file.getName() + ": position " + item.getPdfSigPosition() + " = page "
				+ item.getPdfPageNumber() + ", x " + position[1] + " %, y " + position[2] + " %");
			dialog.dispose();
		}, null);
		showPage.run();
		dialog.getContentPane().add(view, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
		}

	private static void addButton(JPanel panel, String text, Runnable action, Runnable after)
		{
		JButton button = new JButton(text);
		button.addActionListener(e -> {
			action.run();
			if (null != after)
				after.run();
		});
		panel.add(button);
		}
	}
