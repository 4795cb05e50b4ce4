package welroren.secsignersigg;

import java.awt.Dimension;

import javax.swing.ImageIcon;

/** creates the common elements of the dialogs. */
public class GuiFactory
	{
	private static final ImageLoader imageLoader = new ImageLoader();

	public static ImageLoader getImageLoader()
		{
		return imageLoader;
		}

	public static ImageButton createImageButton(String offImage, String onImage, String text, int width)
		{
		ImageButton button = new ImageButton(text);
		setButtonImages(offImage, onImage, button, text, width);
		return button;
		}

	public static void setButtonImages(String offImage, String onImage, ImageButton button, String text, int width)
		{
		ImageIcon off = imageLoader.getIcon(offImage);
		button.setIcon(off);
		button.setRolloverIcon(imageLoader.getIcon(onImage));
		button.setText(text);
		setButtonWidth(button, width);
		}

	public static void setButtonWidth(ImageButton button, int width)
		{
		Dimension size = new Dimension(width, null == button.getIcon() ? 21 : button.getIcon().getIconHeight());
		button.setSize(size);
		button.setPreferredSize(size);
		}
	}
