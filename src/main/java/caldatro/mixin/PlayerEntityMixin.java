/*
 * Runs a transformation mode for players by hooking the player's tick and damage methods. All of
 * its state lives in one class_2487, read through SansTransformationRelic.getSansData and written
 * back with setSansData. On each server tick, a transformed player regains stamina, and one trait
 * changes fall distance. On damage, a dodge roll can cancel the hit at a stamina cost. Otherwise
 * the amount, cut by some traits, is stashed in a field at HEAD and turned into XP at RETURN, but
 * only if the damage call returned true. Enough XP raises the level and max health and sends chat
 * messages.
 */
package caldatro.mixin;

import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import caldatro.SansTransformationRelic;

/**
 * Applied to class_1657, so the casts of this through Object below give the player instance the
 * hooks run on.
 */
@Mixin(class_1657.class)
public class PlayerEntityMixin {
    // The amount that a hit in progress gives XP for, kept from HEAD until damage returns
    @Unique
    private float caldatro$xpDamage;
    
    /**
     * Runs at the start of every tick. It returns early when the world's field_9236 is true or
     * when the player is not a class_3222.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void caldatro$onPlayerTick(CallbackInfo ci) {
        class_1657 player = (class_1657)(Object)this;
        if (player.method_37908().field_9236 || !(player instanceof class_3222)) {
            return;
        }
        
        class_3222 serverPlayer = (class_3222) player;
        // The compound is read once here, both handlers change it in place, and the write-back
        // below stores their changes. An untransformed player returns before any write.
        class_2487 sansData = SansTransformationRelic.getSansData(serverPlayer);
        
        // Only process if transformed
        if (!sansData.method_10577("caldatro.transformed").orElse(false)) {
            return;
        }
        
        // Regenerate Stamina (slowly)
        handleStaminaRegeneration(serverPlayer, sansData);
        
        // Soul Trait Effects
        handleSoulTraitEffects(serverPlayer, sansData);
        
        SansTransformationRelic.setSansData(serverPlayer, sansData);
    }
    
    private void handleStaminaRegeneration(class_3222 player, class_2487 data) {
        // Missing keys fall back to 100 stamina and a cap of 100. A missing trait becomes an empty
        // string, which matches none of the trait checks.
        float currentStamina = data.method_10583("caldatro.stamina").orElse(100.0f);
        float maxStamina = data.method_10583("caldatro.max_stamina").orElse(100.0f);
        String soulTraitName = data.method_10558("caldatro.soul_trait").orElse("");
        
        // Base gain is 0.5 per tick, so refilling from 0 to 100 takes 200 ticks. PATIENCE doubles
        // the gain to 1.0, which cuts that to 100 ticks.
        float regenRate = 0.5f;
        if ("PATIENCE".equals(soulTraitName)) {
            regenRate *= 2.0f;
        }
        if ("PERSEVERANCE".equals(soulTraitName)) {
            // Perseverance raises the stamina cap for this tick; not stored, so it does not compound
            maxStamina *= 1.5f;
        }
        
        // Min clamps to the cap, so 99.8 plus 0.5 becomes 100. Stamina already at or above the cap
        // is left as stored and is not written.
        if (currentStamina < maxStamina) {
            currentStamina = Math.min(maxStamina, currentStamina + regenRate);
            data.method_10548("caldatro.stamina", currentStamina);
        }
    }
    
    private void handleSoulTraitEffects(class_3222 player, class_2487 data) {
        String soulTraitName = data.method_10558("caldatro.soul_trait").orElse("");
        
        // Passive soul trait effect
        if ("KINDNESS".equals(soulTraitName)) {
            // Reduce fall damage
            if (player.field_6017 > 0.0) {
                // This runs every tick while the distance is positive, so the distance is halved
                // again on each tick of a fall.
                player.field_6017 *= 0.5; // Reduce fall distance
            }
        }
    }
    
    /**
     * Cancellable, so a dodge can end the damage call at its head with a false result.
     */
    @Inject(method = "damage", at = @At("HEAD"), cancellable = true)
    private void caldatro$onDamage(class_3218 world, class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        class_1657 player = (class_1657)(Object)this;
        if (player instanceof class_3222) {
            class_3222 serverPlayer = (class_3222) player;
            class_2487 sansData = SansTransformationRelic.getSansData(serverPlayer);
            
            // Only process if transformed
            if (!sansData.method_10577("caldatro.transformed").orElse(false)) {
                return;
            }
            
            // Soul Trait reduction of the amount used for XP gain
            String soulTraitName = sansData.method_10558("caldatro.soul_trait").orElse("");
            // Amount is a local parameter copy, so these cuts only change the XP stash below and
            // not the damage the method goes on to apply.
            if ("DETERMINATION".equals(soulTraitName)) {
                amount *= 0.9f; // 10% less
            } else if ("INTEGRITY".equals(soulTraitName)) {
                amount *= 0.85f; // 15% less
            }
            
            // Handle dodge mode
            boolean dodgeEnabled = sansData.method_10577("caldatro.dodge_enabled").orElse(true);
            float currentStamina = sansData.method_10583("caldatro.stamina").orElse(100.0f);
            
            // A dodge needs at least 20 stamina and a roll under 0.3, and it costs exactly 20. For
            // example, 45 stamina allows two dodges before dropping to 5.
            if (dodgeEnabled && currentStamina >= 20.0f) {
                if (Math.random() < 0.3) { // 30% dodge chance
                    sansData.method_10548("caldatro.stamina", currentStamina - 20.0f);
                    SansTransformationRelic.setSansData(serverPlayer, sansData);
                    serverPlayer.method_7353(
                        class_2561.method_43470("★ DODGED ★").method_27695(class_124.field_1078, class_124.field_1067), 
                        true
                    );
                    
                    // Setting a return value on this cancellable callback makes the damage method
                    // return false at once. The XP stash below is skipped, so a dodged hit gives
                    // no XP.
                    cir.setReturnValue(false); // Cancel the damage
                    return;
                }
            }
            
            // Gain XP from damage that was not dodged, once the damage method shows it landed
            if (amount > 0) {
                // Kept in the instance field because the RETURN hook receives the original amount,
                // not this reduced one.
                caldatro$xpDamage = amount;
            }
        }
    }
    
