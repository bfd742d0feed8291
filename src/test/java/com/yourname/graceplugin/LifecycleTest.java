/*
 * Covers what the plugin does across server starts. restart stops the server and builds a new one
 * on the same folder, so anything that carries over is read back from the plugin's files there.
 * The tests check the enable log and files, how a saved global grace resumes or is cleared,
 * auto-start, the per-second countdown and its end, and the saving of personal grace and
 * extra-life data.
 */
package com.yourname.graceplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Sound;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {

    @Test
    void enableWritesItsFilesRegistersGraceAndLogs() throws Exception {
        List<String> logged = new ArrayList<>();
        // Catches messages sent to the logger named GracePlugin; it is added before restart so the
        // enable line is caught.
        Logger.getLogger("GracePlugin").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        restart();
        assertTrue(logged.contains("GracePlugin has been enabled!"));
        assertTrue(new File(dir, "plugins/GracePlugin/config.yml").exists());
        assertTrue(yml("grace.yml").contains("regions"));
        assertTrue(console("grace").contains("/grace start [duration]"));
    }

    @Test
    void runningGraceResumesAfterRestartAndExpiredOneIsCleared() throws Exception {
        console("grace start 2");
        // A grace started 2 s before the restart still runs afterwards, and 1.5 s (30 ticks) more
        // ends it and clears grace-active.
        restart();
        assertTrue(console("grace status").contains("Status: \u00A7fACTIVE"));
        seconds(1.5);
        assertTrue(console("grace status").contains("INACTIVE"));
        assertFalse(yml("config.yml").getBoolean("grace-active"));

        console("grace start 1");
        // The server is not ticked during this sleep, so the 1 s grace ends only on the clock; the
        // new server finds the end time in the past, reports INACTIVE and writes grace-end-time as
        // 0.
        Thread.sleep(1100);
        restart();
        assertTrue(console("grace status").contains("INACTIVE"));
        assertEquals(0, yml("config.yml").getLong("grace-end-time"));
    }

    @Test
    void autoStartStartsGraceInEachGraceWorld() throws Exception {
        // With auto-start on, the restart starts a 90 s grace, announced as 1 minute and 30
        // seconds.
        configure("auto-start", true);
        configure("auto-start-duration-seconds", 90);
        restart();
        assertTrue(server.getConsoleSender().getMessages().contains("\u00A7aGrace period started for 1 minute(s) and 30 second(s)!"));
        assertTrue(yml("config.yml").getBoolean("grace-active"));
    }

    @Test
    void countdownFollowsTimeLeftThenEndsGrace() throws Exception {
        Player player = server.join("Alex");
        console("grace start 2");
        BossBar bar = server.getBossBars().get(0);
        assertEquals(List.of(player), bar.getPlayers());
        // After two ticks the bar reads 1 second left; its progress is left over total, 1 / 2 =
        // 0.5, and the same count is sent in chat.
        seconds(0.1);
        assertEquals("\u00A7cGrace Period Ends In: 1 second(s)", bar.getTitle());
        assertEquals(0.5, bar.getProgress());
        assertTrue(player.getMessages().contains("\u00A7cGrace ends in 1 second(s)!"));
        // When grace ends the player gets a title, two chat lines and exactly one growl, the bar
        // is emptied and grace-active is saved as false.
        seconds(1.1);
        assertTrue(player.getTitles().contains("\u00A74Grace Period Ended!\n\u00A7ePVP is now enabled!"));
        assertTrue(player.getMessages().contains("\u00A7cGRACE IS OVER! PVP IS ENABLED!"));
        assertTrue(player.getMessages().contains("\u00A7cGrace period has ended! PVP is now enabled."));
        assertEquals(List.of(Sound.ENTITY_ENDER_DRAGON_GROWL), player.getSounds());
        assertTrue(bar.getPlayers().isEmpty());
        assertFalse(yml("config.yml").getBoolean("grace-active"));
    }

    @Test
    void personalGraceStartsOnJoinAndEnds() throws Exception {
        // A 1 s personal grace starts on the first join and its end is announced after 1.1 s.
        configure("per-player-grace-enabled", true);
        configure("per-player-grace-duration", 1);
        Player player = server.join("Alex");
        assertTrue(player.getMessages().contains("\u00A76Personal grace period started! Time: 1 second(s)"));
        seconds(1.1);
        assertTrue(player.getTitles().get(0).startsWith("\u00A7cPersonal Grace Ended!"));
        assertTrue(player.getMessages().contains("\u00A7cYOUR PERSONAL GRACE HAS ENDED! PVP IS NOW ENABLED FOR YOU!"));
        console("grace reload");
        // A player whose personal grace is over gets nothing new on rejoining, whether after a
        // reload or after a restart.
        server.quit(player);
        assertTrue(server.join("Alex").getMessages().isEmpty());
        restart();
        assertTrue(server.join("Alex").getMessages().isEmpty());
    }

    @Test
    void personalGraceAndExtraLifeAreKeptAcrossRestart() throws Exception {
        configure("per-player-grace-enabled", true);
        configure("extra-life-enabled", true);
        Player player = server.join("Alex");
        restart();
        String id = player.getUniqueId().toString();
        // By the time of the restart, config.yml holds a future personal-grace end time and an
        // extra-life entry, both keyed by the player's UUID.
        assertTrue(yml("config.yml").getLong("player-grace-data." + id) > System.currentTimeMillis());
        assertTrue(yml("config.yml").contains("extra-life-data." + id));
        Player again = server.join("Alex");
        // Rejoining gives a single message that grace is still active instead of starting a new
        // one.
        assertEquals(1, again.getMessages().size());
        assertTrue(again.getMessages().get(0).startsWith("\u00A76Personal grace period is active!"));
    }

    @Test
    void bossBarFollowsJoiningAndLeavingPlayers() {
        // Players who join during grace are added to the bar and removed when they quit.
        console("grace start 60");
        Player player = server.join("Alex");
        BossBar bar = server.getBossBars().get(0);
        assertEquals(List.of(player), bar.getPlayers());
        server.quit(player);
        assertTrue(bar.getPlayers().isEmpty());
    }
}
