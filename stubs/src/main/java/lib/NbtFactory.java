/* Stand-in for the NbtFactory helper (not the real one): only the members the CTF plugin calls. */
package lib;

import java.util.HashMap;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

public final class NbtFactory {
    private NbtFactory() {}
    public static final class NbtCompound extends HashMap<String, Object> {
        private static final long serialVersionUID = 1L;
    }
    public static NbtCompound createCompound() { return new NbtCompound(); }
    /** The tag goes onto the stack itself, which must be a CraftItemStack. */
    public static void setItemTag(ItemStack stack, NbtCompound compound) {
        if (!(stack instanceof CraftItemStack)) throw new IllegalArgumentException("Stack must be a CraftItemStack.");
        ((CraftItemStack) stack).setTag(new HashMap<>(compound));
    }
}
