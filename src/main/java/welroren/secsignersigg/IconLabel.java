package welroren.secsignersigg;

import javax.swing.JLabel;

/** a label showing an image of the class path. */
public class IconLabel extends JLabel
	{
	private ImageLoader imageLoader = GuiFactory.getImageLoader();

	public void setImageLoader(ImageLoader imageLoader)
		{
		this.imageLoader = imageLoader;
		}

	public void setImage(String path)
		{
		setIcon(imageLoader.getIcon(path));
		}
	}
