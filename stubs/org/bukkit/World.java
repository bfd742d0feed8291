// Stand-in for Bukkit's World: a named world of the stand-in server.
package org.bukkit;

/**
 * A class built from a name here; Bukkit's World is an interface.
 */
public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
