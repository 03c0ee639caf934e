/*
 * Defines the tank battle class: full diamond armor, one iron sword, and a near-permanent
 * absorption effect applied on initialization. Every other hook, including onEntityHit, is empty,
 * so the tank changes no combat events beyond what its gear and effect give.
 */
package defaultclasses;

import ctf.CTFBattleClass;
import ctf.eventmanipulation.CancelState;
import ctf.eventmanipulation.DamageState;
import ctf.eventmanipulation.DamageType;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Default tank class. An expert at sustaining damage using high quality armor and absorption
 *
 */
public class Tank extends CTFBattleClass {
	public static String Description = "Tank class specializes at sustaining large amounts of damage before needing a backup.";
	/**
	 * A duration of Integer.MAX_VALUE - 1 ticks keeps the effect from running out during play;
	 * amplifier 2 is zero-based, so this is Absorption level III.
	 */
	@Override
	public void onInitialization() {
		// grant a practically permanent absorption effect
		getPlayer().addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, Integer.MAX_VALUE - 1, 2));
	}

	@Override
	public void onDefeat(Player successor) {
	}

	@Override
	public void onEntityHit(Entity victim, DamageState damage, CancelState cancel, DamageType damagetype) {
	}

	@Override
	public ItemStack[] getArmor() {
		// Diamond pieces in the same helmet-to-boots order as the archer's armor.
		return new ItemStack[] {
				new ItemStack(Material.DIAMOND_HELMET), // helmet
				new ItemStack(Material.DIAMOND_CHESTPLATE), // chestplate
				new ItemStack(Material.DIAMOND_LEGGINGS), // leggings
				new ItemStack(Material.DIAMOND_BOOTS) // boots
		};
	}

	@Override
	public ItemStack[] getEquipment() {
		// A one-element array: the tank gets only the sword, with no food or ranged weapon.
		return new ItemStack[] {new ItemStack(Material.IRON_SWORD)};
	}

	@Override
	public void onGetHit(Entity damager, double damage, DamageType damagetype) {
	}

	@Override
	public void onBlockRightClick(Block block) {
	}

	@Override
	public void onBlockLeftClick(Block block) {
	}

	@Override
	public void onAirRightClick() {
	}

	@Override
	public void onAirLeftClick() {
	}

	@Override
	public void onDropItem(ItemStack itemstack) {
	}

	@Override
	public void onExplosionCreated(int id, Block[] blocks, CancelState cancel) {
	}

	@Override
	public void onPlayerKill(Player victim) {
	}

	@Override
	public void onEntityRightClick(Entity victim) {
	}
	
}
