/*
 * Registers five player chat commands on the command manager once it has been constructed: status,
 * dodge, reset, truereset and timelinereset. Each handler takes the source's entity, acts only
 * when it is a class_3222 player, and hands off to a private method. That method reads the
 * player's compound from SansTransformationRelic.getSansData and checks the caldatro.transformed
 * flag and any count threshold. Every method except the status display then edits caldatro.* keys
 * and writes the compound back with setSansData. The reset tiers build on each other: reset needs
 * level 20, truereset needs 10 resets and runs a reset first, and timelinereset needs 15 resets
 * and can grant a random final form.
 */
package caldatro.mixin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;

import java.util.Random;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_7157;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import caldatro.SansTransformationRelic;
import caldatro.item.SansTransformationRelicItem;

@Mixin(class_2170.class)
public class CommandManagerMixin {
    
    /**
     * Injected at the constructor's TAIL so the dispatcher returned by method_9235 already exists
     * when the literals are registered. The two leading parameters mirror the constructor's own
     * and are not used here.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void caldatro$registerCommands(class_2170.class_5364 environment, class_7157 registryAccess, CallbackInfo ci) {
        // Casting through Object is the usual mixin way to reach the target type, since the
        // compiler sees this as CommandManagerMixin.
        class_2170 commandManager = (class_2170) (Object) this;
        CommandDispatcher<class_2168> dispatcher = commandManager.method_9235();
        
        // Every handler returns 1 whether or not it acted, so a refused command still reports
        // success to the dispatcher. A source whose entity is not a class_3222 gets no message at
        // all.
        dispatcher.register(
            class_2170.method_9247("status")
                .executes(context -> {
                    class_2168 source = context.getSource();
                    class_1297 entity = source.method_9228();
                    if (entity instanceof class_3222 player) {
                        showStatus(player);
                    }
                    return 1;
                })
        );
        
        // dodge has two paths: the bool child argument forces a state, while the bare literal
        // passes null, which toggleDodge reads as flipping the stored value.
        dispatcher.register(
            class_2170.method_9247("dodge")
                .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                    .executes(context -> {
                        class_2168 source = context.getSource();
                        class_1297 entity = source.method_9228();
                        if (entity instanceof class_3222 player) {
                            boolean enabled = BoolArgumentType.getBool(context, "enabled");
                            toggleDodge(player, enabled);
                        }
                        return 1;
                    })
                )
                .executes(context -> {
                    class_2168 source = context.getSource();
                    class_1297 entity = source.method_9228();
                    if (entity instanceof class_3222 player) {
                        toggleDodge(player, null);
                    }
                    return 1;
                })
        );
        
        dispatcher.register(
            class_2170.method_9247("reset")
                .executes(context -> {
                    class_2168 source = context.getSource();
                    class_1297 entity = source.method_9228();
                    if (entity instanceof class_3222 player) {
                        performReset(player);
                    }
                    return 1;
                })
        );
        
        dispatcher.register(
            class_2170.method_9247("truereset")
                .executes(context -> {
                    class_2168 source = context.getSource();
                    class_1297 entity = source.method_9228();
                    if (entity instanceof class_3222 player) {
                        performTrueReset(player);
                    }
                    return 1;
                })
        );
        
        dispatcher.register(
            class_2170.method_9247("timelinereset")
                .executes(context -> {
                    class_2168 source = context.getSource();
                    class_1297 entity = source.method_9228();
                    if (entity instanceof class_3222 player) {
                        performTimelineReset(player);
                    }
                    return 1;
                })
        );
    }
    
    /**
     * Read-only: nothing here calls setSansData. Missing keys fall back to the orElse defaults, so
     * a transformed player with no stored level sees level 1, XP 0/100, form CLASSIC_SANS and
     * dodge ON.
     */
    private void showStatus(class_3222 player) {
        class_2487 data = SansTransformationRelic.getSansData(player);
        
        if (!data.method_10577("caldatro.transformed").orElse(false)) {
            player.method_7353(class_2561.method_43470("You are not transformed.").method_27692(class_124.field_1061), false);
            return;
        }
        
        int level = data.method_10550("caldatro.level").orElse(1);
        float xp = data.method_10583("caldatro.xp").orElse(0.0f);
        float xpToNext = data.method_10583("caldatro.xp_to_next").orElse(100.0f);
        int resetCount = data.method_10550("caldatro.reset_count").orElse(0);
        String soulTrait = data.method_10558("caldatro.soul_trait").orElse("DETERMINATION");
        String auForm = data.method_10558("caldatro.au_form").orElse("CLASSIC_SANS");
        float stamina = data.method_10583("caldatro.stamina").orElse(100.0f);
        float maxStamina = data.method_10583("caldatro.max_stamina").orElse(100.0f);
        boolean dodgeEnabled = data.method_10577("caldatro.dodge_enabled").orElse(true);
        int conduitSouls = data.method_10550("caldatro.conduit_souls").orElse(0);
        int nexusCode = data.method_10550("caldatro.nexus_code").orElse(0);
        int cosmicEssence = data.method_10550("caldatro.cosmic_essence").orElse(0);
        
        player.method_7353(class_2561.method_43470("=== SANS STATUS ===")
            .method_27695(class_124.field_1078, class_124.field_1067), false);
        // The int casts truncate, so an XP of 57.9 toward 100.0 shows as 57/100.
        player.method_7353(class_2561.method_43470("Level: " + level + " (XP: " + (int)xp + "/" + (int)xpToNext + ")")
            .method_27692(class_124.field_1054), false);
        player.method_7353(class_2561.method_43470("Soul Trait: " + soulTrait)
            .method_27692(class_124.field_1075), false);
        player.method_7353(class_2561.method_43470("AU Form: " + auForm)
            .method_27692(class_124.field_1076), false);
        player.method_7353(class_2561.method_43470("Reset Count: " + resetCount)
            .method_27692(class_124.field_1080), false);
        // These two values come from the player entity rather than the compound and are formatted
        // to one decimal place, e.g. 19.5/20.0.
        player.method_7353(class_2561.method_43470("Health: " + String.format("%.1f", player.method_6032()) + "/" + String.format("%.1f", player.method_6063()))
            .method_27692(class_124.field_1061), false);
        player.method_7353(class_2561.method_43470("Stamina: " + (int)stamina + "/" + (int)maxStamina + " (Dodge: " + (dodgeEnabled ? "ON" : "OFF") + ")")
            .method_27692(class_124.field_1060), false);
        
        // The cosmic block appears only when at least one of the three counters is positive; a
        // player at 0/0/0 sees just the base lines.
        if (conduitSouls > 0 || nexusCode > 0 || cosmicEssence > 0) {
            player.method_7353(class_2561.method_43470("=== COSMIC RESOURCES ===")
                .method_27695(class_124.field_1064, class_124.field_1067), false);
            player.method_7353(class_2561.method_43470("Conduit Souls: " + conduitSouls)
                .method_27692(class_124.field_1065), false);
            player.method_7353(class_2561.method_43470("Nexus Code: " + nexusCode)
                .method_27692(class_124.field_1078), false);
            player.method_7353(class_2561.method_43470("Cosmic Essence: " + cosmicEssence)
                .method_27692(class_124.field_1079), false);
        }
    }
    
