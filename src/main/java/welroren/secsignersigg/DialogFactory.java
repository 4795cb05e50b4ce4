/*
 * Declares how the SecSigner code builds its dialogs: message and confirm dialogs with or without
 * a title, PIN entry dialogs with length limits and mode flags, server selection dialogs, and
 * progress dialogs given a step count or a current/total pair. Implementations receive through
 * setCallbacks the callbacks they pass to the dialogs they create.
 */
package welroren.secsignersigg;

import java.awt.Window;

import welroren.http.TCPHostPort;

/**
 * provides services for the creation of dialogs.
 */
public interface DialogFactory
	{
	// create a message dialog
	MessageDialog createDialog(Window parent, String title, String message);

	MessageDialog createDialog(Window parent, String message);

	MessageDialog createConfirmDialog(
	Window parent,
	String title,
	String message);

	MessageDialog createConfirmDialog(Window parent, String message);

	/**
	 * The PIN length limits are boxed Integer values, so a caller may pass null for either of
	 * them.
	 */
	PinDialog createPinDialog(
		Window parent,
		PinSpec spec,
		Integer minPinLength,
		Integer maxPinLength,
		String title,
		boolean confirmNeeded,
		boolean newPinNeeded,
		boolean testMode);

	ServerSelectDialog createServerDialog(
		Window parent,
		TCPHostPort primaryServer,
		String oldPin);

	void setCallbacks(DialogCallbacks callbacks);

	ProgressDialog createProgressDialog(
		Window parent,
		String title,
		int totalSteps,
		String statusMessage);

	ProgressDialog createProgressDialog(
		Window parent,
		String title,
		int current,
		int total,
		String statusMessage);
	}
