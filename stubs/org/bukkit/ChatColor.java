// Stand-in for Bukkit's ChatColor: the colours GracePlugin uses, as section-sign codes.
package org.bukkit;

public enum ChatColor {
    /**
     * Only six of Bukkit's colours; the real enum has more, plus formatting codes.
     */
    RED('c'), GREEN('a'), GOLD('6'), YELLOW('e'), WHITE('f'), GRAY('7');

    private static final String CODES = "0123456789abcdefklmnor";
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            char next = Character.toLowerCase(chars[i + 1]);
            if (chars[i] == altColorChar && CODES.indexOf(next) >= 0) {
                chars[i] = '\u00A7';
                chars[i + 1] = next;
            }
        }
        return new String(chars);
    }
}
