// Stand-in for Bukkit's BarColor.
package org.bukkit.boss;

/**
 * Only RED exists here; Bukkit's BarColor has several more colours.
 */
public enum BarColor {
    RED
}
