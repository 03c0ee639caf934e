/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack stack;
    public Item(ItemStack stack) { this.stack = stack; }
    public ItemStack getItemStack() { return stack; }
    @Override public String toString() { return super.toString() + " " + stack; }
}
