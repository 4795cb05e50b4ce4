package welroren.secsignersigg;

import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/** a modal dialog asking for a PIN, twice when it must be confirmed or is new. */
public class PinDialog extends JDialog
	{
	private boolean ownerCreatedHere;

	public PinDialog(Frame owner, boolean ownerCreatedHere, PinSpec spec, Integer minPinLength, Integer maxPinLength,
		String title, boolean confirmNeeded, boolean newPinNeeded, boolean testMode, DialogCallbacks callbacks)
		{
		super(owner, title, true);
		this.ownerCreatedHere = ownerCreatedHere;
		buildLayout(confirmNeeded || newPinNeeded, callbacks);
		}

	public PinDialog(JDialog owner, boolean ownerCreatedHere, PinSpec spec, Integer minPinLength,
		Integer maxPinLength, String title, boolean confirmNeeded, boolean newPinNeeded, boolean testMode,
		DialogCallbacks callbacks)
		{
		super(owner, title, true);
		this.ownerCreatedHere = ownerCreatedHere;
		buildLayout(confirmNeeded || newPinNeeded, callbacks);
		}

	private void buildLayout(boolean twice, DialogCallbacks callbacks)
		{
		JPanel fields = new JPanel(new GridLayout(twice ? 2 : 1, 2, 6, 6));
		fields.add(new JLabel("PIN:"));
		fields.add(new JPasswordField(12));
		if (twice)
			{
			fields.add(new JLabel("PIN (repeat):"));
			fields.add(new JPasswordField(12));
			}
		MessageDialog.layout(this, fields, true, callbacks);
		}

	@Override
	public void dispose()
		{
		super.dispose();
		// the factory made a frame only to own this dialog
		if (ownerCreatedHere)
			{
			// disposing the owner disposes this dialog again
			ownerCreatedHere = false;
			getOwner().dispose();
			}
		}
	}
