/* Stand-in for the Bukkit 1.8 API (not the real one): only the members the CTF plugin and the stand-in server call. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.potion.PotionEffect;

public class LivingEntity extends Entity {
    private final String kind;
    private double health = 20;
    private final List<PotionEffect> effects = new ArrayList<>();

    public LivingEntity(String kind) { this.kind = kind; }
    public double getHealth() { return health; }
    public void setHealth(double health) { this.health = health; }
    public double getMaxHealth() { return 20; }
    public boolean addPotionEffect(PotionEffect effect) { return effects.add(effect); }
    public List<PotionEffect> getActivePotionEffects() { return effects; }
    @Override public String toString() { return kind + "#" + getEntityId(); }
}
