// Stand-in of Paper's SkullMeta: a head shows its owner or the texture of its profile.
package org.bukkit.inventory.meta;

import com.mojang.authlib.GameProfile;

public class SkullMeta extends ItemMeta {
    private String owner;
    private GameProfile profile;

    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }

    @Override
    public String toString() {
        return super.toString() + (profile != null ? " texture=" + profile.getProperties().get("textures").value() : " owner=" + owner);
    }
}
