package welroren.secsignersigg;

import java.util.Vector;

/** keeps the callbacks of the dialog factories. */
public class DialogRegistry
	{
	private static final Vector<DialogCallbacks> callbacks = new Vector<DialogCallbacks>();

	public static void register(DialogCallbacks dialogCallbacks)
		{
		callbacks.add(dialogCallbacks);
		}
	}
