/*
 * Stand-in for the server's API: chat colour and format codes, written as the section sign and
 * one code character.
 */
package org.bukkit;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'),
    GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'),
    LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'),
    UNDERLINE('n'), ITALIC('o'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "" + COLOR_CHAR + code;
    }

    /**
     * Replaces altColorChar with the section sign wherever a known code, in either case, follows
     * it. Any other use of altColorChar is left as it is.
     */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] != altColorChar) continue;
            for (ChatColor color : values()) {
                if (color.code == Character.toLowerCase(chars[i + 1])) {
                    chars[i] = COLOR_CHAR;
                    chars[i + 1] = color.code;
                    break;
                }
            }
        }
        return new String(chars);
    }
}
