package welroren.secsignersigg;

import java.awt.Insets;

import javax.swing.JButton;

/** a button showing an image, another one while the mouse is over it. */
public class ImageButton extends JButton
	{
	public ImageButton(String text)
		{
		super(text);
		setHorizontalTextPosition(CENTER);
		setFocusPainted(false);
		// the text lies on the image, which is as wide as the button
		setMargin(new Insets(0, 0, 0, 0));
		}
	}
