// Stand-in for Minecraft's Player: a player's profile, inventory and messages.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;

public abstract class Player {
    private final MinecraftServer server;
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();

    protected Player(MinecraftServer server, GameProfile profile) {
        this.server = server;
        this.profile = profile;
    }

    public MinecraftServer m_20194_() {
        return server;
    }

    /** Shows the message to this player. */
    public void m_213846_(Component message) {
        server.print("[to " + profile.getName() + "] " + message.getString());
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public UUID m_20148_() {
        return profile.getId();
    }

    public Inventory m_150109_() {
        return inventory;
    }

    /** Returns the stack in hand, hotbar slot 0. */
    public ItemStack m_21205_() {
        // Always slot 0 here; Minecraft returns the selected hotbar slot.
        return inventory.m_8020_(0);
    }

    /** Drops the stack at the player's feet. */
    public void m_36176_(ItemStack stack, boolean trace) {
        server.print("[drop] " + profile.getName() + " " + stack);
    }
}
