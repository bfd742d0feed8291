// Stand-in for Bukkit's PlayerInventory: the items a player holds, in order.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class PlayerInventory {
    private final List<ItemStack> items = new ArrayList<>();

    public void addItem(ItemStack... added) {
        for (ItemStack item : added) {
            items.add(item.clone());
        }
    }

    public ItemStack getItem(int index) {
        return index < items.size() ? items.get(index) : null;
    }
}