    @Inject(method = "damage", at = @At("RETURN"))
    private void caldatro$afterDamage(class_3218 world, class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        float xpDamage = caldatro$xpDamage;
        // Cleared before the check, so a stash from one call is never reused by a later damage
        // call.
        caldatro$xpDamage = 0;
        // Damage that the game ignores (creative mode, invulnerability frames) returns false
        if (xpDamage > 0 && cir.getReturnValue()) {
            // The cast holds because the field is only set inside the class_3222 branch of the
            // HEAD hook.
            class_3222 serverPlayer = (class_3222)(Object)this;
            class_2487 sansData = SansTransformationRelic.getSansData(serverPlayer);
            gainCombatXP(serverPlayer, sansData, xpDamage);
            SansTransformationRelic.setSansData(serverPlayer, sansData);
        }
    }
    
    private void gainCombatXP(class_3222 player, class_2487 data, float damageAmount) {
        float currentXP = data.method_10583("caldatro.xp").orElse(0.0f);
        float xpToNext = data.method_10583("caldatro.xp_to_next").orElse(100.0f);
        int currentLevel = data.method_10550("caldatro.level").orElse(1);
        String soulTraitName = data.method_10558("caldatro.soul_trait").orElse("");
        
        // Gain XP based on damage taken
        float xpGain = damageAmount * 2.0f;
        if ("DETERMINATION".equals(soulTraitName)) {
            xpGain *= 1.5f; // 50% more XP gain
        }
        
        // Resets affect XP gain
        int resetCount = data.method_10550("caldatro.reset_count").orElse(0);
        // The reset multipliers stack. At 10 or more resets both apply, 1.2 × 0.8 = 0.96, so gain
        // ends up 4% below a player with fewer than 5 resets.
        if (resetCount >= 5) {
            xpGain *= 1.2f;
        }
        
        // After many resets, XP becomes harder to gain
        if (resetCount >= 10) {
            xpGain *= 0.8f; // Harder to level up
        }
        
        currentXP += xpGain;
        
        // A hit gains at most one level, and XP beyond the threshold is dropped because levelUp
        // sets XP back to 0.
        if (currentXP >= xpToNext) {
            levelUp(player, data, currentLevel + 1);
        } else {
            data.method_10548("caldatro.xp", currentXP);
        }
    }
    
    private void levelUp(class_3222 player, class_2487 data, int newLevel) {
        data.method_10569("caldatro.level", newLevel);
        data.method_10548("caldatro.xp", 0.0f);
        // The next threshold is 100 plus 25 per level, so reaching level 2 sets it to 150 and
        // level 3 to 175.
        data.method_10548("caldatro.xp_to_next", 100.0f + (newLevel * 25.0f));
        
        // Apply level up bonuses (max HP focused)
        float healthIncrease = 0.5f; // +0.5 max HP per level
        // Reads the attribute's method_6201 value, adds 0.5 and writes the sum with method_6192,
        // then passes the same 0.5 to method_6025.
        float currentMaxHealth = (float)player.method_5996(class_5134.field_23716).method_6201();
        player.method_5996(class_5134.field_23716).method_6192(currentMaxHealth + healthIncrease);
        player.method_6025(healthIncrease);
        
        // Level up messages, cycling with the level
        String[] levelMessages = {
            "* The human grows stronger...",
            "* Their DETERMINATION fills them with power.",
            "* You feel your sins crawling on your back.",
            "* The power to reset grows within you...",
            "* Something is stirring in the darkness.",
            "* Your soul burns brighter.",
            "* The timeline trembles at your presence.",
            "* You are filled with DETERMINATION.",
            "* Power flows through your essence.",
            "* The void whispers your name..."
        };
        // The index cycles through the ten messages starting at level 1. Level 2 shows the second
        // message, and level 11 wraps back to the first.
        String message = levelMessages[(newLevel - 1) % levelMessages.length];
        
        player.method_7353(
            class_2561.method_43470("★ LEVEL UP ★").method_27695(class_124.field_1065, class_124.field_1067),
            false
        );
        player.method_7353(
            class_2561.method_43470("Level " + newLevel).method_27692(class_124.field_1054),
            false
        );
        player.method_7353(
            class_2561.method_43470(message).method_27695(class_124.field_1079, class_124.field_1056),
            false
        );
        
        // Special messages at certain levels
        if (newLevel == 20) {
            player.method_7353(
                class_2561.method_43470("* The power to RESET has awakened within you.").method_27692(class_124.field_1064),
                false
            );
            player.method_7353(
                class_2561.method_43470("* Use /reset to begin anew...").method_27692(class_124.field_1076),
                false
            );
        }
    }
}
