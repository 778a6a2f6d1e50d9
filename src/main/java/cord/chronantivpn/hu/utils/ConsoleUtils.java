package cord.chronantivpn.hu.utils;

import cord.chronantivpn.hu.Main;

import net.md_5.bungee.api.chat.TextComponent;

/**
 * Sends text to the proxy console, with & colour codes translated.
 */
public class ConsoleUtils {

    private final Main main;

    public ConsoleUtils(Main main) {
        this.main = main;
    }

    public void sendConsole(String text) {
        main.getProxy().getConsole().sendMessage(TextComponent.fromLegacyText(main.getColorUtils().getColor(text)));
    }
}
