/*
 * Checks the plugin's event listeners by firing events through the plugin manager and reading
 * whether each was cancelled. Protection comes from a running global grace, a player's personal
 * grace and flags; inside a claimed box the region's flag decides, and outside it the global flag
 * does. Players are placed by teleport, regions are claimed with the base class's tools-and-claim
 * helper, and config switches are changed with configure, which reloads the plugin. Death tests
 * tick the server one step at a time to pin down when bans and kicks happen.
 */
package com.yourname.graceplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.BanList;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ProtectionTest extends ServerTest {

    /**
     * Events are handled in the same call, so the cancelled state can be read right after firing.
     */
    private boolean cancelled(Event event) {
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    private boolean hit(Entity damager, Entity damaged) {
        return cancelled(new EntityDamageByEntityEvent(damager, damaged));
    }

    private Player playerAt(String name, Location location) {
        Player player = server.join(name);
        player.teleport(location);
        return player;
    }

    @Test
    void worldGraceStopsPvpFromHitsAndShots() {
        Player alex = server.join("Alex");
        Player sam = server.join("Sam");
        // Hits go through before grace; once grace runs, player hits are cancelled and the
        // attacker is told why.
        assertFalse(hit(alex, sam));
        console("grace start 60");
        assertTrue(hit(alex, sam));
        assertTrue(alex.getMessages().contains("\u00A7cPVP is disabled during grace period!"));
        // A projectile hit between players is blocked too, but a player hitting a non-player
        // living entity is not.
        assertTrue(hit(new Projectile(alex.getLocation(), sam), alex));
        assertFalse(hit(alex, new LivingEntity(alex.getLocation())));
    }

    @Test
    void pvpFlagTakesTheRegionBeforeTheGlobalFlag() {
        Player alex = op("Alex");
        claim(alex, "arena", at(10, 0, 10), at(20, 100, 20));
        console("grace flag pvp false");
        // Alex stands outside the arena in each hit, so the outcome follows where the victim
        // stands: the arena's own pvp flag, still true, allows the hit inside while the global
        // false blocks it outside.
        Player inside = playerAt("Sam", at(15, 64, 15));
        assertTrue(hit(alex, server.join("Kim")));
        assertTrue(alex.getMessages().contains("\u00A7cPVP is disabled!"));
        assertFalse(hit(alex, inside));
        console("grace flag pvp true");
        // With the flags swapped, the hit inside is blocked and the one outside goes through.
        console("grace setflag arena pvp false");
        assertTrue(hit(alex, inside));
        assertFalse(hit(alex, server.join("Lee")));
    }

    @Test
    void personalGraceProtectsEitherSide() throws Exception {
        Player alex = server.join("Alex");
        // Set after Alex joined, so only Sam gets a personal grace; hits are blocked in both
        // directions, and all damage to Sam is cancelled while damage to Alex is not.
        configure("grace-starts-from-join", true);
        Player sam = server.join("Sam");
        assertTrue(hit(alex, sam));
        assertTrue(hit(sam, alex));
        assertTrue(sam.getMessages().contains("\u00A7cPVP is disabled during personal grace period!"));
        assertTrue(cancelled(new EntityDamageEvent(sam)));
        assertFalse(cancelled(new EntityDamageEvent(alex)));
    }

    @Test
    void damageSwitchesAndFlags() throws Exception {
        Player alex = server.join("Alex");
        LivingEntity zombie = new LivingEntity(alex.getLocation());
        // no-damage-everything has no effect until grace starts; then all damage to the player is
        // cancelled, including a mob's hit.
        configure("no-damage-everything", true);
        assertFalse(cancelled(new EntityDamageEvent(alex)));
        console("grace start 60");
        assertTrue(cancelled(new EntityDamageEvent(alex)));
        assertTrue(hit(zombie, alex));
        console("grace stop");
        // With grace stopped, these cases run on global flags alone: plain damage to Alex is
        // cancelled, and Alex's hit on the mob passes until mob-damage is turned off.
        console("grace flag invincible-players false");
        assertTrue(cancelled(new EntityDamageEvent(alex)));
        assertFalse(hit(alex, zombie));
        console("grace flag mob-damage false");
        assertTrue(hit(alex, zombie));
        assertTrue(alex.getMessages().contains("\u00A7cMob damage is disabled here."));
    }

    @Test
    void areaFlagsFollowTheRegionElseTheGlobalFlag() throws Exception {
        Player alex = op("Alex");
        claim(alex, "spawn", at(-5, 0, -5), at(5, 100, 5));
        // Six flags are turned off in the spawn region only, and spawn is added to the blocked
        // command list.
        for (String flag : List.of("block-breaking", "block-placing", "item-drop", "item-pickup", "mob-spawning", "command-blocking")) {
            console("grace setflag spawn " + flag + " false");
        }
        configure("blocked-commands", List.of("spawn"));
        Location inside = at(1, 64, 1);
        Location outside = at(50, 64, 50);
        Player sam = playerAt("Sam", inside);
        Player kim = playerAt("Kim", outside);
        // Each action is cancelled inside the region but allowed outside, where the global flags
        // are still true.
        assertTrue(cancelled(new BlockBreakEvent(new Block(inside), alex)));
        assertFalse(cancelled(new BlockBreakEvent(new Block(outside), alex)));
        assertTrue(cancelled(new BlockPlaceEvent(new Block(inside), alex)));
        assertTrue(cancelled(new PlayerDropItemEvent(sam)));
        assertFalse(cancelled(new PlayerDropItemEvent(kim)));
        assertTrue(cancelled(new EntityPickupItemEvent(sam)));
        // Only natural spawns are stopped; a spawn with reason CUSTOM inside the region still
        // happens.
        assertTrue(cancelled(new CreatureSpawnEvent(new LivingEntity(inside), CreatureSpawnEvent.SpawnReason.NATURAL)));
        assertFalse(cancelled(new CreatureSpawnEvent(new LivingEntity(inside), CreatureSpawnEvent.SpawnReason.CUSTOM)));
        // The blocked command fails for Sam inside the region with a message, while /grace help,
        // which is not on the list, still runs.
        assertFalse(server.dispatchCommand(sam, "/spawn"));
        assertTrue(sam.getMessages().contains("\u00A7cYou cannot use that command here."));
        assertTrue(server.dispatchCommand(sam, "/grace help"));

        // Turning the global flags off reaches outside positions: breaking outside is cancelled
        // and Kim's /spawn is blocked.
        console("grace flag block-breaking false");
        console("grace flag command-blocking false");
        assertTrue(cancelled(new BlockBreakEvent(new Block(outside), alex)));
        assertFalse(server.dispatchCommand(kim, "/spawn"));
    }

    @Test
    void allowFlightIsSetOnJoinAndOnMovingToAnotherBlock() {
        Player alex = op("Alex");
        claim(alex, "nofly", at(10, 0, 10), at(20, 100, 20));
        console("grace setflag nofly allow-flight false");
        // Flight stays allowed until Alex moves into the nofly box; the move then turns off both
        // allow-flight and flying.
        assertTrue(alex.getAllowFlight());
        alex.setFlying(true);
        server.getPluginManager().callEvent(new PlayerMoveEvent(alex, alex.getLocation(), at(15, 64, 15)));
        assertFalse(alex.getAllowFlight());
        assertFalse(alex.isFlying());

        // A global allow-flight of false is applied when Sam joins, but a creative player keeps
        // flight when moving outside the box.
        console("grace flag allow-flight false");
        assertFalse(server.join("Sam").getAllowFlight());
        Player builder = server.join("Kim");
        builder.setGameMode(GameMode.CREATIVE);
        builder.setAllowFlight(true);
        server.getPluginManager().callEvent(new PlayerMoveEvent(builder, builder.getLocation(), at(5, 64, 5)));
        assertTrue(builder.getAllowFlight());
    }

    @Test
    void noHungerLossDuringGrace() throws Exception {
        Player alex = server.join("Alex");
        console("grace start 60");
        // Grace alone does not stop hunger; only with no-hunger-loss on are food changes
        // cancelled, and only while grace runs.
        assertFalse(cancelled(new FoodLevelChangeEvent(alex)));
        configure("no-hunger-loss", true);
        assertTrue(cancelled(new FoodLevelChangeEvent(alex)));
        console("grace stop");
        assertFalse(cancelled(new FoodLevelChangeEvent(alex)));
    }

    @Test
    void extraLifeKeepsItemsAndRespawnsOnceThenTheBanFollows() throws Exception {
        configure("extra-life-enabled", true);
        configure("deathban.ban-delay", 0);
        Player alex = server.join("Alex");
        Player sam = server.join("Sam");
        console("grace start 60");
        // A mutable list is passed because the plugin empties the drops.
        List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Material.WOODEN_PICKAXE)));
        PlayerDeathEvent death = new PlayerDeathEvent(alex, drops, 7, "Alex died");
        alex.setHealth(0);
        alex.setFoodLevel(3);
        server.getPluginManager().callEvent(death);
        // The extra life keeps inventory and level, drops no experience or items and hides the
        // death message.
        assertTrue(death.getKeepInventory());
        assertTrue(death.getKeepLevel());
        assertEquals(0, death.getDroppedExp());
        assertTrue(drops.isEmpty());
        assertNull(death.getDeathMessage());
        // Health and food are restored to 20 one tick later, and the player and the others are
        // told the life was used.
        server.tick();
        assertEquals(20.0, alex.getHealth());
        assertEquals(20, alex.getFoodLevel());
        assertTrue(alex.getMessages().contains("\u00A76You used your extra life! Be more careful next time!"));
        assertTrue(sam.getMessages().contains("\u00A7eAlex used their extra life during the grace period!"));

        // With the life used up, the next death leads to a ban on the next tick, since ban-delay
        // is 0.
        server.getPluginManager().callEvent(new PlayerDeathEvent(alex, new ArrayList<>(), 0, "Alex died"));
        server.tick();
        assertNotNull(server.getBanList(BanList.Type.NAME).getBanEntry("Alex"));
    }

    @Test
    void deathDuringGraceBansThenKicks() throws Exception {
        configure("deathban.ban-delay", 1);
        configure("deathban.ban-ip", true);
        configure("deathban.ban-time", 60);
        Player alex = server.join("Alex");
        Player sam = server.join("Sam");
        // Sam dies before grace starts, so no ban follows.
        server.getPluginManager().callEvent(new PlayerDeathEvent(sam, new ArrayList<>(), 0, "Sam died"));
        console("grace start 60");
        server.getPluginManager().callEvent(new PlayerDeathEvent(alex, new ArrayList<>(), 0, "Alex died"));
        // ban-delay 1 is 1 s, or 20 ticks: after 19 ticks there is no ban yet, and the 20th adds
        // it.
        for (int i = 0; i < 19; i++) {
            server.tick();
        }
        assertNull(server.getBanList(BanList.Type.NAME).getBanEntry("Alex"));
        server.tick();
        BanList.Entry ban = server.getBanList(BanList.Type.NAME).getBanEntry("Alex");
        assertEquals("You have been eliminated!", ban.reason());
        // ban-time 60 gives an expiry within 60 s of now; the 55 s floor leaves room for test run
        // time.
        long expiresIn = ban.expiration().getTime() - System.currentTimeMillis();
        assertTrue(expiresIn > 55000 && expiresIn <= 60000);
        // ban-ip also bans the player's address with the same expiry.
        assertEquals(ban.expiration(), server.getBanList(BanList.Type.IP).getBanEntry("127.0.0.1").expiration());
        assertNull(server.getBanList(BanList.Type.NAME).getBanEntry("Sam"));
        assertEquals(GameMode.SPECTATOR, alex.getGameMode());
        assertTrue(sam.getMessages().contains("\u00A7cAlex was deathbanned: You have been eliminated!"));
        // The player stays online in spectator mode for 100 more ticks and is kicked on the 100th.
        for (int i = 0; i < 99; i++) {
            server.tick();
        }
        assertTrue(alex.isOnline());
        server.tick();
        assertFalse(alex.isOnline());

        // With spectator-after-death off, the kick comes with the ban after 20 ticks and the game
        // mode stays SURVIVAL.
        configure("deathban.spectator-after-death", false);
        server.getPluginManager().callEvent(new PlayerDeathEvent(sam, new ArrayList<>(), 0, "Sam died"));
        for (int i = 0; i < 20; i++) {
            server.tick();
        }
        assertFalse(sam.isOnline());
        assertEquals(GameMode.SURVIVAL, sam.getGameMode());
    }
}
