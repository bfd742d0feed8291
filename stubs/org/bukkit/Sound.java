// Stand-in for Bukkit's Sound: the sound GracePlugin plays.
package org.bukkit;

public enum Sound {
    ENTITY_ENDER_DRAGON_GROWL
}
