// Stand-in for Bukkit's CreatureSpawnEvent: a mob about to spawn, and why.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;

public class CreatureSpawnEvent extends EntityEvent {
    public enum SpawnReason {
        /**
         * Only two reasons here; Bukkit's enum lists many more.
         */
        NATURAL, CUSTOM
    }

    private final SpawnReason spawnReason;

    public CreatureSpawnEvent(LivingEntity entity, SpawnReason spawnReason) {
        super(entity);
        this.spawnReason = spawnReason;
    }

    public Location getLocation() {
        return getEntity().getLocation();
    }

    public SpawnReason getSpawnReason() {
        return spawnReason;
    }
}
