package welroren.secsignersigg;

import javax.swing.JTextArea;

/** a read-only text that wraps at word boundaries. */
public class TextPanel extends JTextArea
	{
	public TextPanel()
		{
		setEditable(false);
		setOpaque(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		}
	}