    /**
     * A null enabled means toggle. Because the stored default is true, the first bare dodge on a
     * player with no dodge_enabled key turns it off.
     */
    private void toggleDodge(class_3222 player, Boolean enabled) {
        class_2487 data = SansTransformationRelic.getSansData(player);
        
        if (!data.method_10577("caldatro.transformed").orElse(false)) {
            player.method_7353(class_2561.method_43470("You must be transformed to use this command.").method_27692(class_124.field_1061), false);
            return;
        }
        
        boolean currentState = data.method_10577("caldatro.dodge_enabled").orElse(true);
        // An explicit value wins even if it matches the current state: dodge false on a player
        // whose dodge is already off writes false again and still reports DISABLED.
        boolean newState = enabled != null ? enabled : !currentState;
        
        data.method_10556("caldatro.dodge_enabled", newState);
        SansTransformationRelic.setSansData(player, data);
        
        player.method_7353(class_2561.method_43470("Dodge system: " + (newState ? "ENABLED" : "DISABLED"))
            .method_27692(newState ? class_124.field_1060 : class_124.field_1061), false);
    }
    
    // Returns whether the reset was actually carried out.
    private boolean performReset(class_3222 player) {
        // Guarded by the transformed flag and level 20. It adds one to reset_count and returns
        // level, XP and XP-to-next to their starting values of 1, 0 and 100.
        class_2487 data = SansTransformationRelic.getSansData(player);
        
        if (!data.method_10577("caldatro.transformed").orElse(false)) {
            player.method_7353(class_2561.method_43470("You must be transformed to use this command.").method_27692(class_124.field_1061), false);
            return false;
        }
        
        int level = data.method_10550("caldatro.level").orElse(1);
        // Level 19 or lower is refused before anything is written, and the false result also stops
        // performTrueReset.
        if (level < 20) {
            player.method_7353(class_2561.method_43470("You must reach level 20 to unlock the power of RESET.").method_27692(class_124.field_1061), false);
            return false;
        }
        
        // The incremented count is computed once, then stored, passed to checkAUEvolution and
        // printed. For example, a stored 4 becomes 5, which can trigger the first evolution.
        int resetCount = data.method_10550("caldatro.reset_count").orElse(0) + 1;
        
        data.method_10569("caldatro.reset_count", resetCount);
        data.method_10569("caldatro.level", 1);
        data.method_10548("caldatro.xp", 0.0f);
        data.method_10548("caldatro.xp_to_next", 100.0f);
        
        player.method_5996(class_5134.field_23716).method_6192(1.0);
        player.method_6033(1.0f);
        
        // Evolution writes au_form into this same compound, so it must run before the save below
        // for the new form to be stored.
        checkAUEvolution(player, data, resetCount);
        
        SansTransformationRelic.setSansData(player, data);
        
        player.method_7353(class_2561.method_43470("* The world around you dissolves...")
            .method_27695(class_124.field_1079, class_124.field_1056), false);
        player.method_7353(class_2561.method_43470("* Everything returns to the beginning.")
            .method_27695(class_124.field_1079, class_124.field_1056), false);
        player.method_7353(class_2561.method_43470("★ RESET COMPLETE ★")
            .method_27695(class_124.field_1065, class_124.field_1067), false);
        player.method_7353(class_2561.method_43470("Reset Count: " + resetCount)
            .method_27692(class_124.field_1054), false);
        
        // Once the count is 10 or more this hint prints on every reset, including those run by
        // truereset.
        if (resetCount >= 10) {
            player.method_7353(class_2561.method_43470("* The power of TRUE RESET stirs within you...")
                .method_27692(class_124.field_1064), false);
        }
        return true;
    }
    
