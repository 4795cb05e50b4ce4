package welroren.secsignersigg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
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
		buildLayout(owner, message, statusCode, confirm);
		}

	public MessageDialog(JDialog owner, String title, String message, String statusCode, DialogCallbacks callbacks,
		boolean confirm)
		{
		super(owner, title, true);
		buildLayout(owner, message, statusCode, confirm);
		}

	private void buildLayout(Window owner, String message, String statusCode, boolean confirm)
		{
		TextPanel text = new TextPanel();
		text.setText(null == statusCode ? message : message + "\n(" + statusCode + ")");
		text.setColumns(40);
		text.setRows(Math.min(12, Math.max(3, text.getLineCount() + 1)));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> dispose());
		buttons.add(ok);
		if (confirm)
			{
			JButton cancel = new JButton("Cancel");
			cancel.addActionListener(e -> dispose());
			buttons.add(cancel);
			}
		getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		}
	}
