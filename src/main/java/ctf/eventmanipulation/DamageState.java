/*
 * Mutable damage amount passed to onEntityHit, so a class hook can read or replace it.
 */
package ctf.eventmanipulation;

public final class DamageState {
	private double damage;
	public final void setDamage(double damage) {
		this.damage = damage;
	}
	public final double getDamage() {
		return damage;
	}
	public DamageState(double initDamage) {
		damage = initDamage;
	}
}
