/*
 * Runs configured reward commands for a winner in list order, replacing {player} and {uuid} in
 * each. Null or blank entries are skipped and one leading slash is dropped. Each command is
 * dispatched via m_129892_ with the source from m_129893_().m_81324_().
 */
package com.caltedex.chatgames.reward;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class RewardService {
    private RewardService() {}

    public static void runCommands(MinecraftServer server, ServerPlayer winner, List<String> commands) {
        String playerName = winner.m_36316_().getName();
        String uuid = winner.m_20148_().toString();
        for (String configured : commands) {
            if (configured == null || configured.isBlank()) continue;
            // Trimming after substitution lets an entry like "  /give {player} x" lose its spaces
            // first, so the slash check below still sees and removes the slash.
            String command = configured.replace("{player}", playerName).replace("{uuid}", uuid).trim();
            if (command.startsWith("/")) command = command.substring(1);
            server.m_129892_().m_230957_(server.m_129893_().m_81324_(), command);
        }
    }
}
