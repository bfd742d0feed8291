/*
 * Drives each /grace subcommand through the server's command dispatcher, from the console or from
 * joined players, and checks the replies, boss bars and the YAML files the plugin writes. Each
 * test gets a fresh server in its own temporary folder from the shared base class, so config.yml
 * and grace.yml start out as the plugin first writes them. Console replies come from the base
 * class's console helper, which returns only the lines that one command added. Player replies are
 * read from each player's recorded messages, often just the newest. Region tests go through claim,
 * which hands out the tools, right-clicks both corners and then claims.
 */
package com.yourname.graceplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTest {

    /**
     * Takes the newest message the player received, so callers must be sure at least one has
     * arrived.
     */
    private String last(Player player) {
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    @Test
    void helpListsOnlyWhatTheSenderMayUse() {
        // The console's help runs to 17 lines, but a guest's bare /grace gives only 4 messages, so
        // the help text is cut down to what the sender may use.
        assertEquals(17, console("grace help").split("\n").length);
        Player player = server.join("Guest");
        server.dispatchCommand(player, "grace");
        assertEquals(4, player.getMessages().size());
        assertTrue(player.getMessages().get(1).contains("/grace help"));
    }

    @Test
    void startBroadcastsShowsBossBarAndSaves() {
        Player player = op("Alex");
        // 90 seconds is shown as whole minutes and the rest: 90 / 60 = 1 minute, 90 % 60 = 30
        // seconds.
        server.dispatchCommand(player, "grace start 90");
        assertTrue(player.getMessages().contains("\u00A7aGrace period started for 1 minute(s) and 30 second(s)!"));
        assertEquals(List.of(player), server.getBossBars().get(0).getPlayers());
        // grace-end-time is saved as epoch milliseconds; checking for more than 89 s ahead leaves
        // a second of slack for the test's own run time.
        assertTrue(yml("config.yml").getLong("grace-end-time") > System.currentTimeMillis() + 89000);
    }

    @Test
    void startIsRefused() {
        Player guest = server.join("Guest");
        // The guest is refused before any duration is read; zero and a non-number get separate
        // errors, and none of the three sets grace-active.
        server.dispatchCommand(guest, "grace start");
        assertEquals("\u00A7cYou don't have permission to use this command!", last(guest));
        assertTrue(console("grace start 0").contains("Duration must be a positive number!"));
        assertTrue(console("grace start soon").contains("Invalid duration!"));
        assertFalse(yml("config.yml").getBoolean("grace-active"));
        // Bare start takes the configured default duration, and a second start while grace runs is
        // refused.
        console("grace start");
        assertTrue(console("grace start").contains("Grace period is already active!"));
    }

    @Test
    void stopEndsGraceForEveryone() {
        Player player = server.join("Alex");
        assertTrue(console("grace stop").contains("Grace period is not currently active!"));
        console("grace start");
        // Stop reaches every online player, not just the sender: a title, a chat line and exactly
        // one sound.
        assertTrue(console("grace stop").contains("Grace period has been stopped!"));
        assertTrue(player.getTitles().get(0).startsWith("\u00A7cGrace Stopped!"));
        assertEquals("\u00A7cGrace period has been stopped!", last(player));
        assertEquals(1, player.getSounds().size());
        assertTrue(console("grace status").contains("INACTIVE"));
    }

    @Test
    void pauseKeepsTimeLeftAndResumeCountsOn() throws Exception {
        // Pause is refused before any grace runs, and resume is refused until grace is paused.
        assertTrue(console("grace pause").contains("not currently active"));
        console("grace start 2");
        assertTrue(console("grace resume").contains("Grace period is not paused!"));
        assertTrue(console("grace pause").contains("Grace period paused successfully."));
        assertTrue(console("grace pause").contains("already paused"));
        // 2.2 s runs 44 ticks, more than the 2 s of grace, so the missing end broadcast shows that
        // a paused grace does not count down.
        seconds(2.2);
        assertFalse(server.getConsoleSender().getMessages().contains("\u00A7cGrace period has ended! PVP is now enabled."));
        assertTrue(console("grace resume").contains("Grace period resumed successfully."));
        // The kept time is just under 2 seconds, since a moment passed before the pause, so the
        // whole-second display reads 1.
        assertTrue(console("grace status").contains("Time Remaining: \u00A7f1 second(s)"));
        // After resuming, 1.1 s (22 ticks) is enough to end the remaining second, and the end
        // broadcast also reaches the console.
        seconds(1.1);
        assertTrue(server.getConsoleSender().getMessages().contains("\u00A7cGrace period has ended! PVP is now enabled."));
    }

    @Test
    void statusShowsStateAndEveryGlobalFlag() {
        String inactive = console("grace status");
        // Even with no grace running, status lists the global flags, with true in green.
        assertTrue(inactive.contains("Status: \u00A7fINACTIVE"));
        assertTrue(inactive.contains("\u00A7eitem-pickup: \u00A7atrue"));
        console("grace flag pvp false");
        // 120 s less the moment before the pause shows as 1 minute and 59 seconds; a paused grace
        // still reports ACTIVE, with a separate paused line.
        console("grace start 120");
        console("grace pause");
        String paused = console("grace status");
        assertTrue(paused.contains("Status: \u00A7fACTIVE"));
        assertTrue(paused.contains("Time Remaining: \u00A7f1 minute(s) and 59 second(s)"));
        assertTrue(paused.contains("Currently PAUSED"));
        assertTrue(paused.contains("\u00A7epvp: \u00A7cfalse"));
    }

    @Test
    void reloadReadsConfigAgain() throws Exception {
        // Each configure call rewrites config.yml and runs grace reload, which prints the reload
        // line; bare start then uses 42 s and the new template, with %time% filled in and &e
        // turned into a section-sign colour.
        configure("grace-duration-seconds", 42);
        configure("messages.grace-started", "&eGo for %time%");
        assertTrue(server.getConsoleSender().getMessages().contains("\u00A7aGrace plugin config reloaded!"));
        assertTrue(console("grace start").contains("\u00A7eGo for 42 second(s)"));
    }

    @Test
    void toolsSelectCornersWithARightClick() {
        // Tools are for players only; slot 0 gets the corner-1 pickaxe and slot 1 the selector
        // named for corner 2.
        assertTrue(console("grace tools").contains("Only players can use this command."));
        Player player = op("Alex");
        server.dispatchCommand(player, "grace tools");
        assertEquals(Material.WOODEN_PICKAXE, player.getInventory().getItem(0).getType());
        assertEquals("\u00A7aGrace Region Selector - Corner 2", player.getInventory().getItem(1).getItemMeta().getDisplayName());
        // A right-click on a block with the slot-0 tool records corner 1 and cancels the click, so
        // the block is not used as normal.
        PlayerInteractEvent click = rightClick(player, 0, at(1, 60, -2));
        assertTrue(click.isCancelled());
        assertEquals("\u00A7aSelected corner 1 at X:1 Y:60 Z:-2", last(player));
        rightClick(player, 1, at(5, 70, 3));
        assertEquals("\u00A7aSelected corner 2 at X:5 Y:70 Z:3", last(player));

        // Only right-clicks select; a left-click with the tool stays uncancelled, and so does a
        // guest's right-click without the tools.
        PlayerInteractEvent leftClick = new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK,
                player.getInventory().getItem(0), new org.bukkit.block.Block(at(0, 0, 0)));
        server.getPluginManager().callEvent(leftClick);
        assertFalse(leftClick.isCancelled());
        assertFalse(rightClick(server.join("Guest"), 0, at(0, 0, 0)).isCancelled());
    }

    @Test
    void claimSavesTheSelectedBox() {
        Player player = op("Alex");
        // Corners are given out of order, (5,70,-2) and (1,60,3); the file keeps the per-axis
        // minimum (1,60,-2) and maximum (5,70,3).
        claim(player, "spawn", at(5, 70, -2), at(1, 60, 3));
        assertEquals("world", yml("grace.yml").getString("regions.spawn.world"));
        assertEquals(1, yml("grace.yml").getInt("regions.spawn.min.x"));
        assertEquals(-2, yml("grace.yml").getInt("regions.spawn.min.z"));
        assertEquals(70, yml("grace.yml").getInt("regions.spawn.max.y"));
        assertEquals(3, yml("grace.yml").getInt("regions.spawn.max.z"));
        // A new region starts with every flag in FLAG_NAMES set to true.
        for (String flag : GracePlugin.FLAG_NAMES) {
            assertTrue(yml("grace.yml").getBoolean("regions.spawn.flags." + flag));
        }
        assertTrue(player.getMessages().contains("\u00A7aLocation: X:1 Y:60 Z:-2 to X:5 Y:70 Z:3"));
    }

    @Test
    void claimIsRefused() {
        Player player = op("Alex");
        // Claiming before both corners are picked is refused.
        server.dispatchCommand(player, "grace claim spawn");
        assertTrue(player.getMessages().contains("\u00A7cYou must select two corners first using the tools."));
        claim(player, "spawn", at(0, 0, 0), at(1, 1, 1));
        // A second claim of the same name is refused, and the file keeps the first box, whose
        // max.x is 1.
        claim(player, "spawn", at(0, 0, 0), at(2, 2, 2));
        assertEquals("\u00A7cA region with that name already exists!", last(player));
        assertEquals(1, yml("grace.yml").getInt("regions.spawn.max.x"));
        rightClick(player, 0, at(0, 0, 0));
        // The second corner is in a separate world named nether, so the claim of hell is refused
        // and never saved.
        rightClick(player, 1, new Location(new World("nether"), 0, 0, 0));
        server.dispatchCommand(player, "grace claim hell");
        assertEquals("\u00A7cBoth corners must be in the same world!", last(player));
        assertTrue(console("grace claim x").contains("Only players can claim regions."));
        assertFalse(yml("grace.yml").contains("regions.hell"));
    }

    @Test
    void listInfoAndDeleteRegions() {
        assertTrue(console("grace list").contains("No regions have been created yet."));
        // The region's own pvp flag is turned off so info can be seen showing it in red.
        claim(op("Alex"), "spawn", at(0, 0, 0), at(4, 5, 6));
        console("grace setflag spawn pvp false");
        assertTrue(console("grace list").contains("spawn\u00A77 (World: world)"));
        String info = console("grace info spawn");
        assertTrue(info.contains("World: \u00A7fworld"));
        assertTrue(info.contains("Max Corner: \u00A7fX:4 Y:5 Z:6"));
        assertTrue(info.contains("\u00A7epvp: \u00A7cfalse"));
        // info and delete give the same reply for an unknown region.
        assertTrue(console("grace info nowhere").contains("Region 'nowhere' does not exist!"));
        assertTrue(console("grace delete nowhere").contains("Region 'nowhere' does not exist!"));
        assertTrue(console("grace delete spawn").contains("has been deleted."));
        assertNull(yml("grace.yml").getConfigurationSection("regions.spawn"));
    }

    @Test
    void regionFlagsAreSetInBothForms() {
        claim(op("Alex"), "spawn", at(0, 0, 0), at(1, 1, 1));
        // Flag names are matched regardless of case, values accept False, and the short form
        // /grace <region> <flag> <value> works like setflag; the default of true in getBoolean
        // makes a missing key fail the check.
        console("grace setflag spawn PVP false");
        console("grace spawn item-drop False");
        assertFalse(yml("grace.yml").getBoolean("regions.spawn.flags.pvp", true));
        assertFalse(yml("grace.yml").getBoolean("regions.spawn.flags.item-drop", true));
        // Each bad input gets its own reply: unknown flag, unknown region, a value other than true
        // or false, and missing arguments.
        assertTrue(console("grace setflag spawn flying false").contains("Invalid flag name: flying"));
        assertTrue(console("grace setflag home pvp false").contains("Region 'home' does not exist!"));
        assertTrue(console("grace spawn pvp maybe").contains("Value must be 'true' or 'false'."));
        assertTrue(console("grace setflag spawn").contains("Usage: /grace setflag"));
    }

    @Test
    void globalFlagIsSetAndSaved() {
        // Global flags are saved under global-flags in grace.yml, not in config.yml.
        assertTrue(console("grace flag mob-spawning false").contains("set to \u00A7cfalse"));
        assertFalse(yml("grace.yml").getBoolean("global-flags.mob-spawning", true));
        assertTrue(console("grace flag pvp").contains("Usage: /grace flag <flagname> <true|false>"));
        assertTrue(console("grace flag flying true").contains("Invalid flag name!"));
        assertTrue(console("grace flag pvp no").contains("Value must be 'true' or 'false'."));
        Player guest = server.join("Guest");
        // The guest is refused and the saved pvp flag stays true.
        server.dispatchCommand(guest, "grace flag pvp false");
        assertEquals("\u00A7cYou don't have permission to use this command!", last(guest));
        assertTrue(yml("grace.yml").getBoolean("global-flags.pvp", true));
    }

    @Test
    void tabCompletionFollowsPermissionsRegionsAndFlags() {
        Player player = op("Alex");
        claim(player, "spawn", at(0, 0, 0), at(1, 1, 1));
        // Suggestions are filtered by the typed prefix and keep a fixed order; an op gets four
        // commands starting with s, while a guest gets only help.
        assertEquals(List.of("start", "stop", "status", "setflag"), server.tabComplete(player, "grace s"));
        assertEquals(List.of("help"), server.tabComplete(server.join("Guest"), "grace "));
        // The third word completes region names, the fourth flag names and the fifth true or
        // false; start offers only a placeholder for the duration.
        assertEquals(List.of("spawn"), server.tabComplete(player, "grace info sp"));
        assertEquals(List.of("item-drop", "item-pickup"), server.tabComplete(player, "grace setflag spawn item"));
        assertEquals(List.of("true"), server.tabComplete(player, "grace setflag spawn pvp t"));
        assertEquals(List.of("mob-damage", "mob-spawning"), server.tabComplete(player, "grace flag mob"));
        assertEquals(List.of("false"), server.tabComplete(player, "grace flag pvp f"));
        assertEquals(List.of("<duration_seconds>"), server.tabComplete(player, "grace start "));
    }
}
