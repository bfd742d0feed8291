// Stand-in for Bukkit's BanList: keeps its entries by name or address.
package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BanList {
    public enum Type {
        NAME, IP
    }

    public record Entry(String reason, Date expiration) {
    }

    private final Map<String, Entry> entries = new HashMap<>();

    public void addBan(String target, String reason, Date expires, String source) {
        entries.put(target, new Entry(reason, expires));
    }

    public Entry getBanEntry(String target) {
        return entries.get(target);
    }
}
