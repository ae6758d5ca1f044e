// Stand-in for Minecraft's Component: chat text, literal or translated through the en_us language files.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text: translations resolved, arguments filled in, siblings appended. */
    String getString();

    /** copy: a mutable copy with the same contents, style and siblings. */
    MutableComponent m_6881_();

    /** literal */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    /** translatable with arguments for %s / %1$s */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
    }
}
