// Stand-in for Minecraft's dedicated server launcher: runs the server with one mod in the working
// directory, 20 ticks a second, and reads console lines (see README.md).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Main {
    private static final Pattern CHAT = Pattern.compile("(\\w+): (.*)");

    private Main() {}

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of("").toAbsolutePath(), System.out::println);
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        thread.submit(() -> {
            server.start(args[0]);
            return null;
        }).get();
        thread.scheduleAtFixedRate(() -> {
            try {
                server.tick(1);
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            String raw = line;
            String text = line.trim();
            Matcher chat = CHAT.matcher(text);
            if (raw.startsWith("complete ")) {
                // The line is kept as typed, so a trailing space asks for the next argument.
                onServerThread(server, () -> server.complete(raw.substring(9)).forEach(server::print));
            } else if (text.startsWith("join ")) {
                onServerThread(server, () -> server.join(text.substring(5).trim()));
            } else if (text.startsWith("leave ")) {
                onServerThread(server, () -> server.leave(text.substring(6).trim()));
            } else if (chat.matches() && !chat.group(2).startsWith("/")) {
                // Chat arrives off the server thread, as on a real server.
                server.chat(chat.group(1), chat.group(2));
            } else if (chat.matches()) {
                onServerThread(server, () -> server.chat(chat.group(1), chat.group(2)));
            } else if (!text.isEmpty()) {
                onServerThread(server, () -> server.m_129892_().m_230957_(server.m_129893_(), text));
            }
        }
        thread.submit(server::stop).get();
        thread.shutdown();
    }

    /** Runs the task at the next tick and waits for it, so console lines take effect in order. */
    private static void onServerThread(MinecraftServer server, Runnable task) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        server.execute(() -> {
            try {
                task.run();
            } finally {
                done.countDown();
            }
        });
        done.await();
    }
}
