package welroren.secsignersigg;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * a page of a wizard. The wizard calls loadData once, onShow when the page is shown and onStart when the user
 * presses the next button; the navigation buttons lie on the page.
 */
public class WizardPanel extends JPanel
	{
	private Object controller;
	protected Font labelFont;
	protected Font textFont;
	protected Color labelColor;
	protected ImageButton leftNavButton = new ImageButton("<");
	protected ImageButton rightNavButton = new ImageButton(Messages.getMessage(91000032));
	protected ImageButton cancelButton = new ImageButton("X");

	public WizardPanel()
		{
		rightNavButton.addActionListener(e -> onStart());
		cancelButton.addActionListener(e -> getParentWindow().dispose());
		}

	public void setController(Object controller)
		{
		this.controller = controller;
		}

	public Object getController()
		{
		return controller;
		}

	/** takes fonts and colours from the configuration and places the navigation buttons */
	public void loadData()
		{
		SecSignerConfig config = ((SigningContext) controller).getSession().getConfig();
		labelFont = new Font(config.getFontName(), Font.BOLD, config.getFontSize());
		textFont = new Font(config.getFontName(), Font.PLAIN, config.getFontSize());
		labelColor = config.getLabelColor();
		leftNavButton.setBounds(360, 400, 50, 21);
		rightNavButton.setBounds(420, 400, 71, 21);
		cancelButton.setBounds(500, 400, 50, 21);
		add(leftNavButton);
		add(rightNavButton);
		add(cancelButton);
		}

	public void onShow()
		{
		}

	protected void onStart()
		{
		goNext();
		}

	/** this is the last page: going on closes the wizard */
	public void goNext()
		{
		getParentWindow().dispose();
		}

	public ImageButton getNextButton()
		{
		return rightNavButton;
		}

	public ImageButton getBackButton()
		{
		return leftNavButton;
		}

	public Window getParentWindow()
		{
		return SwingUtilities.getWindowAncestor(this);
		}

	public String getString(int id)
		{
		return Messages.getMessage(id);
		}

	public String formatString(int id, String argument)
		{
		return Messages.getMessage(id, argument);
		}

	public void requestFocusOn(JComponent component)
		{
		SwingUtilities.invokeLater(() -> component.requestFocusInWindow());
		}
	}
