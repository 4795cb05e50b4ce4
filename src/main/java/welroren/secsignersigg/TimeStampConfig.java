package welroren.secsignersigg;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Configuration of the timestamp client, the logging and the dialogs, read from a {@link ConfigSource}.
 * Boolean settings are written "on"/"off" (or "true"/"false").
 */
public class TimeStampConfig {

	private static final String DIALOG = "welroren.dialog.";
	private static final String TIMESTAMP = "welroren.timestamp.";

	private final ConfigSource source;

	public TimeStampConfig(ConfigSource source) {
		this.source = source;
		initConfig(source);
	}

	/**
	 * Called once by the constructor after the source has been stored; subclasses set up their own fields here.
	 */
	protected void initConfig(ConfigSource configSource) {
	}

	public ConfigSource getConfigSource() {
		return source;
	}

	public boolean getBooleanProperty(String key, boolean defaultValue) {
		return getBooleanPropertyFrom(source, key, defaultValue);
	}

	public boolean getBooleanPropertyFrom(ConfigSource from, String key, boolean defaultValue) {
		String value = from.getProperty(key);
		if (null != value) {
			value = value.trim();
			if (value.equalsIgnoreCase("on") || value.equalsIgnoreCase("true")) {
				return true;
			}
			if (value.equalsIgnoreCase("off") || value.equalsIgnoreCase("false")) {
				return false;
			}
			Logger.logWarning("The value '" + value + "' of " + key + " is neither on nor off, using the default.");
		}
		return defaultValue;
	}

	/**
	 * Checks that a configured file name can be used.
	 *
	 * @param purpose what the file is for, used in the message
	 * @throws IOException naming the reason if the file cannot be used
	 */
	public void checkFileName(String name, String purpose, boolean mustExist, boolean mustBeWritable) throws IOException {
		if (null == name || name.trim().length() == 0) {
			throw new IOException("No " + purpose + " file name is given.");
		}
		File file = new File(name);
		if (file.isDirectory()) {
			throw new IOException("The " + purpose + " file " + name + " is a directory.");
		}
		if (mustExist && !file.exists()) {
			throw new IOException("The " + purpose + " file " + name + " does not exist.");
		}
		if (mustBeWritable) {
			File parent = file.getAbsoluteFile().getParentFile();
			if (file.exists() ? !file.canWrite() : (null == parent || !parent.isDirectory() || !parent.canWrite())) {
				throw new IOException("The " + purpose + " file " + name + " is not writable.");
			}
		}
	}

	public String getLanguage() {
		return source.getProperty("welroren.language", Locale.getDefault().getLanguage());
	}

	/* security */
	public boolean isPinPadUsed() {
		return getBooleanProperty("welroren.secsigner.usepinpad", true);
	}
	public boolean isCyberjackIpcSupported() {
		return getBooleanProperty("welroren.secsigner.cyberjackipc", false);
	}
	public String getCyberjackIpcConfigPath() {
		return source.getProperty("welroren.secsigner.cyberjackipc.configpath");
	}
	public boolean isDirectMode() {
		return getBooleanProperty("welroren.secsigner.directmode", false);
	}

	/* logging */
	public int getMaxLogLevel(int defaultLevel) {
		return source.getIntProperty("log.level", defaultLevel);
	}
	public boolean isLogEnabled() {
		return getBooleanProperty("log.enabled", true);
	}
	public String getLogFileName() {
		return source.getProperty("log.filename", "log.txt");
	}
	/** @return the log directory, or null for the one the Logger is given */
	public String getLogDirectory() {
		return StringUtils.resolveFileName(source.getProperty("log.directory"));
	}
	public boolean isDailyLogRotation() {
		return getBooleanProperty("log.dailyrotation", false);
	}
	public boolean useFullDateInLogName() {
		return getBooleanProperty("log.fulldate", false);
	}
	public boolean isZipOldLogs() {
		return getBooleanProperty("log.zip", false);
	}

	/* timestamp server connection, times in milliseconds */
	/** @return true to connect to the timestamp server without the proxy settings */
	public boolean useDirectTimeStampConnection() {
		return getBooleanProperty(TIMESTAMP + "directconnection", false);
	}
	public int getTimeStampTimeout() {
		return source.getIntProperty(TIMESTAMP + "timeout", 30000);
	}
	public int getConnectTimeout() {
		return source.getIntProperty(TIMESTAMP + "connecttimeout", 10000);
	}
	public int getReadTimeout() {
		return source.getIntProperty(TIMESTAMP + "readtimeout", 30000);
	}

