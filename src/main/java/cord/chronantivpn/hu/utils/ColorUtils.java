/*
 * Translates & colour codes in text into BungeeCord chat colours.
 */
package cord.chronantivpn.hu.utils;

import net.md_5.bungee.api.ChatColor;

public class ColorUtils {

    public String getColor(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
