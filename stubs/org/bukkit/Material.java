// Stand-in for Bukkit's Material: the items GracePlugin hands out.
package org.bukkit;

public enum Material {
    WOODEN_PICKAXE, WOODEN_SHOVEL
}
