// Stand-in for Minecraft's client main: loads the mods, opens Mods -> configure for "sytenix" and takes typed edits.
package net.minecraft.client.main;

import com.terraformersmc.modmenu.ModMenu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

public final class Main {
    private static final String COMMANDS = "Commands: tab <n|name>, set <label> = <value>, save, show, quit";

    private Main() {
    }

    /** Args: optional {@code --world} to start inside a world (a client level exists). */
    public static void main(String[] args) throws IOException {
        boolean inWorld = false;
        for (String arg : args) {
            // Only --world is accepted here and any other argument throws, unlike Minecraft's
            // client main, which takes launch options such as --username and --gameDir.
            if (!arg.equals("--world")) throw new IllegalArgumentException("usage: client [--world]; unknown argument " + arg);
            inWorld = true;
        }
        FabricLoader.getInstance().invokeEntrypoints("main", ModInitializer.class, ModInitializer::onInitialize);
        FabricLoader.getInstance().invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
        if (inWorld) Minecraft.getInstance().level = new ClientLevel();

        ClothConfigScreen screen = (ClothConfigScreen) ModMenu.configure("sytenix", new Screen(Component.literal("Mods")));
        screen.render();
        System.out.println(COMMANDS);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.equals("quit")) break;
            if (!line.isEmpty()) run(screen, line);
        }
    }

    private static void run(ClothConfigScreen screen, String line) {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        try {
            switch (words[0]) {
                case "tab" -> screen.render(findTab(screen, rest));
                case "set" -> {
                    int eq = rest.indexOf('=');
                    if (eq < 0) throw new IllegalArgumentException("usage: set <label> = <value>");
                    String label = rest.substring(0, eq).trim();
                    ConfigCategory category = screen.categoryOf(label);
                    screen.entry(label).setFromText(rest.substring(eq + 1));
                    screen.render(category);
                }
                case "save" -> System.out.println(screen.save() ? "Saved." : "Not saved: " + screen.getSaveError().orElse(""));
                case "show" -> screen.render();
                default -> System.out.println("Unknown command '" + words[0] + "'. " + COMMANDS);
            }
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            System.out.println("Error: " + e.getMessage());
        }
    }

    /** A tab by its 1-based number or its name (any case). */
    private static ConfigCategory findTab(ClothConfigScreen screen, String tab) {
        if (tab.matches("\\d+")) {
            int n = Integer.parseInt(tab);
            if (n < 1 || n > screen.categories().size()) throw new IllegalArgumentException("No tab " + n);
            return screen.categories().get(n - 1);
        }
        return screen.category(tab);
    }
}
