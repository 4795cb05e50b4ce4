package welroren.secsignersigg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welroren.http.TCPHostPort;

/** a modal dialog to choose the server, the primary one given. */
public class ServerSelectDialog extends JDialog
	{
	public ServerSelectDialog(Frame owner, TCPHostPort primaryServer, String oldPin, DialogCallbacks callbacks)
		{
		super(owner, true);
		buildLayout(owner, primaryServer);
		}

	public ServerSelectDialog(JDialog owner, TCPHostPort primaryServer, String oldPin, DialogCallbacks callbacks)
		{
		super(owner, true);
		buildLayout(owner, primaryServer);
		}

	private void buildLayout(Window owner, TCPHostPort primaryServer)
		{
		JPanel server = new JPanel(new FlowLayout(FlowLayout.LEFT));
		server.add(new JLabel("Server:"));
		server.add(new JTextField(null == primaryServer ? "" : primaryServer.toString(), 24));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> dispose());
		cancel.addActionListener(e -> dispose());
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(server, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
		}
	}
