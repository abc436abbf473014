// Stand-in of Paper's InventoryView: the menu a player has open.
package org.bukkit.inventory;

public record InventoryView(Inventory getTopInventory) {
}
