/*
 * Builds the Swing dialogs declared by DialogFactory, choosing Frame or JDialog constructors by
 * the runtime type of the parent window. The callbacks set through setCallbacks are stored and
 * passed to each message, confirm, PIN and server dialog when it is constructed, so dialogs built
 * earlier keep the callbacks they got. Progress dialogs are built without callbacks.
 */
package welroren.secsignersigg;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

import welroren.http.TCPHostPort;

/** creates dialogs to be displayed on the desktop. */
public class SwingDialogFactory implements DialogFactory
	{

	/**
	 * Read at construction time of each dialog; null until setCallbacks is called.
	 */
	private DialogCallbacks callbacks = null;

	public MessageDialog createDialog(
		Window parent,
		String title,
		String message,
		String statusCode)
		{
		// Any parent that is neither a Frame nor a JDialog, including null, gets a new JFrame as
		// its owner.
		if (parent instanceof Frame)
			return new MessageDialog((Frame) parent, title, message, statusCode, callbacks);
		else if (parent instanceof JDialog)
			return new MessageDialog((JDialog) parent, title, message, statusCode, callbacks);
		// default
		return new MessageDialog(new JFrame(), title, message, statusCode, callbacks);
		}

	@Override
	public MessageDialog createDialog(Window parent, String title, String message)
		{
		// These overloads pass a null status code.
		return createDialog(parent, title, message, null);
		}

	@Override
	public MessageDialog createDialog(Window parent, String message)
		{
		// The title comes from the message catalogue.
		String title = Messages.getMessage(91000067);
		return createDialog(parent, title, message);
		}

	public MessageDialog createConfirmDialog(
		Window parent,
		String title,
		String message,
		String statusCode)
		{
		// A Frame parent uses the Frame constructor and any other parent is cast to JDialog; the
		// trailing true is the only difference from the dialogs made by createDialog.
		if (parent instanceof Frame)
			return new MessageDialog(
				(Frame) parent,
				title,
				message,
				statusCode,
				callbacks,
				true);
		return new MessageDialog(
			(JDialog) parent,
			title,
			message,
			statusCode,
			callbacks,
			true);
		}

	@Override
	public MessageDialog createConfirmDialog(Window parent, String title, String message)
		{
		return createConfirmDialog(parent, title, message, null);
		}

	@Override
	public MessageDialog createConfirmDialog(Window parent, String message)
		{
		String title = Messages.getMessage(91000067);
		// This overload uses the same catalogue title as the untitled createDialog and a null
		// status code.
		return createConfirmDialog(parent, title, message, null);
		}

	@Override
	public PinDialog createPinDialog(
		Window parent,
		PinSpec spec,
		Integer minPinLength,
		Integer maxPinLength,
		String title,
		boolean confirmNeeded,
		boolean newPinNeeded,
		boolean testMode)
		{
		// The parent frame needs to be displayable
		boolean isCreatedHere = false;
		// A parent that is not displayable is replaced by a new JFrame, and isCreatedHere tells
		// PinDialog the frame was made here. A null parent is not replaced and reaches the JDialog
		// constructor as null.
		if (null != parent && !parent.isDisplayable())
			{
			parent = new JFrame("PIN dlg parent frame");
			isCreatedHere = true;
			}

		if (parent instanceof Frame)
			return new PinDialog(
				(Frame) parent,
				isCreatedHere,
				spec,
				minPinLength,
				maxPinLength,
				title,
				confirmNeeded,
				newPinNeeded,
				testMode,
				callbacks);
		return new PinDialog(
			(JDialog) parent,
			isCreatedHere,
			spec,
			minPinLength,
			maxPinLength,
			title,
			confirmNeeded,
			newPinNeeded,
			testMode,
			callbacks);
		}

	@Override
	public ServerSelectDialog createServerDialog(
		Window parent,
		TCPHostPort primaryServer,
		String oldPin)
		{
		if (parent instanceof Frame)
			return new ServerSelectDialog(
				(Frame) parent,
				primaryServer,
				oldPin,
				callbacks);
		// Like the other factory methods, a parent that is not a Frame is cast to JDialog.
		return new ServerSelectDialog((JDialog) parent, primaryServer, oldPin, callbacks);
		}

	/**
	 * Set callbacks for this factory and register with DialogRegistry.
	 */
	@Override
	public void setCallbacks(DialogCallbacks callbacks)
		{
		this.callbacks = callbacks;
		// The same callbacks object is also handed to DialogRegistry, so a second call registers
		// the new callbacks too.
		DialogRegistry.register(this.callbacks);
		}

	@Override
	public ProgressDialog createProgressDialog(
		Window parent,
		String title,
		int totalSteps,
		String statusMessage)
		{
		// The step counts are passed through unchecked.
		return new ProgressDialog(parent, title, totalSteps, statusMessage);
		}

	@Override
	public ProgressDialog createProgressDialog(
		Window parent,
		String title,
		int current,
		int total,
		String statusMessage)
		{
		return new ProgressDialog(parent, title, current, total, statusMessage);
		}
	}
