// Stand-in for Minecraft's Component: chat text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    /** Returns literal text. */
    static Component m_237113_(String text) {
        return () -> text;
    }
}