    /**
     * Requires at least 10 stored resets, then runs a full performReset, which re-checks
     * transformation and level 20 and adds one more reset. Only if that succeeds is a conduit soul
     * added. E.g. at reset_count 14 and level 20, the count becomes 15, conduit_souls rises by one
     * and the timeline hint prints.
     */
    private void performTrueReset(class_3222 player) {
        class_2487 data = SansTransformationRelic.getSansData(player);
        
        if (!data.method_10577("caldatro.transformed").orElse(false)) {
            player.method_7353(class_2561.method_43470("You must be transformed to use this command.").method_27692(class_124.field_1061), false);
            return;
        }
        
        int resetCount = data.method_10550("caldatro.reset_count").orElse(0);
        if (resetCount < 10) {
            player.method_7353(class_2561.method_43470("You must perform 10 RESETs to unlock TRUE RESET.").method_27692(class_124.field_1061), false);
            return;
        }
        
        // The count is already 10 or more here, so the nested reset produces 11 or more and
        // checkAUEvolution's 5 and 10 cases never fire through truereset.
        if (!performReset(player)) {
            return;
        }
        
        // Re-read because performReset saved its own changes. The conduit soul increment and the
        // save below start from that stored state, not from the compound read before the reset.
        data = SansTransformationRelic.getSansData(player);
        player.method_7353(class_2561.method_43470("* Reality itself bends to your will...")
            .method_27695(class_124.field_1064, class_124.field_1056), false);
        player.method_7353(class_2561.method_43470("★ TRUE RESET EXECUTED ★")
            .method_27695(class_124.field_1064, class_124.field_1067), false);
        
        int conduitSouls = data.method_10550("caldatro.conduit_souls").orElse(0) + 1;
        data.method_10569("caldatro.conduit_souls", conduitSouls);
        
        SansTransformationRelic.setSansData(player, data);
        
        // Reads the count after the nested reset, so the hint first appears on the truereset that
        // raises it from 14 to 15.
        if (data.method_10550("caldatro.reset_count").orElse(0) >= 15) {
            player.method_7353(class_2561.method_43470("* The power to manipulate timelines awakens...")
                .method_27692(class_124.field_1074), false);
        }
    }
    
