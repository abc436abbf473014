/*
 * Tags a coinflip menu inventory and keeps its page number; CoinflipGUI.open stores the clamped
 * page there.
 */
package jn.willfrydev.xcoinflip.gui

import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder

class CoinflipHolder(var currentPage: Int = 0) : InventoryHolder {
    private lateinit var inventory: Inventory

    override fun getInventory(): Inventory = inventory

    fun setInventory(inv: Inventory) {
        inventory = inv
    }
}
