package welroren.secsignersigg;

/**
 * String helpers
 */
public class StringUtils {

    /**
     * Expands <code>${name}</code> with the system property of that name and a leading <code>~</code> with the
     * user's home directory. Unknown names are left as they are.
     */
    public static String resolveFileName(String name) {
        if (null == name) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        int start;
        while ((start = name.indexOf("${", pos)) >= 0) {
            int end = name.indexOf('}', start);
            if (end < 0) {
                break;
            }
            String key = name.substring(start + 2, end);
            String value = System.getProperty(key);
            sb.append(name, pos, start).append(null == value ? name.substring(start, end + 1) : value);
            pos = end + 1;
        }
        String resolved = sb.append(name.substring(pos)).toString();
        if (resolved.equals("~") || resolved.startsWith("~/") || resolved.startsWith("~\\")) {
            resolved = System.getProperty("user.home") + resolved.substring(1);
        }
        return resolved;
    }

    public static String replace(String source, String from, String to) {
        return source.replace(from, to);
    }

    /**
     * Makes a text safe for a log line: control characters other than line breaks and tabs are dropped.
     */
    public static String sanitize(String text) {
        if (null == text) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isISOControl(c) || c == '\n' || c == '\r' || c == '\t') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String getLineSeparator() {
        return System.lineSeparator();
    }
}
