// Stand-in for Bukkit's Event, with the cancelled state of its cancellable events.
package org.bukkit.event;

public class Event {
    /**
     * Every event can be cancelled here; in Bukkit, only Cancellable ones.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
