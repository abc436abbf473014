// Stand-in of Paper's InventoryClickEvent: a click on a slot of the open menu.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final Player player;
    private final InventoryView view;
    private final int slot;
    private boolean cancelled;

    public InventoryClickEvent(Player player, InventoryView view, int slot) {
        this.player = player;
        this.view = view;
        this.slot = slot;
    }

    public Player getWhoClicked() { return player; }
    public InventoryView getView() { return view; }
    public int getSlot() { return slot; }
    /**
     * Only the top menu counts; Paper also returns the player's own inventory for clicks there.
     */
    public Inventory getClickedInventory() { return slot >= 0 && slot < view.getTopInventory().getSize() ? view.getTopInventory() : null; }
    public ItemStack getCurrentItem() { return getClickedInventory() == null ? null : getClickedInventory().getItem(slot); }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
