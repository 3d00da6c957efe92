/*
 * Turns a player into Sans when the relic item is used. A use first checks the player's shared
 * tag; if the player is not yet transformed, it stores a fresh tag with starting stats, a random
 * soul trait and the first form. It then empties the held stack and rewrites the player's health
 * and trait attribute modifiers. All stat state goes through SansTransformationRelic.getSansData
 * and setSansData. Each modifier uses a fixed id in the caldatro namespace and is removed before
 * it is added.
 */
package caldatro.item;

import java.util.Random;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_6880;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import caldatro.SansTransformationRelic;

public class SansTransformationRelicItem extends class_1792 {
    private static final Logger LOGGER = LoggerFactory.getLogger("caldatro");

    /**
     * Only JUSTICE and BRAVERY receive attribute modifiers in applySoulTraitBuffs. For every
     * trait, the description is sent to the player once, at transformation.
     */
    public enum SoulTrait {
        DETERMINATION("Determination", "Increased XP gain and damage resistance"),
        JUSTICE("Justice", "Enhanced attack damage and knockback"),
        PATIENCE("Patience", "Faster health regeneration and stamina recovery"),
        BRAVERY("Bravery", "Increased attack speed and movement speed"),
        KINDNESS("Kindness", "Enhanced healing effects and reduced fall damage"),
        INTEGRITY("Integrity", "Improved defense and magic resistance"),
        PERSEVERANCE("Perseverance", "Increased stamina capacity and endurance");

        private final String name;
        private final String description;

        SoulTrait(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public String getName() { return name; }
        public String getDescription() { return description; }
    }

    /**
     * Each form carries a reset count of 0, 5, 10 or 15. A new transformation always starts at
     * CLASSIC_SANS with reset_count 0.
     */
    public enum AUForm {
        CLASSIC_SANS("Classic Sans", 0),
        BLOODLINE_SANS("Bloodline Sans", 5),
        SHATTER_SANS("Shatter Sans", 5),
        VOIDSTEP_SANS("Voidstep Sans", 5),
        SOULBURN_SANS("Soulburn Sans", 5),
        CHRONO_SANS("Chrono Sans", 5),
        OVERCODE_SANS("Overcode Sans", 10),
        OBLIVION_SANS("Oblivion Sans", 10),
        GENESIS_SANS("Genesis Sans", 10),
        DEATHCORE_SANS("Deathcore Sans", 10),
        MYTHOS_SANS("Mythos Sans", 10),
        PARADOX_SANS("Paradox Sans", 15),
        NEXUSFLARE_SANS("Nexusflare Sans", 15),
        ECLIPSE_SANS("Eclipse Sans", 15),
        APOTHEOSIS_SANS("Apotheosis Sans", 15);

        private final String name;
        private final int requiredResets;

        AUForm(String name, int requiredResets) {
            this.name = name;
            this.requiredResets = requiredResets;
        }

        public String getName() { return name; }
        public int getRequiredResets() { return requiredResets; }
    }

    public SansTransformationRelicItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // When this world flag is set, the use returns at once without touching any data, so the
        // class_3222 cast below never runs in that case.
        if (world.field_9236) {
            return class_1269.field_5812;
        }

        class_3222 player = (class_3222) user;
        class_1799 stack = user.method_5998(hand);

        // Check if player is already transformed
        class_2487 sansData = SansTransformationRelic.getSansData(player);
        // The boolean lookup yields an Optional, so a tag without the key, such as the empty one
        // getSansData creates, counts as not transformed. A transformed player keeps the relic and
        // only gets a message.
        if (sansData.method_10577("caldatro.transformed").orElse(false)) {
            player.method_7353(class_2561.method_43470("You are already transformed into Sans.").method_27692(class_124.field_1078), false);
            return class_1269.field_5814;
        }

        // Transform the player
        transformPlayer(player);
        stack.method_7939(0); // Consume the item

        return class_1269.field_5812;
    }

