package welroren.secsignersigg;

import java.awt.Color;
import java.util.Properties;

/**
 * The configuration properties behind a {@link TimeStampConfig}.
 */
public class ConfigSource {

    private final Properties properties;

    public ConfigSource(Properties properties) {
        this.properties = properties;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * @return the integer value, or the default if the property is unset or no integer
     */
    public int getIntProperty(String key, int defaultValue) {
        String value = getProperty(key);
        if (null == value) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Logger.logWarning("The value '" + value + "' of " + key + " is no number, using " + defaultValue + ".");
            return defaultValue;
        }
    }

    public Color getColorProperty(String key, Color defaultValue) {
        Color color = readColorProperty(key);
        return null == color ? defaultValue : color;
    }

    /**
     * Reads a colour written as <code>r,g,b</code> (each 0..255).
     *
     * @return the colour, or null if the property is unset or malformed
     */
    public Color readColorProperty(String key) {
        String value = getProperty(key);
        if (null == value) {
            return null;
        }
        String[] parts = value.split(",");
        try {
            if (parts.length == 3) {
                return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()));
            }
        } catch (IllegalArgumentException e) {
            // NumberFormatException or a component out of range: reported below
        }
        Logger.logWarning("The value '" + value + "' of " + key + " is no colour r,g,b.");
        return null;
    }

    public void putAllProperties(Properties additional) {
        properties.putAll(additional);
    }
}
