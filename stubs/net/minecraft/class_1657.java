// Stand-in for Minecraft's PlayerEntity (with the LivingEntity parts the mod calls): health, attributes,
// hands, chat, and the tick and damage methods that the mod's mixin hooks.
package net.minecraft;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1657 extends class_1297 {
    private final Map<class_6880<class_1320>, class_1324> attributes = new HashMap<>();
    private final Map<class_1268, class_1799> hands = new EnumMap<>(class_1268.class);
    public final List<String> inbox = new ArrayList<>();
    /** Set by creative mode, as the game's player abilities are: damage is then ignored. */
    public boolean invulnerable;
    private float health;

    public class_1657(class_1937 world, String name) {
        super(world, name);
        health = method_6063();
    }

    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.computeIfAbsent(attribute, a -> new class_1324(a.value()));
    }

    public float method_6032() { return health; }

    public float method_6063() { return (float) method_5996(class_5134.field_23716).method_6194(); }

    public void method_6033(float health) { this.health = Math.max(0, Math.min(method_6063(), health)); }

    /** Heals a living player; one at 0 health (dead) stays there. */
    public void method_6025(float amount) {
        if (health > 0) {
            method_6033(health + amount);
        }
    }

    public class_1799 method_5998(class_1268 hand) { return hands.getOrDefault(hand, class_1799.EMPTY); }

    public void setStackInHand(class_1268 hand, class_1799 stack) { hands.put(hand, stack); }

    public void method_7353(class_2561 message, boolean actionBar) {
        inbox.add((actionBar ? "[action bar] " : "") + message.getString());
    }

    /**
     * Empty in this stub, unlike Minecraft, where each tick updates and moves the player.
     */
    public void tick() {
    }

    public boolean damage(class_3218 world, class_1282 source, float amount) {
        if (invulnerable) {
            return false;
        }
        method_6033(health - amount);
        return true;
    }
}