    private void transformPlayer(class_3222 player) {
        // Builds a fresh tag that replaces whatever the map held, so no value carries over from an
        // earlier tag.
        class_2487 transformationData = new class_2487();
        Random random = new Random();

        transformationData.method_10556("caldatro.transformed", true);
        transformationData.method_10569("caldatro.level", 1);
        transformationData.method_10548("caldatro.xp", 0);
        transformationData.method_10548("caldatro.xp_to_next", 100);
        transformationData.method_10569("caldatro.reset_count", 0);
        transformationData.method_10548("caldatro.stamina", 100);
        transformationData.method_10548("caldatro.max_stamina", 100);
        transformationData.method_10556("caldatro.dodge_enabled", true);

        SoulTrait[] traits = SoulTrait.values();
        // nextInt(7) over the seven traits gives an index from 0 to 6, each equally likely. A new
        // Random is created for every transformation.
        SoulTrait selectedTrait = traits[random.nextInt(traits.length)];
        // The trait is stored as the enum constant name, for example JUSTICE, so reading it back
        // needs SoulTrait.valueOf, not the display name from getName.
        transformationData.method_10582("caldatro.soul_trait", selectedTrait.name());
        transformationData.method_10582("caldatro.au_form", AUForm.CLASSIC_SANS.name());
        transformationData.method_10569("caldatro.conduit_souls", 0);
        transformationData.method_10569("caldatro.nexus_code", 0);
        transformationData.method_10569("caldatro.cosmic_essence", 0);

        SansTransformationRelic.setSansData(player, transformationData);

        setBaseHealth(player, 1.0f);
        applySoulTraitBuffs(player, selectedTrait);

        player.method_7353(class_2561.method_43470("\u2605 TRANSFORMATION COMPLETE \u2605").method_27695(class_124.field_1065, class_124.field_1067), false);
        player.method_7353(class_2561.method_43470("You have become Sans from Undertale.").method_27692(class_124.field_1078), false);
        player.method_7353(class_2561.method_43470("Your soul trait is: " + selectedTrait.getName()).method_27692(class_124.field_1054), false);
        player.method_7353(class_2561.method_43470(selectedTrait.getDescription()).method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470("Your health has been set to 1 HP. Be careful!").method_27692(class_124.field_1061), false);
        player.method_7353(class_2561.method_43470("Use /status to view your current stats.").method_27692(class_124.field_1060), false);

        LOGGER.info("Player {} has been transformed into Sans with soul trait {}",
                   player.method_5477().getString(), selectedTrait.getName());
    }

    /**
     * Sets health through an offset from a base of 20: for health 1.0 the modifier is 1.0 - 20.0 =
     * -19.0, so a base of 20 ends at 1. The old modifier with the same id is removed first so
     * repeated calls don't stack. Current health is then set to the new value.
     */
    private void setBaseHealth(class_3222 player, float health) {
        player.method_5996(class_5134.field_23716)
            .method_6200(class_2960.method_60655("caldatro", "base_health"));

        class_1322 healthModifier = new class_1322(
            class_2960.method_60655("caldatro", "base_health"),
            health - 20.0f,
            class_1322.class_1323.field_6328
        );
        player.method_5996(class_5134.field_23716).method_26835(healthModifier);
        player.method_6033(health);
    }

    /**
     * Clears all three trait modifier ids first, so a change of trait leaves no old bonus behind.
     * It then adds bonuses only for JUSTICE (soul_trait_attack_damage +2.0) and BRAVERY
     * (soul_trait_attack_speed +0.5, soul_trait_movement_speed +0.1); every other trait ends with
     * none of the three.
     */
    private void applySoulTraitBuffs(class_3222 player, SoulTrait trait) {
        String[] attributes = {"attack_damage", "movement_speed", "attack_speed"};
        for (String attr : attributes) {
            class_2960 id = class_2960.method_60655("caldatro", "soul_trait_" + attr);
            // Maps each id suffix to its attribute, so the removed ids match the ones
            // addAttributeModifier creates.
            switch (attr) {
                case "attack_damage" -> player.method_5996(class_5134.field_23721).method_6200(id);
                case "movement_speed" -> player.method_5996(class_5134.field_23719).method_6200(id);
                case "attack_speed" -> player.method_5996(class_5134.field_23723).method_6200(id);
            }
        }

        switch (trait) {
            case JUSTICE -> addAttributeModifier(player, class_5134.field_23721, "soul_trait_attack_damage", 2.0f);
            case BRAVERY -> {
                addAttributeModifier(player, class_5134.field_23723, "soul_trait_attack_speed", 0.5f);
                addAttributeModifier(player, class_5134.field_23719, "soul_trait_movement_speed", 0.1f);
            }
        }
    }

    /**
     * Builds the id in the caldatro namespace from name, so name must match a suffix cleared in
     * applySoulTraitBuffs for a later removal to find the modifier.
     */
    private void addAttributeModifier(class_3222 player, class_6880<class_1320> attribute, String name, float value) {
        class_1322 modifier = new class_1322(
            class_2960.method_60655("caldatro", name),
            value,
            class_1322.class_1323.field_6328
        );
        player.method_5996(attribute).method_26835(modifier);
    }

    @Override
    public boolean method_7886(class_1799 stack) {
        return true;
    }

    @Override
    public class_2561 method_7864(class_1799 stack) {
        return class_2561.method_43470("Sans Transformation Relic")
            .method_27695(class_124.field_1078, class_124.field_1067);
    }
}