    /**
     * Unlike the other resets, this leaves level, XP and reset_count untouched. After the
     * transformed check and the 15-reset gate, it adds one each to nexus_code and cosmic_essence,
     * then tests all three resources.
     */
    private void performTimelineReset(class_3222 player) {
        class_2487 data = SansTransformationRelic.getSansData(player);
        
        if (!data.method_10577("caldatro.transformed").orElse(false)) {
            player.method_7353(class_2561.method_43470("You must be transformed to use this command.").method_27692(class_124.field_1061), false);
            return;
        }
        
        int resetCount = data.method_10550("caldatro.reset_count").orElse(0);
        if (resetCount < 15) {
            player.method_7353(class_2561.method_43470("You must perform 15 RESETs to unlock TIMELINE RESET.").method_27692(class_124.field_1061), false);
            return;
        }
        
        data.method_10569("caldatro.nexus_code", data.method_10550("caldatro.nexus_code").orElse(0) + 1);
        data.method_10569("caldatro.cosmic_essence", data.method_10550("caldatro.cosmic_essence").orElse(0) + 1);
        
        // Read back after the increments, so the test sees the new totals. E.g. 3 conduit souls
        // with 2 nexus code and 2 essence becomes 3/3/3 and triggers the conceptual form on this
        // call.
        int conduitSouls = data.method_10550("caldatro.conduit_souls").orElse(0);
        int nexusCode = data.method_10550("caldatro.nexus_code").orElse(0);
        int cosmicEssence = data.method_10550("caldatro.cosmic_essence").orElse(0);
        
        // In this class conduit souls are added only by truereset. The test runs on every call, so
        // a player who already meets it gets a fresh random conceptual form each time.
        if (conduitSouls >= 3 && nexusCode >= 3 && cosmicEssence >= 3) {
            evolveToConceptualForm(player, data);
        }
        
        // Saved after the evolution so the new form and the conceptual_achieved flag are stored
        // along with the counters.
        SansTransformationRelic.setSansData(player, data);
        
        player.method_7353(class_2561.method_43470("* The very fabric of existence trembles...")
            .method_27695(class_124.field_1063, class_124.field_1056), false);
        player.method_7353(class_2561.method_43470("★ TIMELINE RESET EXECUTED ★")
            .method_27695(class_124.field_1063, class_124.field_1067), false);
    }
    
