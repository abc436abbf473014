/*
 * Marks an inventory as a coinflip animation screen, holding it with a canClose flag that starts
 * false.
 */
package jn.willfrydev.xcoinflip.gui

import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder

class CoinflipAnimationHolder : InventoryHolder {
    private lateinit var inventory: Inventory
    var canClose: Boolean = false

    fun setInventory(inv: Inventory) {
        inventory = inv
    }

    override fun getInventory(): Inventory = inventory
}
