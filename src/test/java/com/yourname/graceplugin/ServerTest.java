package com.yourname.graceplugin;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with GracePlugin loaded from plugin.yml, in a folder of its own. */
abstract class ServerTest {
    /**
     * Each test gets a fresh folder, so files saved by one test never reach another.
     */
    @TempDir
    File dir;
    Server server;

    @BeforeEach
    void startServer() throws Exception {
        server = new Server(dir);
    }

    void restart() throws Exception {
        // The same folder is reused, so the saved config.yml and grace.yml are read again.
        server.stop();
        server = new Server(dir);
    }

    Player op(String name) {
        Player player = server.join(name);
        player.setOp(true);
        return player;
    }

    String console(String command) {
        // Returns only the console lines this command produced, joined with newlines.
        int before = server.getConsoleSender().getMessages().size();
        server.dispatchCommand(server.getConsoleSender(), command);
        return String.join("\n", server.getConsoleSender().getMessages().subList(before, server.getConsoleSender().getMessages().size()));
    }

    /** Runs the server's ticks at their real pace, 20 a second. */
    void seconds(double seconds) throws InterruptedException {
        // One tick per 50 ms sleep, so 1.5 seconds is 30 ticks.
        for (int i = 0; i < seconds * 20; i++) {
            Thread.sleep(50);
            server.tick();
        }
    }

    YamlConfiguration yml(String name) {
        return YamlConfiguration.loadConfiguration(new File(dir, "plugins/GracePlugin/" + name));
    }

    /** Changes config.yml as an admin would, then /grace reload. */
    void configure(String path, Object value) throws Exception {
        // Only the one key changes; the rest of the saved file is kept.
        YamlConfiguration config = yml("config.yml");
        config.set(path, value);
        config.save(new File(dir, "plugins/GracePlugin/config.yml"));
        console("grace reload");
    }

    Location at(int x, int y, int z) {
        // Every point is in the world named "world".
        return new Location(server.getWorld("world"), x, y, z);
    }

    PlayerInteractEvent rightClick(Player player, int slot, Location block) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK,
                player.getInventory().getItem(slot), new Block(block));
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** Claims a region from corner a to corner b as a player does: tools, two right-clicks, claim. */
    void claim(Player player, String name, Location a, Location b) {
        server.dispatchCommand(player, "grace tools");
        rightClick(player, 0, a);
        rightClick(player, 1, b);
        server.dispatchCommand(player, "grace claim " + name);
    }
}
