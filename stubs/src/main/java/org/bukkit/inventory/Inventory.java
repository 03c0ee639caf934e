/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.inventory;

import java.util.Arrays;
import org.bukkit.Material;

public class Inventory {
    private final ItemStack[] items;
    private final String name;

    public Inventory(int size, String name) { items = new ItemStack[size]; this.name = name; }
    public String getName() { return name; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    public void clear() { Arrays.fill(items, null); }
    /** Puts the stack in the first empty slot; false when the inventory is full. */
    public boolean addItem(ItemStack stack) {
        for (int i = 0; i < items.length; i++)
            if (items[i] == null || items[i].getType() == Material.AIR) { items[i] = stack; return true; }
        return false;
    }
    /** Removes every stack of the same type and data. */
    public void remove(ItemStack stack) {
        for (int i = 0; i < items.length; i++)
            if (items[i] != null && items[i].getType() == stack.getType() && items[i].getDurability() == stack.getDurability()) items[i] = null;
    }
}
