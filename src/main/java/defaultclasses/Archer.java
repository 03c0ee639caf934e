/*
 * Defines the archer battle class: chainmail armor, a stone sword, an enchanted bow, and an
 * onEntityHit hook that sets a living victim's health to zero when a projectile hit lands more
 * than 100 blocks from the archer. Every other hook is empty, so those events get no
 * class-specific behavior.
 */
package defaultclasses;

import ctf.CTFBattleClass;
import ctf.eventmanipulation.CancelState;
import ctf.eventmanipulation.DamageState;
import ctf.eventmanipulation.DamageType;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Default archer class. An expert at long range. Teaches the value of shooting.
 * And the value of using melee once the shooters are defeated
 *
 */
public class Archer extends CTFBattleClass {
	public static String Description = "Archer class specializes at iutputting large amount of damage from afar.";
	@Override
	public void onInitialization() {
	}

	@Override
	public void onDefeat(Player successor) {
	}

	@Override
	public void onEntityHit(Entity victim, DamageState damage, CancelState cancel, DamageType type) {
		// if it's a projectile shot from a far distance, the victim dies instantly
		if(victim instanceof LivingEntity && type == DamageType.PROJECTILE) {
			// Distance is measured from the archer's current position, not from where the shot
			// started; a hit at 100.5 blocks kills, one at exactly 100 does not. Both locations
			// must be in the same world, or Bukkit's distance throws. The damage and cancel states
			// are left unchanged.
			if(getPlayer().getLocation().distance(victim.getLocation()) > 100d) {
				((LivingEntity)victim).setHealth(0d);
			}
		}
	}
	@Override
	public ItemStack[] getArmor() {
		return new ItemStack[] {
				new ItemStack(Material.CHAINMAIL_HELMET), // helmet
				new ItemStack(Material.CHAINMAIL_CHESTPLATE), // chestplate
				new ItemStack(Material.CHAINMAIL_LEGGINGS), // leggings
				new ItemStack(Material.CHAINMAIL_BOOTS) // boots
		};
	}

	@Override
	public ItemStack[] getEquipment() {
		ItemStack bow = new ItemStack(Material.BOW);
		// Infinity keeps the single arrow from being used up; addEnchantment rejects a level that
		// is outside the enchantment's allowed range.
		bow.addEnchantment(Enchantment.ARROW_INFINITE, 1);
		bow.addEnchantment(Enchantment.ARROW_KNOCKBACK, 1);
		// Array order sets positions: 0 sword, 1 bow, 3 cooked beef, 5 arrow, with AIR at 2 and 4.
		return new ItemStack[] {
				new ItemStack(Material.STONE_SWORD), bow, // bow
				new ItemStack(Material.AIR), new ItemStack(Material.COOKED_BEEF),
				new ItemStack(Material.AIR),
				new ItemStack(Material.ARROW)
		};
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
