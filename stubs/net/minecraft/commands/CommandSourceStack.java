// Stand-in for Minecraft's CommandSourceStack: who runs a command, the console or a player.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final boolean silent;

    /** A source for the player, or for the console when player is null. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, boolean silent) {
        this.server = server;
        this.player = player;
        this.silent = silent;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    /** Sends command feedback. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored; Minecraft also tells other operators when it is true.
        tell(message.get());
    }

    /** Sends an error message. */
    public void m_81352_(Component message) {
        tell(message);
    }

    private void tell(Component message) {
        if (silent) return;
        if (player == null) server.print("[console] " + message.getString());
        else player.m_213846_(message);
    }

    /** Returns the player, or throws for the console. */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** Returns a copy whose feedback is dropped. */
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(server, player, true);
    }

    /** The console has level 4, an operator 4, any other player 0. */
    public boolean m_6761_(int level) {
        return (player == null || server.isOperator(player) ? 4 : 0) >= level;
    }
}
