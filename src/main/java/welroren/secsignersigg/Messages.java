package welroren.secsignersigg;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts by numeric id, from the bundle welroren/secsignersigg/messages.properties.
 * Every text is a MessageFormat pattern (an apostrophe is written '').
 */
public class Messages {

    private static final String BUNDLE = "welroren.secsignersigg.messages";

    public static String getMessage(int id) {
        return getMessage(id, new String[0]);
    }

    public static String getMessage(int id, String argument) {
        return getMessage(id, new String[] { argument });
    }

    /**
     * @return the text with {0}, {1}, ... replaced by the arguments, or "[id]" for an unknown id
     */
    public static String getMessage(int id, String[] arguments) {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle(BUNDLE).getString(Integer.toString(id));
        } catch (MissingResourceException e) {
            Logger.logWarning("No message text for id " + id);
            return "[" + id + "]";
        }
        return MessageFormat.format(pattern, (Object[]) arguments);
    }
}
