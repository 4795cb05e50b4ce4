package welroren.secsignersigg;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * loads images from the class path and keeps them.
 */
public class ImageLoader
	{
	private final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

	public synchronized ImageIcon getIcon(String path)
		{
		ImageIcon icon = icons.get(path);
		if (icon == null)
			{
			URL url = ImageLoader.class.getClassLoader().getResource(path);
			if (url == null)
				{
				Logger.logWarning("Image not found: " + path);
				return null;
				}
			icon = new ImageIcon(url);
			icons.put(path, icon);
			}
		return icon;
		}
	}
