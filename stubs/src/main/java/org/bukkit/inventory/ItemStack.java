/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds type, amount and durability fixed at construction, with no setters, unlike Bukkit's
 * mutable ItemStack.
 */
public class ItemStack implements Cloneable {
    private final Material type;
    private final int amount;
    private final short durability;
    private ItemMeta meta;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this(type, amount, (short) 0); }
    public ItemStack(Material type, int amount, short durability) { this.type = type; this.amount = amount; this.durability = durability; }
    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public short getDurability() { return durability; }
    public ItemMeta getItemMeta() { return type == Material.AIR ? null : meta == null ? new ItemMeta() : meta.clone(); }
    public boolean setItemMeta(ItemMeta meta) { this.meta = meta == null ? null : meta.clone(); return true; }
    /**
     * Stores any level without Bukkit's check that the enchantment and level fit this item.
     */
    public void addEnchantment(Enchantment enchantment, int level) { enchantments.put(enchantment, level); }
    public Map<Enchantment, Integer> getEnchantments() { return enchantments; }
    @Override public ItemStack clone() {
        try {
            ItemStack c = (ItemStack) super.clone();
            c.enchantments = new LinkedHashMap<>(enchantments);
            c.meta = meta == null ? null : meta.clone();
            return c;
        } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
    @Override public String toString() {
        return type + ":" + durability + " x" + amount + (meta == null ? "" : " " + meta) + (enchantments.isEmpty() ? "" : " enchantments=" + enchantments);
    }
}
