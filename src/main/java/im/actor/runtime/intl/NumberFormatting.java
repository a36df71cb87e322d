package im.actor.runtime.intl;

public class NumberFormatting {

    /**
     * Writes the ASCII digits of the text in the digits of the language ("fa" Persian, "ar"
     * Arabic-Indic); other languages keep them. A null text gives "".
     */
    public static String toLocale(String text, String language) {
        if (text == null) {
            return "";
        }
        char zero = "fa".equals(language) ? '\u06F0' : "ar".equals(language) ? '\u0660' : '0';
        StringBuilder res = new StringBuilder(text);
        for (int i = 0; i < res.length(); i++) {
            char c = res.charAt(i);
            if (c >= '0' && c <= '9') {
                res.setCharAt(i, (char) (zero + c - '0'));
            }
        }
        return res.toString();
    }
}
