package ctf.eventmanipulation;

/**
 * DamageType, to alter combat play
 *
 */
public enum DamageType {
	/**
	 * Direct damage types as melee and TNT.
	 */
	DIRECT,
	/**
	 * Projectile damage type like arrow and fireball.
	 */
	PROJECTILE,
	/**
	 * Other damage type like potion.
	 */
	OTHER;
}
