package welroren.secsignersigg;

import javax.swing.JDialog;

/** receives the events of the dialogs a factory creates. */
public interface DialogCallbacks
	{
	/** the user closed the dialog with OK (ok true) or Cancel (ok false). */
	void dialogClosed(JDialog dialog, boolean ok);
	}
