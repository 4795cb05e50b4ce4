package welroren.secsignersigg;

import java.awt.FlowLayout;
import java.awt.Frame;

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
		buildLayout(primaryServer, callbacks);
		}

	public ServerSelectDialog(JDialog owner, TCPHostPort primaryServer, String oldPin, DialogCallbacks callbacks)
		{
		super(owner, true);
		buildLayout(primaryServer, callbacks);
		}

	private void buildLayout(TCPHostPort primaryServer, DialogCallbacks callbacks)
		{
		JPanel server = new JPanel(new FlowLayout(FlowLayout.LEFT));
		server.add(new JLabel("Server:"));
		server.add(new JTextField(null == primaryServer ? "" : primaryServer.toString(), 24));
		MessageDialog.layout(this, server, true, callbacks);
		}
	}
