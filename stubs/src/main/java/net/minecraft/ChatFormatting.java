// Stand-in for Minecraft's ChatFormatting: the text colours the mod styles messages with.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY('8'),
    GRAY('7'),
    AQUA('b'),
    RED('c'),
    LIGHT_PURPLE('d'),
    YELLOW('e');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    /** The legacy formatting code, e.g. "§c" for RED. */
    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
