/*
 * Runs a timed grace period on a Minecraft server through the Bukkit API. While it lasts,
 * player-versus-player damage is suppressed, and optionally all damage and hunger too; a death
 * during it leads to a delayed ban unless a one-time extra life is spent. Grace is either one
 * server-wide countdown tied to configured worlds or a personal countdown per player started on
 * first join, and most checks pick the mode from the two per-player settings. Separately, named
 * flags resolved from cuboid regions in grace.yml or from global defaults decide pvp, block edits,
 * mob spawning and damage, flight, item transfer and blocked commands. State is loaded in a fixed
 * order on enable, written back to config.yml on changes and on disable, and repeating scheduler
 * tasks drive the countdowns and the boss bar.
 */
package com.yourname.graceplugin;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class GracePlugin extends JavaPlugin implements Listener {
    /**
     * True while the server-wide countdown runs; it pairs with graceEndTime and is persisted as
     * grace-active so a restart can resume the countdown.
     */
    private boolean graceActive = false;
    /**
     * Server-wide end instant in epoch milliseconds; 0 whenever no countdown is running.
     */
    private long graceEndTime = 0;
    /**
     * Length of the current server-wide countdown in seconds. Besides setting the end time, it is
     * the denominator for the boss bar's progress.
     */
    private long graceDurationSeconds = 300;
    private long autoStartDurationSeconds = 120;
    private BukkitRunnable graceTimer;
    /**
     * While set, the timer task skips its tick entirely, so neither the end check nor the boss bar
     * update runs.
     */
    private boolean gracePaused = false;
    private long gracePausedTime = 0;
    private FileConfiguration config;
    private FileConfiguration graceYml;
    private File graceYmlFile;
    private boolean perPlayerGraceEnabled = false;
    private long perPlayerGraceDuration = 300;
    /**
     * Personal end instants in epoch milliseconds, keyed by player id. A value of 0 marks a player
     * whose grace has expired; the key is kept so that a rejoin does not start a fresh personal
     * grace.
     */
    private final Map<UUID, Long> playerGraceEndTimes = new HashMap<>();
    private boolean noDamageEverything = false;
    private boolean graceStartsFromJoin = false;
    private boolean extraLifeEnabled = false;
    private boolean noHungerLoss = false;
    private String deathbanReason = "You have been eliminated!";
    /**
     * Seconds between a qualifying death and the ban being applied.
     */
    private int deathbanDelay = 60;
    private boolean spectatorAfterDeath = true;
    /**
     * Ban length in seconds; the default 2629800 seconds is about 30.4 days. A value of zero or
     * less gives a ban with no expiry.
     */
    private long deathbanTime = 2629800;
    private boolean deathbanIP = false;
    private boolean deathbanIgnorePermission = false;
    /**
     * Whether each player has spent their extra life; false means the player has joined and still
     * has it available.
     */
    private final Map<UUID, Boolean> playerUsedExtraLife = new HashMap<>();
    /**
     * Epoch milliseconds of the last throttled message sent to each player, read and written by
     * sendCooldownMessage.
     */
    private final Map<UUID, Long> lastMessageTime = new HashMap<>();
    /**
     * Effective global flag values keyed by lowercase flag name, consulted whenever no region
     * defines the flag.
     */
    private final Map<String, Boolean> globalFlags = new HashMap<>();
    /**
     * Per-player region selection. Index 0 holds the corner picked with the pickaxe tool and index
     * 1 the corner picked with the shovel tool; either may be null until it is clicked.
     */
    private final Map<UUID, Location[]> regionSelections = new HashMap<>();
    private String graceEndTitle;
    private String graceEndSubtitle;
    private String graceEndMessage;
    private String pvpDisabledMessage;
    private String noPermissionMessage;
    private String graceStartedMessage;
    private String configReloadedMessage;
    private String graceActiveAlreadyMessage;
    private String graceStoppedMessage;
    private BossBar bossBar;
    /**
     * Template items for the selector tools. onPlayerInteract compares held items against these,
     * so their type and display name together identify a tool.
     */
    private final ItemStack woodenPickaxe = createTool(Material.WOODEN_PICKAXE, ChatColor.GREEN + "Grace Region Selector - Corner 1");
    private final ItemStack woodenShovel = createTool(Material.WOODEN_SHOVEL, ChatColor.GREEN + "Grace Region Selector - Corner 2");
    /**
     * The flags that loadDefaultFlags and loadGlobalFlags fill in. A flag missing from this list
     * gets no default and falls back to true in isGlobalFlagEnabled.
     */
    public static final List<String> FLAG_NAMES = List.of(
        "pvp",
        "block-breaking",
        "block-placing",
        "mob-damage",
        "mob-spawning",
        "invincible-players",
        "command-blocking",
        "allow-flight",
        "item-drop",
        "item-pickup"
    );
    /**
     * Defaults from the default-flags config section, used wherever grace.yml gives no global
     * value.
     */
    private final Map<String, Boolean> defaultFlagValues = new HashMap<>();
    private CommandHandler commandHandler;

    /**
     * Loads state in dependency order. Config must be read before the saved player data and flag
     * defaults that come from it, default flags before the global flags that fall back on them,
     * and messages before any grace start that broadcasts one. It then resumes or clears a
     * persisted countdown, may auto-start one, and starts the once-a-second personal expiry check.
     */
    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists yet.
        saveDefaultConfig();
        loadConfig();
        loadPerPlayerGraceData();
        loadGraceYml();
        loadDefaultFlags();
        loadGlobalFlags();
        registerEventsAndCommands();
        initializeMessages();
        // These repeat values that loadConfig already read; the persisted end time and active
        // state are read only here.
        this.graceEndTime = config.getLong("grace-end-time", 0L);
        this.graceActive = config.getBoolean("grace-active", false);
        this.graceDurationSeconds = config.getLong("grace-duration-seconds", 300L);
        this.autoStartDurationSeconds = config.getLong("auto-start-duration-seconds", 120L);
        // A persisted countdown is resumed only if its end is still in the future, for example a
        // saved end five minutes after a moment two minutes before the restart leaves three
        // minutes to run. An end already past resets and saves the active marker and end time, so
        // the stale values are not read again on the next enable.
        if (this.graceActive && this.graceEndTime > System.currentTimeMillis()) {
            startGraceTimer();
        } else if (this.graceActive) {
            this.graceActive = false;
            this.graceEndTime = 0L;
            this.config.set("grace-active", false);
            this.config.set("grace-end-time", 0);
            saveConfig();
        }
        // Auto-start runs only when no countdown was resumed. Each world under the worlds section
        // that has grace enabled and is loaded calls startGracePeriod; because there is one
        // server-wide countdown, every such call restarts it with the auto-start duration.
        if (!graceActive && config.getBoolean("auto-start", false)) {
            ConfigurationSection worldsSection = config.getConfigurationSection("worlds");
            if (worldsSection != null) {
                for (String worldName : worldsSection.getKeys(false)) {
                    if (isGraceEnabledForWorld(worldName)) {
                        graceDurationSeconds = autoStartDurationSeconds;
                        World world = Bukkit.getWorld(worldName);
                        if (world != null) {
                            startGracePeriod(Bukkit.getConsoleSender(), world, autoStartDurationSeconds);
                        }
                    }
                }
            }
        }
        schedulePerPlayerGraceExpiryCheck();
        getLogger().info("GracePlugin has been enabled!");
    }

    /**
     * Every 20 ticks (once a second at the normal tick rate) the task scans personal end times.
     * For each one that has passed, it notifies the player if online and sets the value to 0.
     * Keeping the key with value 0 means the notice fires once, and onPlayerJoin and
     * startPerPlayerGrace still see that the player already had a grace. The task never stops; it
     * returns early while neither per-player setting is on.
     */
    private void schedulePerPlayerGraceExpiryCheck() {
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!perPlayerGraceEnabled && !graceStartsFromJoin) return;
                // Values are changed through the entry during iteration, which replaces them in
                // place without adding or removing keys.
                Iterator<Map.Entry<UUID, Long>> iterator = playerGraceEndTimes.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<UUID, Long> entry = iterator.next();
                    UUID playerId = entry.getKey();
                    long endTime = entry.getValue();
                    // The endTime > 0 test skips players already notified, so each expiry is
                    // announced once.
                    if (endTime > 0 && System.currentTimeMillis() > endTime) {
                        Player player = Bukkit.getPlayer(playerId);
                        if (player != null && player.isOnline()) {
                            player.sendTitle(
                                ChatColor.RED + "Personal Grace Ended!",
                                ChatColor.GOLD + "PVP is now enabled for you!",
                                10, 70, 20
                            );
                            player.sendMessage(ChatColor.RED + "YOUR PERSONAL GRACE HAS ENDED! PVP IS NOW ENABLED FOR YOU!");
                            player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1f);
                        }
                        entry.setValue(0L);
                    }
                }
            }
        }.runTaskTimer(this, 0L, 20L);
    }

    /**
     * Stops the countdown and boss bar, then writes the countdown state and both per-player maps
     * into the config before the single saveConfig call persists them.
     */
    @Override
    public void onDisable() {
        cancelGraceTimer();
        // An inactive countdown is stored with end time 0 so a later enable does not resume it.
        this.config.set("grace-end-time", this.graceActive ? this.graceEndTime : 0L);
        this.config.set("grace-active", this.graceActive);
        savePerPlayerGraceData();
        saveExtraLifeData();
        saveConfig();
        getLogger().info("GracePlugin has been disabled!");
    }

    /**
     * Clearing the section first drops ids no longer in the map. Each remaining id is then written
     * as its own key with its end time, including 0 for expired ones. This only changes the
     * in-memory config; the caller saves it.
     */
    private void savePerPlayerGraceData() {
        config.set("player-grace-data", null);
        for (Map.Entry<UUID, Long> entry : playerGraceEndTimes.entrySet()) {
            config.set("player-grace-data." + entry.getKey().toString(), entry.getValue());
        }
    }

    /**
     * Uses the same clear-then-rewrite pattern for the extra-life markers, and also leaves saving
     * to the caller.
     */
    private void saveExtraLifeData() {
        config.set("extra-life-data", null);
        for (Map.Entry<UUID, Boolean> entry : playerUsedExtraLife.entrySet()) {
            config.set("extra-life-data." + entry.getKey().toString(), entry.getValue());
        }
    }

    /**
     * Rebuilds both per-player maps from config.yml, so config must already have been set by
     * loadConfig. Keys that do not parse as UUIDs are logged and skipped instead of failing the
     * whole load.
     */
    private void loadPerPlayerGraceData() {
        playerGraceEndTimes.clear();
        if (config.contains("player-grace-data")) {
            ConfigurationSection playerGraceSection = config
                    .getConfigurationSection("player-grace-data");
            if (playerGraceSection != null) {
                for (String uuidString : playerGraceSection.getKeys(false)) {
                    try {
                        UUID uuid = UUID.fromString(uuidString);
                        long endTime = playerGraceSection.getLong(uuidString);
                        // A saved end already in the past is stored as 0. This keeps the player
                        // marked as having had a personal grace without reactivating it.
                        if (endTime > System.currentTimeMillis()) {
                            playerGraceEndTimes.put(uuid, endTime);
                        } else {
                            playerGraceEndTimes.put(uuid, 0L);
                        }
                    } catch (IllegalArgumentException e) {
                        getLogger().warning("Invalid UUID in player-grace-data: " + uuidString);
                    }
                }
            }
        }
        playerUsedExtraLife.clear();
        if (config.contains("extra-life-data")) {
            ConfigurationSection extraLifeSection = config.getConfigurationSection("extra-life-data");
            if (extraLifeSection != null) {
                for (String uuidString : extraLifeSection.getKeys(false)) {
                    try {
                        UUID uuid = UUID.fromString(uuidString);
                        boolean usedExtraLife = extraLifeSection.getBoolean(uuidString);
                        playerUsedExtraLife.put(uuid, usedExtraLife);
                    } catch (IllegalArgumentException e) {
                        getLogger().warning("Invalid UUID in extra-life-data: " + uuidString);
                    }
                }
            }
        }
    }

    /**
     * Rereads config.yml from disk and copies each setting into its field, falling back to the
     * defaults shown when a key is absent. It does not touch flags, messages or the countdown
     * state, which have their own loaders.
     */
    public void loadConfig() {
        reloadConfig();
        this.config = getConfig();
        this.graceDurationSeconds = config.getLong("grace-duration-seconds", 300L);
        this.autoStartDurationSeconds = config.getLong("auto-start-duration-seconds", 120L);
        this.perPlayerGraceEnabled = config.getBoolean("per-player-grace-enabled", false);
        this.perPlayerGraceDuration = config.getLong("per-player-grace-duration", 300L);
        this.noDamageEverything = config.getBoolean("no-damage-everything", false);
        this.graceStartsFromJoin = config.getBoolean("grace-starts-from-join", false);
        this.extraLifeEnabled = config.getBoolean("extra-life-enabled", false);
        this.noHungerLoss = config.getBoolean("no-hunger-loss", false);
        this.deathbanReason = config.getString("deathban.banreason", "You have been eliminated!");
        this.deathbanDelay = config.getInt("deathban.ban-delay", 60);
        this.spectatorAfterDeath = config.getBoolean("deathban.spectator-after-death", true);
        this.deathbanTime = config.getLong("deathban.ban-time", 2629800L);
        this.deathbanIP = config.getBoolean("deathban.ban-ip", false);
        this.deathbanIgnorePermission = config.getBoolean("deathban.ignore-permission", false);
    }

    /**
     * Reads default-flags.<flag> for every known flag, treating an absent key as true, meaning
     * allowed.
     */
    private void loadDefaultFlags() {
        defaultFlagValues.clear();
        for (String flag : FLAG_NAMES) {
            boolean defaultValue = config.getBoolean("default-flags." + flag, true);
            defaultFlagValues.put(flag, defaultValue);
        }
    }

    /**
     * On first run, copies the bundled grace.yml into the data folder, then parses the file on
     * disk.
     */
    private void loadGraceYml() {
        graceYmlFile = new File(getDataFolder(), "grace.yml");
        if (!graceYmlFile.exists()) {
            saveResource("grace.yml", false);
        }
        graceYml = YamlConfiguration.loadConfiguration(graceYmlFile);
    }

    /**
     * Builds the effective global flag map. Values under global-flags in grace.yml come first,
     * with keys lowercased so lookups are case-insensitive; any known flag still absent then gets
     * its config default. Keys in grace.yml that are not in FLAG_NAMES are kept as well.
     */
    public void loadGlobalFlags() {
        globalFlags.clear();
        if (graceYml.contains("global-flags")) {
            ConfigurationSection section = graceYml.getConfigurationSection("global-flags");
            if (section != null) {
                for (String key : section.getKeys(false)) {
                    globalFlags.put(key.toLowerCase(), section.getBoolean(key));
                }
            }
        }
        for (String flag : FLAG_NAMES) {
            if (!globalFlags.containsKey(flag.toLowerCase())) {
                globalFlags.put(flag.toLowerCase(), defaultFlagValues.getOrDefault(flag, true));
            }
        }
    }

    /**
     * Writes the in-memory grace.yml back to disk. An IO failure is logged and swallowed, so
     * memory and file can differ afterwards.
     */
    public void saveGraceYml() {
        try {
            graceYml.save(graceYmlFile);
        } catch (IOException e) {
            getLogger().severe("Could not save grace.yml!");
            e.printStackTrace();
        }
    }

    /**
     * Registers this class as the listener for all the handlers below, and routes the grace
     * command and its tab completion to one CommandHandler. getCommand returns null for a command
     * the plugin descriptor does not declare, so grace must be declared there.
     */
    private void registerEventsAndCommands() {
        getServer().getPluginManager().registerEvents(this, this);
        commandHandler = new CommandHandler(this);
        getCommand("grace").setExecutor(commandHandler);
        getCommand("grace").setTabCompleter(commandHandler);
    }

    /**
     * Reads each message from the messages section, falling back to the default shown, and turns
     * &-prefixed codes into chat colors. The grace-started text keeps its %time% placeholder for
     * startGracePeriod to fill in.
     */
    public void initializeMessages() {
        graceEndTitle = ChatColor.translateAlternateColorCodes('&', config.getString("messages.grace-end-title", "&4Grace Period Ended!"));
        graceEndSubtitle = ChatColor.translateAlternateColorCodes('&', config.getString("messages.grace-end-subtitle", "&ePVP is now enabled!"));
        graceEndMessage = ChatColor.translateAlternateColorCodes('&', config.getString("messages.grace-end-message", "&cGrace period has ended! PVP is now enabled."));
        pvpDisabledMessage = ChatColor.translateAlternateColorCodes('&', config.getString("messages.pvp-disabled-message", "&cPVP is disabled!"));
        graceActiveAlreadyMessage = ChatColor.translateAlternateColorCodes('&', config.getString("messages.grace-active-already", "&cGrace period is already active!"));
        noPermissionMessage = ChatColor.translateAlternateColorCodes('&', config.getString("messages.no-permission", "&cYou don't have permission to use this command!"));
        graceStartedMessage = ChatColor.translateAlternateColorCodes('&', config.getString("messages.grace-started", "&aGrace period started for %time%!"));
        configReloadedMessage = ChatColor.translateAlternateColorCodes('&', config.getString("messages.config-reloaded", "&aGrace plugin config reloaded!"));
        graceStoppedMessage = ChatColor.translateAlternateColorCodes('&', config.getString("messages.grace-stopped", "&cGrace period has been stopped!"));
    }

    /**
     * Per-world opt-in, read live from config at worlds.<name>.grace-enabled; false when missing.
     */
    public boolean isGraceEnabledForWorld(String worldName) {
        return config.getBoolean("worlds." + worldName + ".grace-enabled", false);
    }

    /**
     * Per-world duration in seconds, falling back to the current server-wide duration.
     */
    public long getGraceDurationForWorld(String worldName) {
        return config.getLong("worlds." + worldName + ".duration", graceDurationSeconds);
    }

    /**
     * The server-wide countdown counts for a world only while it is marked active, has not passed
     * its end time, and the world has opted in. The time check covers the gap of up to a second
     * before the timer task notices the end.
     */
    public boolean isGraceActiveForWorld(World world) {
        if (!graceActive) return false;
        if (System.currentTimeMillis() > graceEndTime) return false;
        return isGraceEnabledForWorld(world.getName());
    }

    /**
     * In per-player mode only the personal countdown counts and world settings are ignored;
     * otherwise the player's current world decides.
     */
    public boolean isGraceActiveForPlayer(Player player) {
        if (!perPlayerGraceEnabled && !graceStartsFromJoin) {
            return isGraceActiveForWorld(player.getWorld());
        }
        return isPlayerGraceActive(player);
    }

    /**
     * Looks up the flag case-insensitively; an unknown flag with no default resolves to true.
     */
    public boolean isGlobalFlagEnabled(String flag) {
        return globalFlags.getOrDefault(flag.toLowerCase(),
                defaultFlagValues.getOrDefault(flag.toLowerCase(), true));
    }

    /**
     * Walks the regions in grace.yml in key order and returns the value from the first region that
     * is in the location's world, contains the block position, and defines the flag. A containing
     * region without the flag is passed over, so a later region can still answer. An empty result
     * means no region decides.
     */
    public Optional<Boolean> getRegionFlagValue(Location loc, String flag) {
        if (graceYml != null && graceYml.contains("regions")) {
            ConfigurationSection regions = graceYml.getConfigurationSection("regions");
            if (regions == null) return Optional.empty();
            for (String regionName : regions.getKeys(false)) {
                String basePath = "regions." + regionName;
                String worldName = graceYml.getString(basePath + ".world");
                // Regions without a world, and locations with no world, never match.
                if (worldName == null || loc.getWorld() == null || !loc.getWorld().getName().equals(worldName)) {
                    continue;
                }
                // Missing bounds read as 0. Both ends are inclusive, so min x 0 and max x 10 cover
                // 11 block columns. The bounds must already be ordered, since a min above its max
                // matches nothing.
                int minX = graceYml.getInt(basePath + ".min.x");
                int minY = graceYml.getInt(basePath + ".min.y");
                int minZ = graceYml.getInt(basePath + ".min.z");
                int maxX = graceYml.getInt(basePath + ".max.x");
                int maxY = graceYml.getInt(basePath + ".max.y");
                int maxZ = graceYml.getInt(basePath + ".max.z");
                if (loc.getBlockX() >= minX && loc.getBlockX() <= maxX &&
                    loc.getBlockY() >= minY && loc.getBlockY() <= maxY &&
                    loc.getBlockZ() >= minZ && loc.getBlockZ() <= maxZ) {
                    String flagPath = basePath + ".flags." + flag.toLowerCase();
                    if (graceYml.contains(flagPath)) {
                        return Optional.of(graceYml.getBoolean(flagPath));
                    }
                }
            }
            return Optional.empty();
        }
        return Optional.empty();
    }

    /**
     * The region value wins over the global value whenever a containing region defines the flag.
     */
    private boolean isFlagAllowed(Location loc, String flag) {
        Optional<Boolean> regionFlag = getRegionFlagValue(loc, flag);
        if (regionFlag.isPresent()) {
            return regionFlag.get();
        }
        return isGlobalFlagEnabled(flag);
    }

    /**
     * A projectile is resolved to its shooter when the shooter is an entity, so arrows count as
     * hits by the player who fired them. Checks run in a fixed order and the first one that
     * cancels ends the method: full immunity during grace, the pvp flag, personal grace of either
     * party, then server-wide world grace. A player hitting a non-player is checked against
     * mob-damage. With ignoreCancelled, events already cancelled elsewhere skip all of this.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof LivingEntity)) return;
        Entity damagerEntity = event.getDamager();
        Entity damagedEntity = event.getEntity();
        if (damagerEntity instanceof Projectile) {
            Projectile projectile = (Projectile) damagerEntity;
            if (projectile.getShooter() instanceof Entity) {
                damagerEntity = (Entity) projectile.getShooter();
            }
        }
        // With no-damage-everything on, a player under grace is immune to any entity, not just
        // other players.
        if (noDamageEverything && damagedEntity instanceof Player) {
            Player player = (Player) damagedEntity;
            if (isGraceActiveForPlayer(player)) {
                event.setCancelled(true);
                return;
            }
        }
        if (damagerEntity instanceof Player && damagedEntity instanceof Player) {
            Player damager = (Player) damagerEntity;
            Player damaged = (Player) damagedEntity;
            // The flag is resolved at the victim's location, not the attacker's.
            boolean pvpAllowed = isFlagAllowed(damagedEntity.getLocation(), "pvp");
            if (!pvpAllowed) {
                event.setCancelled(true);
                sendCooldownMessage(damager, pvpDisabledMessage);
                return;
            }
            // In per-player mode, a hit is blocked if either side still has personal grace, so a
            // protected player cannot attack others either.
            if (perPlayerGraceEnabled || graceStartsFromJoin) {
                boolean damagerHasGrace = isPlayerGraceActive(damager);
                boolean damagedHasGrace = isPlayerGraceActive(damaged);
                if (damagerHasGrace || damagedHasGrace) {
                    event.setCancelled(true);
                    sendCooldownMessage(damager, ChatColor.RED + "PVP is disabled during personal grace period!");
                    return;
                }
            }
            // The server-wide check applies only outside per-player mode and uses the victim's
            // world.
            if (!perPlayerGraceEnabled && !graceStartsFromJoin &&
                isGraceActiveForWorld(damagedEntity.getWorld())) {
                event.setCancelled(true);
                sendCooldownMessage(damager, ChatColor.RED + "PVP is disabled during grace period!");
                return;
            }
        }
        // Mob-damage covers any non-player living entity a player hits, directly or through a
        // projectile.
        if (damagerEntity instanceof Player && !(damagedEntity instanceof Player)) {
            boolean mobDamageAllowed = isFlagAllowed(damagedEntity.getLocation(), "mob-damage");
            if (!mobDamageAllowed) {
                event.setCancelled(true);
                sendCooldownMessage((Player)damagerEntity, ChatColor.RED + "Mob damage is disabled here.");
            }
        }
    }

    /**
     * Applies to players only, in this order: full immunity during grace when no-damage-everything
     * is on, then immunity during any personal grace, then immunity where invincible-players
     * resolves to false. That flag works the other way round from most flags: false makes players
     * invincible, while the default true leaves them vulnerable.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        Entity entity = event.getEntity();
        if (entity instanceof Player) {
            Player player = (Player) entity;
            if (noDamageEverything && isGraceActiveForPlayer(player)) {
                event.setCancelled(true);
                return;
            }
            if ((perPlayerGraceEnabled || graceStartsFromJoin) && isPlayerGraceActive(player)) {
                event.setCancelled(true);
                return;
            }
            boolean invincible = !isFlagAllowed(entity.getLocation(), "invincible-players");
            if (invincible) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Spawns with reason CUSTOM, which plugins use for creatures they spawn, bypass the flag.
     * Every other spawn is cancelled where mob-spawning resolves to false.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.CUSTOM) return;
        boolean mobSpawningAllowed = isFlagAllowed(event.getLocation(), "mob-spawning");
        if (!mobSpawningAllowed) {
            event.setCancelled(true);
        }
    }

    /**
     * Checked at the broken block's position; the notice goes through the 3-second throttle.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        boolean allowed = isFlagAllowed(event.getBlock().getLocation(), "block-breaking");
        if (!allowed) {
            event.setCancelled(true);
            sendCooldownMessage(event.getPlayer(), ChatColor.RED + "Block breaking is disabled here.");
        }
    }

    /**
     * Checked at the position of the block being placed.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        boolean allowed = isFlagAllowed(event.getBlock().getLocation(), "block-placing");
        if (!allowed) {
            event.setCancelled(true);
            sendCooldownMessage(event.getPlayer(), ChatColor.RED + "Block placing is disabled here.");
        }
    }

    /**
     * Checked at the player's position, not where the item would land.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        boolean allowed = isFlagAllowed(event.getPlayer().getLocation(), "item-drop");
        if (!allowed) {
            event.setCancelled(true);
            sendCooldownMessage(event.getPlayer(), ChatColor.RED + "You cannot drop items here.");
        }
    }

    /**
     * Only players are restricted, so other entities may still pick up items. A blocked pickup
     * sends no message.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        boolean allowed = isFlagAllowed(event.getEntity().getLocation(), "item-pickup");
        if (!allowed) {
            event.setCancelled(true);
        }
    }

    /**
     * Takes the first word of the chat line, lowercases it and strips the leading slash, so
     * "/Spawn home" gives "spawn". The command is blocked if it is in blocked-commands and
     * command-blocking resolves to false at the player's position; like invincible-players, this
     * flag acts when false. The list is compared as written, so entries must be lowercase and
     * without a slash to match.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        String command = event.getMessage().split(" ")[0].toLowerCase().substring(1);
        List<String> blockedCommands = config.getStringList("blocked-commands");
        boolean commandBlockingEnabled = !isFlagAllowed(player.getLocation(), "command-blocking");
        if (commandBlockingEnabled && blockedCommands.contains(command)) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You cannot use that command here.");
        }
    }

    /**
     * Cancels every food level change for a player under grace when no-hunger-loss is on, gains as
     * well as losses.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onFoodLevelChange(FoodLevelChangeEvent event) {
        if (noHungerLoss && event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            if (isGraceActiveForPlayer(player)) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Applies the flight flag at the join position and starts a personal grace, in per-player
     * mode, for a player with no entry yet. It then reports any remaining grace time, adds the
     * player to a live boss bar, and gives first-time players an unused extra life.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        handleFlight(player, player.getLocation());
        // A player with any entry, even an expired 0, gets no new grace. On a first join, both the
        // started notice and the remaining-time notice below are sent.
        if ((perPlayerGraceEnabled || graceStartsFromJoin) && !playerGraceEndTimes.containsKey(player.getUniqueId())) {
            startPerPlayerGrace(player);
            player.sendMessage(ChatColor.GOLD + "Personal grace period started! Time: " +
                    formatTime(perPlayerGraceDuration));
        }
        if (!perPlayerGraceEnabled && !graceStartsFromJoin && isGraceActiveForWorld(player.getWorld())) {
            // Remaining seconds round down, so 4500 ms left gives 4.
            long remaining = (graceEndTime - System.currentTimeMillis()) / 1000;
            if (remaining > 0) {
                player.sendMessage(ChatColor.GOLD + "Grace period is active! Time remaining: " + formatTime(remaining));
            }
        }
        if (perPlayerGraceEnabled || graceStartsFromJoin) {
            long playerGraceRemaining = getPlayerGraceRemaining(player);
            if (playerGraceRemaining > 0) {
                player.sendMessage(ChatColor.GOLD + "Personal grace period is active! Time remaining: " +
                        formatTime(playerGraceRemaining));
            }
        }
        // startGracePeriod fills the bar only with players online at that moment, so later joiners
        // are added here.
        if (bossBar != null) {
            bossBar.addPlayer(player);
        }
        // Players already in the map keep their stored marker, so a spent extra life stays spent
        // across rejoins and, through extra-life-data, across restarts.
        if (extraLifeEnabled && !playerUsedExtraLife.containsKey(player.getUniqueId())) {
            playerUsedExtraLife.put(player.getUniqueId(), false);
        }
    }

    /**
     * Detaches the leaving player from the boss bar if one exists.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        if (bossBar != null) {
            bossBar.removePlayer(event.getPlayer());
        }
    }

    /**
     * Skips moves within the same block, such as turning the head, so region flag lookups run only
     * on block changes.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        if (event.getFrom().getBlockX() == event.getTo().getBlockX() &&
                event.getFrom().getBlockY() == event.getTo().getBlockY() &&
                event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
            return;
        }
        handleFlight(event.getPlayer(), event.getTo());
    }

    /**
     * A death while the player counts as under grace either spends the extra life or schedules a
     * ban; a death outside grace is left alone. The extra life applies only when the feature is on
     * and the player's marker is not yet true, and a player missing from the map counts as not
     * having used it.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        UUID playerId = player.getUniqueId();
        boolean playerHasGrace = isGraceActiveForPlayer(player);
        if (extraLifeEnabled && playerHasGrace) {
            boolean hasUsedExtraLife = playerUsedExtraLife.getOrDefault(playerId, false);
            if (!hasUsedExtraLife) {
                // Suppresses the death message and keeps items and levels with nothing dropped, so
                // this death costs the player nothing.
                event.setDeathMessage(null);
                event.setKeepInventory(true);
                event.getDrops().clear();
                event.setKeepLevel(true);
                event.setDroppedExp(0);
                // Respawn and healing run one tick after the death event instead of inside it. The
                // life is marked used only here, and only if the player is still online at that
                // tick.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        if (player.isOnline()) {
                            player.spigot().respawn();
                            player.setHealth(player.getMaxHealth());
                            player.setFoodLevel(20);
                            player.setSaturation(20.0f);
                            playerUsedExtraLife.put(playerId, true);
                            player.sendMessage(ChatColor.GOLD + "You used your extra life! Be more careful next time!");
                            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                                if (!onlinePlayer.equals(player)) {
                                    onlinePlayer.sendMessage(ChatColor.YELLOW + player.getName() +
                                            " used their extra life during the grace period!");
                                }
                            }
                        }
                    }
                }.runTaskLater(this, 1L);
                return;
            }
        }
        // Name and address are captured now because the player may have left by the time the
        // delayed task runs.
        if (playerHasGrace) {
            String playerName = player.getName();
            String playerIP = player.getAddress() != null ? player.getAddress().getAddress().getHostAddress() : null;
            // Runs deathbanDelay seconds later; the default 60 becomes 1200 ticks.
            new BukkitRunnable() {
                @Override
                public void run() {
                    Date unbanDate = null;
                    // Computed when the ban is applied, not at death. For example, 2629800 seconds
                    // becomes 2629800000 ms added to the current time. A null date gives a ban
                    // without expiry.
                    if (deathbanTime > 0) {
                        unbanDate = new Date(System.currentTimeMillis() + (deathbanTime * 1000));
                    }
                    // The IP ban is added only when enabled and an address was available; the name
                    // ban is always added.
                    if (deathbanIP && playerIP != null) {
                        Bukkit.getBanList(BanList.Type.IP).addBan(playerIP, deathbanReason, unbanDate, null);
                    }
                    Bukkit.getBanList(BanList.Type.NAME).addBan(playerName, deathbanReason, unbanDate, null);
                    Player onlinePlayer = Bukkit.getPlayer(playerId);
                    if (onlinePlayer != null && onlinePlayer.isOnline()) {
                        // With spectatorAfterDeath on, the player is switched to spectator mode,
                        // then kicked 100 ticks (5 seconds) later if still online; otherwise the
                        // kick is immediate.
                        if (spectatorAfterDeath) {
                            onlinePlayer.setGameMode(GameMode.SPECTATOR);
                            new BukkitRunnable() {
                                @Override
                                public void run() {
                                    if (onlinePlayer.isOnline()) {
                                        onlinePlayer.kickPlayer(deathbanReason);
                                    }
                                }
                            }.runTaskLater(GracePlugin.this, 20L * 5);
                        } else {
                            onlinePlayer.kickPlayer(deathbanReason);
                        }
                    }
                    Bukkit.broadcastMessage(ChatColor.RED + playerName + " was deathbanned: " + deathbanReason);
                }
            }.runTaskLater(this, deathbanDelay * 20L);
        }
    }

    /**
     * Acts only for holders of grace.tools who right-click a block with a selector tool. The
     * pickaxe sets corner 0 and the shovel corner 1 of the player's selection; a new two-slot
     * array is stored the first time.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (!player.hasPermission("grace.tools")) return;
        ItemStack item = event.getItem();
        if (item == null || !isPluginTool(item)) return;
        // Matches the RIGHT_CLICK_BLOCK action by name; left clicks and clicks on air fall through
        // untouched.
        if (event.getAction().toString().contains("RIGHT_CLICK_BLOCK") && event.getClickedBlock() != null) {
            Location clickedLoc = event.getClickedBlock().getLocation();
            UUID uuid = player.getUniqueId();
            Location[] corners = regionSelections.getOrDefault(uuid, new Location[2]);
            if (item.isSimilar(woodenPickaxe)) {
                corners[0] = clickedLoc;
                player.sendMessage(ChatColor.GREEN + "Selected corner 1 at " + formatLocation(clickedLoc));
            } else if (item.isSimilar(woodenShovel)) {
                corners[1] = clickedLoc;
                player.sendMessage(ChatColor.GREEN + "Selected corner 2 at " + formatLocation(clickedLoc));
            }
            regionSelections.put(uuid, corners);
            // Cancelling stops the tool's normal right-click use on the block, such as the shovel
            // turning grass into a path.
            event.setCancelled(true);
        }
    }

    /**
     * Recognises a tool by material and exact display name only, so any wooden pickaxe or shovel
     * renamed to the same text counts. The corner itself is then chosen with isSimilar against the
     * template.
     */
    private boolean isPluginTool(ItemStack item) {
        if (item == null || !item.hasItemMeta() || item.getItemMeta() == null) return false;
        String displayName = item.getItemMeta().getDisplayName();
        if (displayName == null) return false;
        if (item.getType() == Material.WOODEN_PICKAXE) {
            return displayName.equals(woodenPickaxe.getItemMeta().getDisplayName());
        } else if (item.getType() == Material.WOODEN_SHOVEL) {
            return displayName.equals(woodenShovel.getItemMeta().getDisplayName());
        }
        return false;
    }

    /**
     * Throttles chat notices per player: a message goes out only if none was sent in the last 3000
     * ms. With notices at 0 ms, 2000 ms and 3500 ms, the first and last are shown and the middle
     * one is dropped. Suppressed messages do not reset the window, and all throttled message kinds
     * share it.
     */
    private void sendCooldownMessage(Player player, String message) {
        long currentTime = System.currentTimeMillis();
        UUID uuid = player.getUniqueId();
        if (!lastMessageTime.containsKey(uuid) || (currentTime - lastMessageTime.get(uuid)) > 3000) {
            player.sendMessage(message);
            lastMessageTime.put(uuid, currentTime);
        }
    }

    /**
     * Starts a personal countdown of perPlayerGraceDuration seconds, so 300 seconds ends 300000 ms
     * from now. It acts only for a player with no entry yet and never extends or restarts an
     * existing one.
     */
    public void startPerPlayerGrace(Player player) {
        UUID playerId = player.getUniqueId();
        if (!playerGraceEndTimes.containsKey(playerId)) {
            long endTime = System.currentTimeMillis() + (perPlayerGraceDuration * 1000);
            playerGraceEndTimes.put(playerId, endTime);
        }
    }

    /**
     * Returns whole seconds remaining, rounded down and clamped at 0, so expired entries and the 0
     * marker (which gives a large negative value) both return 0.
     */
    public long getPlayerGraceRemaining(Player player) {
        UUID playerId = player.getUniqueId();
        if (!playerGraceEndTimes.containsKey(playerId)) return 0;
        long endTime = playerGraceEndTimes.get(playerId);
        long remaining = (endTime - System.currentTimeMillis()) / 1000;
        return Math.max(0, remaining);
    }

    public boolean isPlayerGraceActive(Player player) {
        return getPlayerGraceRemaining(player) > 0;
    }

    /**
     * Creative and spectator players are left alone. For others, allow-flight at the given
     * location is applied only when it differs from the current permission, and a player who loses
     * it mid-flight is also made to stop flying.
     */
    private void handleFlight(Player player, Location location) {
        if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) return;
        boolean canFly = isFlagAllowed(location, "allow-flight");
        if (canFly != player.getAllowFlight()) {
            player.setAllowFlight(canFly);
            if (!canFly && player.isFlying()) {
                player.setFlying(false);
            }
        }
    }

    /**
     * Starts or restarts the server-wide countdown. It sets the end durationSeconds from now (120
     * seconds gives now + 120000 ms), restarts the timer, and broadcasts the start message with
     * %time% filled in. It then persists the state so a restart resumes it, and builds a fresh
     * boss bar for everyone online.
     */
    public void startGracePeriod(CommandSender sender, World world, long durationSeconds) {
        graceActive = true;
        graceDurationSeconds = durationSeconds;
        graceEndTime = System.currentTimeMillis() + (durationSeconds * 1000);
        gracePaused = false;
        // startGraceTimer also removes and discards any existing boss bar. The timer's first run
        // comes on a later tick, so the new bar created below is in place by then.
        startGraceTimer();
        String formattedTime = formatTime(graceDurationSeconds);
        String broadcastMessage = graceStartedMessage.replace("%time%", formattedTime);
        Bukkit.broadcastMessage(broadcastMessage);
        config.set("grace-end-time", graceEndTime);
        config.set("grace-active", graceActive);
        saveConfig();
        if (bossBar != null) {
            bossBar.removeAll();
        }
        bossBar = Bukkit.createBossBar(getBossBarTitle(), BarColor.RED, BarStyle.SOLID);
        for (Player player : Bukkit.getOnlinePlayers()) {
            bossBar.addPlayer(player);
        }
        bossBar.setProgress(1.0);
    }

    /**
     * Ends the countdown on demand: clears the state, cancels the timer and boss bar, alerts every
     * online player and persists the inactive state. Unlike endGracePeriod, it does not broadcast
     * the configured grace-end message.
     */
    public void stopGracePeriod() {
        graceActive = false;
        graceEndTime = 0;
        gracePaused = false;
        cancelGraceTimer();
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendTitle(
                ChatColor.RED + "Grace Stopped!",
                ChatColor.GOLD + "PVP is now enabled!",
                10, 70, 20
            );
            player.sendMessage(graceStoppedMessage);
            player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1f);
        }
        config.set("grace-active", false);
        config.set("grace-end-time", 0);
        saveConfig();
    }

    /**
     * Replaces any running timer with one that ticks every 20 ticks. Each tick computes whole
     * seconds left. At 0 or below it ends the grace and cancels itself; otherwise it broadcasts a
     * warning for each of the last 10 seconds and updates the boss bar.
     */
    public void startGraceTimer() {
        cancelGraceTimer();
        graceTimer = new BukkitRunnable() {
            @Override
            public void run() {
                if (gracePaused) return;
                long timeLeft = (graceEndTime - System.currentTimeMillis()) / 1000;
                if (timeLeft <= 0) {
                    endGracePeriod();
                    cancel();
                } else {
                    if (timeLeft <= 10) {
                        Bukkit.broadcastMessage(ChatColor.RED + "Grace ends in " + timeLeft + " second(s)!");
                    }
                    if (bossBar != null) {
                        // Progress is the fraction of time left, so 150 of 300 seconds gives 0.5.
                        // It is clamped to 0..1 because the boss bar rejects values outside that
                        // range.
                        bossBar.setProgress(Math.max(0.0, Math.min(1.0, (double) timeLeft / graceDurationSeconds)));
                        bossBar.setTitle(getBossBarTitle());
                    }
                }
            }
        };
        graceTimer.runTaskTimer(this, 0L, 20L);
    }

    /**
     * In per-player mode the title is fixed text, since there is no shared end time; otherwise it
     * shows the formatted time left while the countdown runs.
     */
    private String getBossBarTitle() {
        if (perPlayerGraceEnabled || graceStartsFromJoin) {
            return ChatColor.RED + "Per-Player Grace Active";
        }
        long timeLeft = (graceEndTime - System.currentTimeMillis()) / 1000;
        if (graceActive && timeLeft > 0) {
            return ChatColor.RED + "Grace Period Ends In: " + formatTime(timeLeft);
        }
        return ChatColor.RED + "Grace Period Active";
    }

    /**
     * Cancels the countdown task and also removes the boss bar from all players and discards it,
     * so every path that stops the timer also hides the bar.
     */
    public void cancelGraceTimer() {
        if (graceTimer != null) {
            graceTimer.cancel();
            graceTimer = null;
        }
        if (bossBar != null) {
            bossBar.removeAll();
            bossBar = null;
        }
    }

    /**
     * Natural end of the countdown, called from the timer task. It clears state, cancels the
     * timer, shows the configured end title to everyone, broadcasts the end message and persists
     * the inactive state.
     */
    private void endGracePeriod() {
        graceActive = false;
        graceEndTime = 0;
        cancelGraceTimer();
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendTitle(graceEndTitle, graceEndSubtitle, 10, 70, 20);
            player.sendMessage(ChatColor.RED + "GRACE IS OVER! PVP IS ENABLED!");
            player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1f, 1f);
        }
        Bukkit.broadcastMessage(graceEndMessage);
        config.set("grace-active", false);
        config.set("grace-end-time", 0);
        saveConfig();
    }

    /**
     * Splits seconds into hours, minutes and seconds and drops leading zero units. For example,
     * 3725 gives 1 hour(s), 2 minute(s), 5 second(s); 90 gives 1 minute(s) and 30 second(s); 45
     * gives 45 second(s). Negative input is treated as 0.
     */
    public String formatTime(long seconds) {
        if (seconds < 0) seconds = 0;
        long hours = TimeUnit.SECONDS.toHours(seconds);
        long minutes = TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.HOURS.toMinutes(hours);
        long remainingSeconds = seconds - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
        if (hours > 0) {
            return String.format("%d hour(s), %d minute(s), %d second(s)", hours, minutes, remainingSeconds);
        } else if (minutes > 0) {
            return String.format("%d minute(s) and %d second(s)", minutes, remainingSeconds);
        } else {
            return String.format("%d second(s)", remainingSeconds);
        }
    }

    /**
     * Block coordinates only, for example X:10 Y:64 Z:-3.
     */
    public String formatLocation(Location loc) {
        return String.format("X:%d Y:%d Z:%d", loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    /**
     * Static so the field initializers can call it while the plugin is being constructed. If the
     * item has no meta, the name is not applied.
     */
    private static ItemStack createTool(Material material, String displayName) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(displayName);
            item.setItemMeta(meta);
        }
        return item;
    }

    // Getters/Setters
    public boolean isGraceActive() { return graceActive; }
    public boolean isGracePaused() { return gracePaused; }
    public long getGraceEndTime() { return graceEndTime; }
    public long getGraceDurationSeconds() { return graceDurationSeconds; }
    public long getGracePausedTime() { return gracePausedTime; }
    public FileConfiguration getGraceConfig() { return config; }
    public FileConfiguration getGraceYml() { return graceYml; }
    /**
     * Returns the live map, so changes made by callers take effect in flag checks immediately, but
     * they reach grace.yml only when written there and saved.
     */
    public Map<String, Boolean> getGlobalFlags() { return globalFlags; }
    /**
     * Returns the live selection map that onPlayerInteract fills.
     */
    public Map<UUID, Location[]> getRegionSelections() { return regionSelections; }
    public ItemStack getWoodenPickaxe() { return woodenPickaxe; }
    public ItemStack getWoodenShovel() { return woodenShovel; }
    public String getNoPermissionMessage() { return noPermissionMessage; }
    public String getGraceActiveAlreadyMessage() { return graceActiveAlreadyMessage; }
    public String getConfigReloadedMessage() { return configReloadedMessage; }
    public String getGraceStoppedMessage() { return graceStoppedMessage; }
    /**
     * Pausing only stops the timer's ticks; the end time is not moved here.
     */
    public void setGracePaused(boolean paused) { this.gracePaused = paused; }
    public void setGracePausedTime(long time) { this.gracePausedTime = time; }
    /**
     * Takes epoch milliseconds; the running timer uses the new value on its next tick.
     */
    public void setGraceEndTime(long time) { this.graceEndTime = time; }
}
