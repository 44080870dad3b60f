// Stand-in for the Bukkit API, which no registry here serves: only what GarriTor calls (see README).
package org.bukkit;

public final class ChatColor {

    /** The characters that may follow the colour char: colours 0-f, formats k-o, reset r, hex x. */
    private static final String CODES = "0123456789abcdefklmnorx";

    private ChatColor() {}

    /** Turns altChar + a code character into the section sign + the code in lower case. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        char[] c = text.toCharArray();
        for (int i = 0; i < c.length - 1; i++) {
            if (c[i] == altChar && CODES.indexOf(Character.toLowerCase(c[i + 1])) >= 0) {
                c[i] = '\u00a7';
                c[i + 1] = Character.toLowerCase(c[i + 1]);
            }
        }
        return new String(c);
    }
}
