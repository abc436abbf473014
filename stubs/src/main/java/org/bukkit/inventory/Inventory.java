// Stand-in of Paper's Inventory: a chest menu with a title, printed one line a non-empty slot.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        // Any size is accepted; Paper requires a multiple of 9 up to 54.
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(Server.plain(title));
        for (int i = 0; i < items.length; i++) if (items[i] != null) out.append('\n').append(i).append(' ').append(items[i]);
        return out.toString();
    }
}
