// The console session (the game's part): one server world, one new player and the command manager, built as
// the game builds them. Each typed line is one step of the player's; the reply holds what the mod sent.
package host.game;

import java.util.function.UnaryOperator;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_7157;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public class Session implements UnaryOperator<String> {
    private static final String USAGE =
        "Type: creative | gamemode creative|survival | give <item id> | use | /<command> | hurt <amount> | fall <blocks> | tick <n>";
    private final class_3218 world = new class_3218();
    private final class_3222 player = new class_3222(world, "Player");
    private final class_2170 commandManager = new class_2170(class_2170.class_5364.INTEGRATED, new class_7157() {});
    private final StringBuilder reply = new StringBuilder();

    @Override
    public String apply(String line) {
        String[] words = line.trim().split(" +");
        try {
            if (line.startsWith("/")) {
                commandManager.method_9235().execute(line.substring(1), new class_2168(player));
            } else if (words[0].equals("creative")) {
                FabricItemGroupEntries entries = new FabricItemGroupEntries();
                ItemGroupEvents.modifyEntriesEvent(class_7706.field_40197).listeners().forEach(l -> l.modifyEntries(entries));
                entries.items.forEach(item -> say("Creative tab: " + describe(new class_1799(item, 1))));
            } else if (words[0].equals("gamemode") && words[1].matches("creative|survival")) {
                player.invulnerable = words[1].equals("creative");
                say("Game mode: " + words[1]);
            } else if (words[0].equals("give")) {
                String[] id = words[1].split(":", 2);
                class_1792 item = class_7923.field_41178.get(class_2960.method_60655(id[0], id[1]));
                if (item == null) {
                    say("Unknown item: " + words[1]);
                } else {
                    player.setStackInHand(class_1268.field_5808, new class_1799(item, 1));
                    say("In hand: " + describe(player.method_5998(class_1268.field_5808)));
                }
            } else if (words[0].equals("use")) {
                use();
            } else if (words[0].equals("hurt")) {
                hurt(Float.parseFloat(words[1]));
            } else if (words[0].equals("fall")) {
                player.field_6017 += Double.parseDouble(words[1]);
                player.tick();
                // Three safe blocks are fixed here, with no landing check and no multiplier,
                // whereas the game takes its safe fall distance and fall damage multiplier from
                // player attributes; a fall of 5.5 blocks gives ceil(2.5) = 3 damage.
                int damage = (int) Math.ceil(player.field_6017 - 3);
                say(String.format("Landed after a fall of %.2f blocks", player.field_6017));
                player.field_6017 = 0;
                if (damage > 0) {
                    hurt(damage);
                }
            } else if (words[0].equals("tick")) {
                int ticks = Integer.parseInt(words[1]);
                for (int i = 0; i < ticks; i++) {
                    player.tick();
                }
                say(ticks + " ticks passed");
            } else {
                say(USAGE);
            }
        } catch (CommandSyntaxException e) {
            say("Command error: " + e.getMessage());
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            say(USAGE);
        }
        say(null);
        String text = reply.toString();
        reply.setLength(0);
        return text;
    }

    private void use() {
        class_1799 stack = player.method_5998(class_1268.field_5808);
        if (stack.isEmpty()) {
            say("Your main hand is empty.");
            return;
        }
        // Both passes get the same stack object, so a count changed by the client pass is what the
        // server pass sees; in the game, client and server each hold their own copy of the held
        // stack.
        for (class_1937 side : new class_1937[] {new class_1937(true), world}) {
            String result = stack.getItem().method_7836(side, player, class_1268.field_5808).toString();
            say((side.field_9236 ? "Client" : "Server") + " use: " + result + "; in hand: "
                + (stack.isEmpty() ? "nothing" : describe(stack)));
        }
        say(String.format("Attributes: max health %.1f, attack damage %.1f, attack speed %.1f, movement speed %.2f",
            player.method_6063(), player.method_5996(class_5134.field_23721).method_6194(),
            player.method_5996(class_5134.field_23723).method_6194(), player.method_5996(class_5134.field_23719).method_6194()));
    }

    private void hurt(float amount) {
        boolean hit = player.damage(world, new class_1282(), amount);
        say(String.format("Hurt by %.1f: %s; health %.1f/%.1f", amount, hit ? "hit" : "no hit", player.method_6032(), player.method_6063()));
    }

    private static String describe(class_1799 stack) {
        class_1792 item = stack.getItem();
        return stack.getCount() + " x " + item.method_7864(stack).getString() + " (glint: " + item.method_7886(stack)
            + ", stacks to " + item.maxCount() + ")";
    }

    /** Adds what the mod sent the player so far, then the session's own line (if any). */
    private void say(String line) {
        player.inbox.forEach(message -> reply.append(message).append('\n'));
        player.inbox.clear();
        if (line != null) {
            reply.append(line).append('\n');
        }
    }
}
