package com.caltedex.chatgames.permission;

import net.minecraft.commands.CommandSourceStack;

/**
 * Decides who may use a /chatgames branch.
 */
public final class PermissionChecker {
    private PermissionChecker() {}

    /**
     * Nothing registers the nodes with the host, so every node is granted at operator level 2:
     * operators and the console. The node names the branch; permissions.toml lists them.
     */
    public static boolean has(CommandSourceStack source, String node) {
        // The node is never read, so every branch shares this one level check.
        return source.m_6761_(2);
    }
}
