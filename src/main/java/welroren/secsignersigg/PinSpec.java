package welroren.secsignersigg;

/** describes the PIN a PIN dialog asks for. */
public class PinSpec
	{
	}