    /**
     * Called only from performReset with the freshly incremented count. Exactly 5 evolves only a
     * CLASSIC_SANS player, and a missing au_form counts as CLASSIC_SANS. Exactly 10 evolves
     * whatever the current form is, and other counts change nothing.
     */
    private void checkAUEvolution(class_3222 player, class_2487 data, int resetCount) {
        String currentForm = data.method_10558("caldatro.au_form").orElse("CLASSIC_SANS");
        // A new Random is made for each call; each listed form has an equal chance, 1 in 5 in
        // either tier.
        Random random = new Random();
        
        if (resetCount == 5 && "CLASSIC_SANS".equals(currentForm)) {
            SansTransformationRelicItem.AUForm[] fiveResetForms = {
                SansTransformationRelicItem.AUForm.BLOODLINE_SANS,
                SansTransformationRelicItem.AUForm.SHATTER_SANS,
                SansTransformationRelicItem.AUForm.VOIDSTEP_SANS,
                SansTransformationRelicItem.AUForm.SOULBURN_SANS,
                SansTransformationRelicItem.AUForm.CHRONO_SANS
            };
            
            SansTransformationRelicItem.AUForm newForm = fiveResetForms[random.nextInt(fiveResetForms.length)];
            // Stores name(), the constant's identifier, while the message shows getName() in upper
            // case.
            data.method_10582("caldatro.au_form", newForm.name());
            
            player.method_7353(class_2561.method_43470("* Your essence transcends mortality...")
                .method_27692(class_124.field_1064), false);
            player.method_7353(class_2561.method_43470("★ EVOLVED TO " + newForm.getName().toUpperCase() + " ★")
                .method_27695(class_124.field_1064, class_124.field_1067), false);
        } else if (resetCount == 10) {
            SansTransformationRelicItem.AUForm[] tenResetForms = {
                SansTransformationRelicItem.AUForm.OVERCODE_SANS,
                SansTransformationRelicItem.AUForm.OBLIVION_SANS,
                SansTransformationRelicItem.AUForm.GENESIS_SANS,
                SansTransformationRelicItem.AUForm.DEATHCORE_SANS,
                SansTransformationRelicItem.AUForm.MYTHOS_SANS
            };
            
            SansTransformationRelicItem.AUForm newForm = tenResetForms[random.nextInt(tenResetForms.length)];
            data.method_10582("caldatro.au_form", newForm.name());
            
            player.method_7353(class_2561.method_43470("* Your power reaches outversal heights...")
                .method_27692(class_124.field_1063), false);
            player.method_7353(class_2561.method_43470("★ ASCENDED TO " + newForm.getName().toUpperCase() + " ★")
                .method_27695(class_124.field_1063, class_124.field_1067), false);
        }
    }
    
    /**
     * Picks one of four forms uniformly, 1 in 4 each, stores its constant name in au_form and sets
     * conceptual_achieved. It does not save; performTimelineReset calls setSansData afterwards.
     */
    private void evolveToConceptualForm(class_3222 player, class_2487 data) {
        Random random = new Random();
        SansTransformationRelicItem.AUForm[] conceptualForms = {
            SansTransformationRelicItem.AUForm.PARADOX_SANS,
            SansTransformationRelicItem.AUForm.NEXUSFLARE_SANS,
            SansTransformationRelicItem.AUForm.ECLIPSE_SANS,
            SansTransformationRelicItem.AUForm.APOTHEOSIS_SANS
        };
        
        SansTransformationRelicItem.AUForm finalForm = conceptualForms[random.nextInt(conceptualForms.length)];
        data.method_10582("caldatro.au_form", finalForm.name());
        data.method_10556("caldatro.conceptual_achieved", true);
        
        player.method_7353(class_2561.method_43470("* You have transcended the boundaries of existence itself...")
            .method_27695(class_124.field_1063, class_124.field_1056), false);
        player.method_7353(class_2561.method_43470("* Reality bends to accommodate your presence...")
            .method_27695(class_124.field_1063, class_124.field_1056), false);
        player.method_7353(class_2561.method_43470("★ CONCEPTUAL EVOLUTION COMPLETE ★")
            .method_27695(class_124.field_1068, class_124.field_1067), false);
        player.method_7353(class_2561.method_43470("★ " + finalForm.getName().toUpperCase() + " ★")
            .method_27695(class_124.field_1065, class_124.field_1067), false);
        player.method_7353(class_2561.method_43470("* You are no longer bound by the laws of any universe.")
            .method_27695(class_124.field_1063, class_124.field_1056), false);
    }
}
