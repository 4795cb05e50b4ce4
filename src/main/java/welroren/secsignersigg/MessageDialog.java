package welroren.secsignersigg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** a modal dialog showing a message, with OK (and Cancel when it asks for confirmation). */
public class MessageDialog extends JDialog
	{
	public MessageDialog(Frame owner, String title, String message, String statusCode, DialogCallbacks callbacks)
		{
		this(owner, title, message, statusCode, callbacks, false);
		}

	public MessageDialog(JDialog owner, String title, String message, String statusCode, DialogCallbacks callbacks)
		{
		this(owner, title, message, statusCode, callbacks, false);
		}

	public MessageDialog(Frame owner, String title, String message, String statusCode, DialogCallbacks callbacks,
		boolean confirm)
		{
		super(owner, title, true);
		buildLayout(message, statusCode, confirm, callbacks);
		}

	public MessageDialog(JDialog owner, String title, String message, String statusCode, DialogCallbacks callbacks,
		boolean confirm)
		{
		super(owner, title, true);
		buildLayout(message, statusCode, confirm, callbacks);
		}

	private void buildLayout(String message, String statusCode, boolean confirm, DialogCallbacks callbacks)
		{
		TextPanel text = new TextPanel();
		text.setText(null == statusCode ? message : message + "\n(" + statusCode + ")");
		text.setColumns(40);
		text.setRows(Math.min(12, Math.max(3, text.getLineCount() + 1)));
		layout(this, new JScrollPane(text), confirm, callbacks);
		}

	/**
	 * puts the content above a row of OK (and Cancel) that both close the dialog and tell the callbacks (if any)
	 * which was chosen, and places it by its owner
	 */
	static void layout(JDialog dialog, JComponent content, boolean cancel, DialogCallbacks callbacks)
		{
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> close(dialog, callbacks, true));
		buttons.add(ok);
		if (cancel)
			{
			JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(e -> close(dialog, callbacks, false));
			buttons.add(cancelButton);
			}
		((JComponent) dialog.getContentPane()).setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
		dialog.getContentPane().add(content, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(ok);
		dialog.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		}

	private static void close(JDialog dialog, DialogCallbacks callbacks, boolean ok)
		{
		dialog.dispose();
		if (null != callbacks)
			callbacks.dialogClosed(dialog, ok);
		}
	}
