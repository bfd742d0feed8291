// Stand-in for Bukkit's Projectile: something shot by an entity.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Bukkit's getShooter returns a ProjectileSource, which need not be an Entity.
 */
public class Projectile extends Entity {
    private final Entity shooter;

    public Projectile(Location location, Entity shooter) {
        super(location);
        this.shooter = shooter;
    }

    public Entity getShooter() {
        return shooter;
    }
}
