/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.entity;

/** An arrow flies for one second, then lies on the ground. */
public class Arrow extends Entity implements Projectile {
    private LivingEntity shooter;
    private int flight;

    public LivingEntity getShooter() { return shooter; }
    public void setShooter(LivingEntity shooter) { this.shooter = shooter; }
    public boolean isOnGround() { return flight >= 20; }
    @Override public void tick() { flight++; }
    @Override public String toString() { return super.toString() + " shooter=" + shooter + " onGround=" + isOnGround(); }
}
