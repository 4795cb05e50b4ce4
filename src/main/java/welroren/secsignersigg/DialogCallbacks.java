package welroren.secsignersigg;

/** receives the events of the dialogs a factory creates. */
public interface DialogCallbacks
	{
	}
