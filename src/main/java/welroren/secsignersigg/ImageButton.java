package welroren.secsignersigg;

import javax.swing.JButton;

/** a button showing an image, another one while the mouse is over it. */
public class ImageButton extends JButton
	{
	public ImageButton(String text)
		{
		super(text);
		setHorizontalTextPosition(CENTER);
		setFocusPainted(false);
		}
	}
