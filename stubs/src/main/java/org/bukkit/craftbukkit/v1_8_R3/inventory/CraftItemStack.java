/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.Map;
import org.bukkit.inventory.ItemStack;

/** An item stack that carries an NBT tag. */
public class CraftItemStack extends ItemStack {
    private Map<String, Object> tag;

    private CraftItemStack(ItemStack from) {
        super(from.getType(), from.getAmount(), from.getDurability());
        setItemMeta(from.getItemMeta());
        getEnchantments().putAll(from.getEnchantments());
    }
    public static CraftItemStack asCraftCopy(ItemStack stack) { return new CraftItemStack(stack); }
    public void setTag(Map<String, Object> tag) { this.tag = tag; }
    @Override public String toString() { return super.toString() + (tag == null ? "" : " tags=" + tag); }
}