	/* dialog appearance: welroren.dialog.<name>[.color] */
	public Color getBackgroundColor() { return color("background", new Color(255, 255, 255)); }
	public Color getForegroundColor() { return color("foreground", new Color(0, 51, 153)); }
	public Color getBorderColor() { return color("border", new Color(153, 204, 255)); }
	public Color getFrameColor() { return color("frame", new Color(153, 204, 255)); }
	public Color getTitleColor() { return color("title", new Color(0, 51, 153)); }
	public Color getLinkColor() { return color("link", new Color(0, 0, 255)); }
	public Color getSelectionColor() { return color("selection", new Color(184, 207, 229)); }
	public Color getDisabledColor() { return color("disabled", new Color(128, 128, 128)); }
	public Color getErrorColor() { return color("error", new Color(255, 0, 0)); }
	public Color getHighlightColor() { return color("highlight", new Color(255, 255, 204)); }
	public Color getShadowColor() { return color("shadow", new Color(128, 128, 128)); }
	public Color getLabelColor() { return color("label", new Color(0, 0, 0)); }
	public Color getGridColor() { return color("grid", new Color(204, 204, 204)); }
	public Color getProgressColor() { return color("progress", new Color(0, 51, 153)); }
	public Color getInfoColor() { return color("info", new Color(0, 51, 153)); }
	public Color getSuccessColor() { return color("success", new Color(0, 128, 0)); }
	public Color getHintColor() { return color("hint", new Color(102, 102, 102)); }
	public Color getSeparatorColor() { return color("separator", new Color(153, 204, 255)); }
	public Color getIconColor() { return color("icon", new Color(0, 51, 153)); }
	public Color getCaptionColor() { return color("caption", new Color(0, 51, 153)); }
	public Color getValidColor() { return color("valid", new Color(0, 128, 0)); }
	public Color getInvalidColor() { return color("invalid", new Color(255, 0, 0)); }
	public Color getUndeterminedColor() { return color("undetermined", new Color(255, 153, 0)); }
	public Color getButtonBackgroundColor() { return color("button.background", new Color(0, 51, 153)); }
	public Color getButtonForegroundColor() { return color("button.foreground", new Color(255, 255, 255)); }
	public Color getHeaderBackgroundColor() { return color("header.background", new Color(0, 51, 153)); }
	public Color getHeaderForegroundColor() { return color("header.foreground", new Color(255, 255, 255)); }
	public Color getFooterBackgroundColor() { return color("footer.background", new Color(242, 248, 252)); }
	public Color getFooterForegroundColor() { return color("footer.foreground", new Color(0, 51, 153)); }
	public Color getLeftPanelBackgroundColor() { return color("leftpanel.background", new Color(242, 248, 252)); }
	public Color getLeftPanelForegroundColor() { return color("leftpanel.foreground", new Color(0, 51, 153)); }
	public Color getInputBackgroundColor() { return color("input.background", new Color(255, 255, 255)); }
	public Color getInputForegroundColor() { return color("input.foreground", new Color(0, 0, 0)); }
	public Color getTableBackgroundColor() { return color("table.background", new Color(255, 255, 255)); }
	public Color getTableForegroundColor() { return color("table.foreground", new Color(0, 0, 0)); }
	public Color getMenuBackgroundColor() { return color("menu.background", new Color(242, 248, 252)); }
	public Color getMenuForegroundColor() { return color("menu.foreground", new Color(0, 0, 0)); }
	public Color getTabBackgroundColor() { return color("tab.background", new Color(242, 248, 252)); }
	public Color getTabForegroundColor() { return color("tab.foreground", new Color(0, 51, 153)); }
	public Color getValidBackgroundColor() { return color("valid.background", new Color(220, 255, 220)); }
	public Color getInvalidBackgroundColor() { return color("invalid.background", new Color(255, 220, 220)); }
	public Color getUndeterminedBackgroundColor() { return color("undetermined.background", new Color(255, 240, 200)); }
	public Color getPanelColor(Color defaultColor) { return color("panel", defaultColor); }
	public Color getTextColor(Color defaultColor) { return color("text", defaultColor); }
	public Color getAccentColor(Color defaultColor) { return color("accent", defaultColor); }
	public Color getMarkColor(Color defaultColor) { return color("mark", defaultColor); }
	public Color getOutlineColor(Color defaultColor) { return color("outline", defaultColor); }
	public Color getFocusColor(Color defaultColor) { return color("focus", defaultColor); }
	public int getBorderWidth() { return source.getIntProperty(DIALOG + "borderwidth", 1); }
	public int getButtonHeight() { return source.getIntProperty(DIALOG + "buttonheight", 25); }
	public int getButtonWidth() { return source.getIntProperty(DIALOG + "buttonwidth", 120); }
	public int getColumnWidth() { return source.getIntProperty(DIALOG + "columnwidth", 150); }
	public int getDialogHeight() { return source.getIntProperty(DIALOG + "dialogheight", 600); }
	public int getDialogWidth() { return source.getIntProperty(DIALOG + "dialogwidth", 800); }
	public int getFontSize() { return source.getIntProperty(DIALOG + "fontsize", 12); }
	public int getFooterHeight() { return source.getIntProperty(DIALOG + "footerheight", 40); }
	public int getHeaderHeight() { return source.getIntProperty(DIALOG + "headerheight", 60); }
	public int getIconSize() { return source.getIntProperty(DIALOG + "iconsize", 16); }
	public int getLabelWidth() { return source.getIntProperty(DIALOG + "labelwidth", 120); }
	public int getLeftPanelHeight() { return source.getIntProperty(DIALOG + "leftpanelheight", 404); }
	public int getLeftPanelWidth() { return source.getIntProperty(DIALOG + "leftpanelwidth", 160); }
	public int getLineSpacing() { return source.getIntProperty(DIALOG + "linespacing", 2); }
	public int getLogoHeight() { return source.getIntProperty(DIALOG + "logoheight", 50); }
	public int getLogoWidth() { return source.getIntProperty(DIALOG + "logowidth", 150); }
	public int getMargin() { return source.getIntProperty(DIALOG + "margin", 10); }
	public int getMenuHeight() { return source.getIntProperty(DIALOG + "menuheight", 20); }
	public int getPadding() { return source.getIntProperty(DIALOG + "padding", 5); }
	public int getProgressHeight() { return source.getIntProperty(DIALOG + "progressheight", 16); }
	public int getRowHeight() { return source.getIntProperty(DIALOG + "rowheight", 20); }
	public int getSpacing() { return source.getIntProperty(DIALOG + "spacing", 5); }
	public int getStatusHeight() { return source.getIntProperty(DIALOG + "statusheight", 29); }
	public int getTabHeight() { return source.getIntProperty(DIALOG + "tabheight", 25); }
	public int getTableHeight() { return source.getIntProperty(DIALOG + "tableheight", 200); }
	public int getTableRowHeight() { return source.getIntProperty(DIALOG + "tablerowheight", 18); }
	public int getTableWidth() { return source.getIntProperty(DIALOG + "tablewidth", 500); }
	public int getTextFieldWidth() { return source.getIntProperty(DIALOG + "textfieldwidth", 200); }
	public int getTitleFontSize() { return source.getIntProperty(DIALOG + "titlefontsize", 16); }
	public int getFontStyle(int defaultValue) { return source.getIntProperty(DIALOG + "fontstyle", defaultValue); }
	public int getHorizontalGap(int defaultValue) { return source.getIntProperty(DIALOG + "hgap", defaultValue); }
	public int getVerticalGap(int defaultValue) { return source.getIntProperty(DIALOG + "vgap", defaultValue); }
	public boolean isBackgroundImageShown() { return getBooleanProperty(DIALOG + "showbackgroundimage", false); }
	public boolean isBoldFontUsed() { return getBooleanProperty(DIALOG + "boldfont", false); }
	public boolean isBorderShown() { return getBooleanProperty(DIALOG + "showborder", true); }
	public boolean isButtonBorderShown() { return getBooleanProperty(DIALOG + "showbuttonborder", false); }
	public boolean isDialogCentered() { return getBooleanProperty(DIALOG + "centered", true); }
	public boolean isDialogDecorated() { return getBooleanProperty(DIALOG + "decorated", true); }
	public boolean isFooterShown() { return getBooleanProperty(DIALOG + "showfooter", true); }
	public boolean isFrameResizable() { return getBooleanProperty(DIALOG + "resizable", true); }
	public boolean isHeaderShown() { return getBooleanProperty(DIALOG + "showheader", true); }
	public boolean isIconShown() { return getBooleanProperty(DIALOG + "showicon", true); }
	public boolean isLeftPanelShown() { return getBooleanProperty(DIALOG + "showleftpanel", true); }
	public boolean isLogoShown() { return getBooleanProperty(DIALOG + "showlogo", true); }
	public boolean isProgressShown() { return getBooleanProperty(DIALOG + "showprogress", true); }
	public boolean isSeparatorShown() { return getBooleanProperty(DIALOG + "showseparator", true); }
	public boolean isStatusPanelShown() { return getBooleanProperty(DIALOG + "showstatuspanel", true); }
	public boolean isTextAntialiased() { return getBooleanProperty(DIALOG + "antialiasing", true); }
	public boolean isTitleShown() { return getBooleanProperty(DIALOG + "showtitle", true); }
	public boolean isHelpShown(boolean defaultValue) { return getBooleanProperty(DIALOG + "showhelp", defaultValue); }
	public boolean isTooltipShown(boolean defaultValue) { return getBooleanProperty(DIALOG + "showtooltip", defaultValue); }
	public String getBackgroundImage() { return source.getProperty(DIALOG + "backgroundimage"); }
	public String getIconFile() { return source.getProperty(DIALOG + "iconfile"); }
	public String getStyleSheet() { return source.getProperty(DIALOG + "stylesheet"); }
	public String getFontName() { return source.getProperty(DIALOG + "fontname", "Dialog"); }
	public String getLogoFile(String defaultFile) { return source.getProperty(DIALOG + "logofile", defaultFile); }

	private Color color(String name, Color defaultColor) {
		return source.getColorProperty(DIALOG + name + ".color", defaultColor);
	}
}
