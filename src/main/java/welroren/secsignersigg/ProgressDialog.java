package welroren.secsignersigg;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/** a dialog showing the progress of a task in steps. */
public class ProgressDialog extends JDialog
	{
	public ProgressDialog(Window owner, String title, int totalSteps, String statusMessage)
		{
		this(owner, title, 0, totalSteps, statusMessage);
		}

	public ProgressDialog(Window owner, String title, int current, int total, String statusMessage)
		{
		super(owner, title);
		JProgressBar progressBar = new JProgressBar(0, total);
		progressBar.setValue(current);
		progressBar.setStringPainted(true);
		JLabel status = new JLabel(statusMessage);
		status.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().add(status, BorderLayout.NORTH);
		getContentPane().add(progressBar, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(320, 100);
		setLocationRelativeTo(owner);
		}
	}
