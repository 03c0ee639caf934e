/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
    private ItemStack[] armor = new ItemStack[4];

    public PlayerInventory() { super(36, "Inventory"); }
    /** Boots first, helmet last. */
    public void setArmorContents(ItemStack[] armor) { this.armor = armor.clone(); }
    public ItemStack[] getArmorContents() { return armor.clone(); }
    @Override public void clear() { super.clear(); armor = new ItemStack[4]; }
}
