// Stand-in for Minecraft's dedicated server program: a flat world with one real player, the
// commander (an operator, named by the first argument, "Commander" by default), running 20 ticks
// a second.
// Each console line runs as the commander's chat command; end of input stops the server.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class Main {
    private static final String END = "\0";

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer();
        ServerPlayer commander = new ServerPlayer(server, server.overworld(), args.length > 0 ? args[0] : "Commander");
        commander.setPos(0.5, Level.GROUND_Y, 0.5);
        server.getPlayerList().placeNewPlayer(commander);
        server.getPlayerList().op(commander);
        server.log("Done! Type /army help");

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();

        long next = System.currentTimeMillis();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals(END)) {
                    server.log("Stopping the server");
                    System.exit(0);
                }
                if (!line.isBlank()) {
                    server.log(commander.getName().getString() + " issued server command: " + line.trim());
                    server.getCommands().performPrefixedCommand(commander.createCommandSourceStack(), line.trim());
                }
            }
            server.tickServer();
            next += 50;
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }
}
