/*
 * Registers the relic item under the mod's namespace at startup and adds it to an item group. It
 * also keeps each player's transformation data in a static map keyed by the player's UUID. The
 * item class reads that data through getSansData and replaces it through setSansData. Both work
 * only in memory, so the data lasts only as long as the loaded class.
 */
package caldatro;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import caldatro.item.SansTransformationRelicItem;

public class SansTransformationRelic implements ModInitializer {
    public static final String MOD_ID = "sans-transformation-relic";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Item instance
    public static class_1792 SansTransformationRelic_ITEM;

    // Per-player transformation data, kept in memory by UUID
    private static final Map<UUID, class_2487> SANS_DATA = new HashMap<>();

    /**
     * Creates and stores an empty tag on a player's first lookup, so callers never receive null.
     */
    public static class_2487 getSansData(class_3222 player) {
        return SANS_DATA.computeIfAbsent(player.method_5667(), k -> new class_2487());
    }

    /**
     * Replaces the player's whole tag instead of merging keys, so any key missing from the new tag
     * is dropped.
     */
    public static void setSansData(class_3222 player, class_2487 tag) {
        SANS_DATA.put(player.method_5667(), tag);
    }

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing Sans Transformation Relic Mod!");

        class_2960 itemId = class_2960.method_60655(MOD_ID, "caldatro");
        class_5321<class_1792> itemKey = class_5321.method_29179(class_7924.field_41197, itemId);

        SansTransformationRelic_ITEM = registerItem(
            itemKey,
            settings -> new SansTransformationRelicItem(settings),
            new class_1792.class_1793().method_63686(itemKey).method_7889(1)
        );

        // The listener reads the static item field, so the registration just above must run first.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).register(entries -> {
            entries.method_45421(SansTransformationRelic_ITEM);
        });

        LOGGER.info("Sans Transformation Relic mod initialized successfully!");
    }

    /**
     * Applies the key to the settings and has the factory build the item from them. It then
     * registers the item under the same key and returns the result of the registry call, which the
     * caller stores in the static field.
     */
    private static <T extends class_1792> T registerItem(class_5321<class_1792> key, Function<class_1792.class_1793, T> factory, class_1792.class_1793 settings) {
        class_1792.class_1793 idSettings = settings.method_63686(key);
        T item = factory.apply(idSettings);
        return class_2378.method_39197(class_7923.field_41178, key, item);
    }
}
