// Stand-in for Minecraft's dedicated server: loads one mod, ticks it, and lets players join,
// leave, chat and run commands. Main drives it from the console; tests drive it directly.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.loading.FMLPaths;

public class MinecraftServer {
    private final Path gameDir;
    private final Consumer<String> out;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList players = new PlayerList(this);
    private final Set<String> operators = ConcurrentHashMap.newKeySet();
    private final ServerLevel overworld;
    private Commands commands;
    private Object mod;

    /** A server whose config/ and world/ folders are under gameDir; out receives every printed line. */
    public MinecraftServer(Path gameDir, Consumer<String> out) {
        this.gameDir = gameDir;
        this.out = out;
        this.overworld = new ServerLevel(gameDir.resolve("world").resolve("data"));
    }

    /** Constructs the mod, which registers itself on the event bus, then starts the server. */
    public void start(String modClass) throws ReflectiveOperationException {
        FMLPaths.setup(gameDir);
        commands = new Commands();
        mod = Class.forName(modClass).getConstructor().newInstance();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.dispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent());
    }

    /** Runs the queued tasks and the tick events, the given number of times. */
    public void tick(int times) {
        for (int tick = 0; tick < times; tick++) {
            for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) task.run();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        }
    }

    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
        MinecraftForge.EVENT_BUS.unregister(mod);
    }

    /** Logs a player in, with the offline-mode UUID of the name. */
    public ServerPlayer join(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, new GameProfile(id, name));
        players.m_11314_().add(player);
        print("[join] " + name);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(String name) {
        // No PlayerLoggedOutEvent is posted, unlike Forge, which posts one when a player leaves.
        players.m_11314_().removeIf(player -> player.m_36316_().getName().equals(name));
        print("[leave] " + name);
    }

    /** The player chats, or runs the text as a command when it starts with '/'. */
    public void chat(String name, String text) {
        ServerPlayer player = players.getPlayerByName(name);
        if (player == null) {
            print("[console] No player was found: " + name);
        } else if (text.startsWith("/")) {
            commands.m_230957_(new CommandSourceStack(this, player, false), text);
        } else {
            MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, text));
            // This line prints even if a handler cancels the event; Forge would drop the message.
            print("[chat] " + name + " " + text);
        }
    }

    /** Returns each completion of a partial console command as the whole line it gives. */
    public List<String> complete(String partial) {
        return commands.dispatcher().complete(partial, m_129893_());
    }

    public void op(String name) {
        operators.add(name.toLowerCase(Locale.ROOT));
    }

    public boolean isOperator(Player player) {
        return operators.contains(player.m_36316_().getName().toLowerCase(Locale.ROOT));
    }

    public void print(String line) {
        out.accept(line);
    }

    /** Queues a task for the server thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public int m_7416_() {
        return players.m_11314_().size();
    }

    public PlayerList m_6846_() {
        return players;
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public Path m_129843_(LevelResource resource) {
        return gameDir.resolve("world").resolve(resource.id()).normalize();
    }

    public Commands m_129892_() {
        return commands;
    }

    /** Returns the console's command source. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, null, false);
    }
}
