/*
 * Translates & colour codes in text into Bukkit chat colours.
 */
package bukkit.chronantivpn.hu.utils;

import org.bukkit.ChatColor;

public class ColorUtils {

    public String getColor(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
