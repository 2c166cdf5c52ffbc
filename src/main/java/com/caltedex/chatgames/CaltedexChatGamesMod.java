/*
 * Connects the chat games to the Forge server lifecycle. The mod instance owns one ConfigManager
 * and a GameManager built from it, and registers itself on the Forge event bus so each handler
 * below is called. Configuration loads while the server is starting, and the manager is notified
 * once the server has started. The same manager receives the commands, chat routed to the server
 * thread, a call each server tick, and a shutdown when the server stops. Logins separately deliver
 * any pending prize stored for the player.
 */
package com.caltedex.chatgames;

import com.mojang.logging.LogUtils;
import com.caltedex.chatgames.command.ChatGamesCommand;
import com.caltedex.chatgames.config.ConfigManager;
import com.caltedex.chatgames.game.GameManager;
import com.caltedex.chatgames.storage.PendingRewardData;

import java.io.IOException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(CaltedexChatGamesMod.MOD_ID)
public final class CaltedexChatGamesMod {
    public static final String MOD_ID = "runeveilchatgames";
    public static final Logger LOGGER = LogUtils.getLogger();

    private final ConfigManager configs = new ConfigManager();
    private final GameManager games = new GameManager(configs);

    public CaltedexChatGamesMod() {
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // A load failure is logged rather than rethrown, so the server still starts; the message
        // points to /chatgames reload as the way to recover.
        try {
            configs.load();
            LOGGER.info("Loaded CalteDex Chat Games configuration from {}", configs.directory());
        } catch (IOException exception) {
            LOGGER.error("CalteDex Chat Games is disabled until its configuration is fixed and /chatgames reload succeeds", exception);
        }
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        games.serverStarted();
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        ChatGamesCommand.register(event.getDispatcher(), games);
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        MinecraftServer server = player.m_20194_();
        String rawText = event.getRawText();
        if (server != null) {
            // The chat text is read now and handleChat is queued on the server's executor instead
            // of running inside the event handler; with no server the message is ignored.
            server.execute(() -> games.handleChat(player, rawText));
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the games advance once per server tick rather than
        // twice.
        if (event.phase == TickEvent.Phase.END) {
            games.tick(event.getServer());
        }
    }

    /**
     * HIGHEST priority runs delivery before lower-priority login handlers; the notice goes out
     * only when deliver reports true.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && PendingRewardData.get(player.m_20194_()).deliver(player)) {
            player.m_213846_(Component.m_237113_("Your pending CalteDex Chat Games prize was delivered."));
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        games.shutdown();
    }
}
