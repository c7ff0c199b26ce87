// Stand-in for Minecraft's LivingEntity (intermediary class_1309): health, death and status effects.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private float health;

    public class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        health = type.maxHealth;
    }

    public float method_6032() { return health; }
    public float method_6063() { return method_5864().maxHealth; }

    @Override
    public boolean method_5805() { return super.method_5805() && health > 0; }

    /** Hurts the entity; it dies and is removed at 0 health. */
    @Override
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        lastDamageSource = source;
        if (!method_5805()) return false;
        // Resistance takes a fifth off per level, so level V (amplifier 4) takes it all.
        class_1293 resistance = effects.get(class_1294.field_5907);
        if (resistance != null) amount *= Math.max(0, 1 - 0.2f * (resistance.method_5578() + 1));
        // Armor and hurt cooldowns don't apply here, unlike the game.
        health = Math.max(0, health - amount);
        if (health <= 0) method_31472();
        return true;
    }

    /** Kept unless a stronger or longer one of the same effect is already on. */
    public boolean method_6092(class_1293 effect) {
        class_1293 had = effects.get(effect.method_5579());
        if (had != null && (had.method_5578() > effect.method_5578()
                || had.method_5578() == effect.method_5578() && had.method_5584() >= effect.method_5584())) return false;
        effects.put(effect.method_5579(), effect);
        return true;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // The game's infinite duration, -1, is dropped on the first tick here.
        effects.values().removeIf(e -> --e.duration <= 0);
    }
}
