// Stand-in of Paper's ItemMeta: name, lore and data of an item.
package org.bukkit.inventory.meta;

import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.Server;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private Component name = Component.empty();
    private List<Component> lore = List.of();
    private final PersistentDataContainer data = new PersistentDataContainer();

    public void displayName(Component name) { this.name = name; }
    public void lore(List<Component> lore) { this.lore = lore; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public String toString() { return Server.plain(name) + " " + lore.stream().map(Server::plain).toList(); }
}
