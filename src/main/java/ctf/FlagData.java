package ctf;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * The wool of a team's flag; its WOOL damage value gives the colour.
 */
final class FlagData
{
	final byte data;
	
	FlagData(byte data)
	{
		this.data = data;
	}
	
	final ItemStack getItemStack()
	{
		return new ItemStack(Material.WOOL, 1, data);
	}
}
