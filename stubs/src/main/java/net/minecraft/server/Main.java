// Stand-in for Minecraft's Main: the dedicated server; boots the mod, then runs console lines from stdin.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

public class Main {
    /**
     * Boots in the working directory, then reads stdin: "/command" runs as the console and prints
     * its feedback, "tick N" runs N server ticks; end of input stops the server.
     */
    public static void main(String[] args) throws IOException {
        Path runDir = Paths.get("").toAbsolutePath();
        ModLoader.boot(Dist.DEDICATED_SERVER, runDir);
        MinecraftServer server = ModLoader.startServer(runDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("/")) {
                CommandSourceStack console = server.m_129893_();
                server.runCommand(console, line.substring(1));
                for (Component message : console.getMessages()) {
                    System.out.println(message.getString());
                }
            } else if (line.startsWith("tick")) {
                String count = line.substring("tick".length()).trim();
                int ticks;
                try {
                    ticks = count.isEmpty() ? 1 : Integer.parseInt(count);
                } catch (NumberFormatException e) {
                    System.out.println("Usage: tick N");
                    continue;
                }
                // Ticks run only on "tick" input here; the real server ticks on its own clock, 20
                // times a second.
                for (int i = 0; i < ticks; i++) {
                    server.tickServer();
                }
            } else {
                System.out.println("Unknown input: " + line + " (use /command or tick N)");
            }
        }
        server.stop();
    }
}
