// Stand-in for Bukkit's BarStyle.
package org.bukkit.boss;

/**
 * Only SOLID exists here; Bukkit also has segmented styles.
 */
public enum BarStyle {
    SOLID
}
