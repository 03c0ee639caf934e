/*
 * A battle class with every hook empty and no Description field. ClassesIT expects the startup to
 * print "Class 'NoDescription' is missing description." and still list it, with its name used as
 * the description ("] NoDescription: NoDescription").
 */
import ctf.CTFBattleClass;
import ctf.eventmanipulation.CancelState;
import ctf.eventmanipulation.DamageState;
import ctf.eventmanipulation.DamageType;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** A battle class for the tests without a Description. */
public class NoDescription extends CTFBattleClass
{
	/**
	 * Null armor and null equipment are allowed; the class gets no items.
	 */
	public ItemStack[] getArmor() { return null; }
	public ItemStack[] getEquipment() { return null; }
	public void onInitialization() {}
	public void onPlayerKill(Player victim) {}
	public void onDefeat(Player killer) {}
	public void onEntityHit(Entity victim, DamageState damage, CancelState cancel, DamageType type) {}
	public void onGetHit(Entity damager, double damage, DamageType type) {}
	public void onEntityRightClick(Entity entity) {}
	public void onBlockRightClick(Block block) {}
	public void onBlockLeftClick(Block block) {}
	public void onAirRightClick() {}
	public void onAirLeftClick() {}
	public void onDropItem(ItemStack item) {}
	public void onExplosionCreated(int id, Block[] blocks, CancelState cancel) {}
}
