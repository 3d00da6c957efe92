package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mod's jobs, played through the loader and console session that the README starts; each test has new players. */
class JobsTest {
    private static final String RELIC = "sans-transformation-relic:caldatro";
    private static final String[] TO_LEVEL_20 = Collections.nCopies(19, "hurt 400").toArray(new String[0]);
    private static final String NOT_TRANSFORMED = "You must be transformed to use this command.\n";
    private static String bootLog;

    @BeforeAll
    static void boot() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            Loader.start();
        } finally {
            System.setErr(err);
        }
        bootLog = log.toString();
    }

    /** One player in a session of their own. */
    static class Player {
        final UnaryOperator<String> session;
        String transformation;
        String trait;

        Player() throws ReflectiveOperationException {
            session = Loader.newSession();
        }

        String type(String... lines) {
            StringBuilder replies = new StringBuilder();
            for (String line : lines) {
                replies.append(session.apply(line));
            }
            return replies.toString();
        }

        /** The first group of the pattern in the reply to /status. */
        String status(String regex) {
            return group(type("/status"), regex);
        }

        /** Levels up to 20 by hits, then types the command; as often as asked. Dodge must be off. */
        String climbAnd(int times, String command) {
            StringBuilder replies = new StringBuilder();
            for (int i = 0; i < times; i++) {
                replies.append(type(TO_LEVEL_20)).append(type(command));
            }
            return replies.toString();
        }

        /** Takes harmless hits until that many of them were dodged. */
        void dodge(int times) {
            for (int tries = 0; times > 0 && tries < 1000; tries++) {
                if (type("hurt 0").contains("★ DODGED ★")) {
                    times--;
                }
            }
            assertEquals(0, times, "dodges that never came");
        }
    }

    static String group(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        assertTrue(matcher.find(), regex + " not in:\n" + text);
        return matcher.group(1);
    }

    static Player transformed() throws ReflectiveOperationException {
        Player player = new Player();
        player.transformation = player.type("give " + RELIC, "use");
        player.trait = player.status("Soul Trait: (\\w+)");
        return player;
    }

    static Player withTrait(String trait) throws ReflectiveOperationException {
        for (int tries = 0; tries < 500; tries++) {
            Player player = transformed();
            if (player.trait.equals(trait)) {
                return player;
            }
        }
        return fail("no player drew " + trait);
    }

    /** A player at 15 resets, the last ones made by /truereset. */
    static Player veteran(int trueResets) throws ReflectiveOperationException {
        Player player = transformed();
        player.type("/dodge false");
        player.climbAnd(15 - trueResets, "/reset");
        player.climbAnd(trueResets, "/truereset");
        return player;
    }

    /** XP that a hit of 10 gives at 0 resets. */
    static int xpForTen(String trait) {
        return switch (trait) {
            case "DETERMINATION" -> 27;
            case "INTEGRITY" -> 17;
            default -> 20;
        };
    }

    @Test
    void loadRegistersTheRelicInTheCreativeTab() throws Exception {
        assertTrue(bootLog.contains("Initializing Sans Transformation Relic Mod!"), bootLog);
        assertTrue(bootLog.contains("Sans Transformation Relic mod initialized successfully!"), bootLog);
        assertEquals("Creative tab: 1 x Sans Transformation Relic (glint: true, stacks to 1)\n", new Player().type("creative"));
    }

    @Test
    void relicIsNamedAndGlints() throws Exception {
        assertEquals("In hand: 1 x Sans Transformation Relic (glint: true, stacks to 1)\n", new Player().type("give " + RELIC));
    }

    @Test
    void usingTheRelicTransformsOnTheServerOnly() throws Exception {
        Player player = transformed();
        String reply = player.transformation;
        assertTrue(reply.contains("\nClient use: SUCCESS; in hand: 1 x Sans Transformation Relic (glint: true, stacks to 1)\n"
            + "★ TRANSFORMATION COMPLETE ★\nYou have become Sans from Undertale.\nYour soul trait is: "), reply);
        assertTrue(reply.contains("Your health has been set to 1 HP. Be careful!\nUse /status to view your current stats.\n"
            + "Server use: SUCCESS; in hand: nothing\nAttributes: max health 1.0, "), reply);
    }

    @Test
    void statusShowsTheTransformedPlayer() throws Exception {
        assertEquals("You are not transformed.\n", new Player().type("/status"));
        Player player = transformed();
        assertEquals("=== SANS STATUS ===\nLevel: 1 (XP: 0/100)\nSoul Trait: " + player.trait + "\nAU Form: CLASSIC_SANS\n"
            + "Reset Count: 0\nHealth: 1.0/1.0\nStamina: 100/100 (Dodge: ON)\n", player.type("/status"));
    }

    @Test
    void dodgeFlipsOrSetsTheState() throws Exception {
        Player player = transformed();
        assertEquals("Dodge system: DISABLED\n", player.type("/dodge"));
        assertEquals("Dodge system: ENABLED\n", player.type("/dodge"));
        assertEquals("Dodge system: DISABLED\n", player.type("/dodge false"));
        assertEquals("Dodge system: DISABLED\n", player.type("/dodge false"));
        assertEquals("Dodge system: ENABLED\n", player.type("/dodge true"));
        assertEquals("ON", player.status("Dodge: (\\w+)"));
    }

    @Test
    void resetStartsOverFromLevel20() throws Exception {
        Player player = transformed();
        player.type("/dodge false");
        String climb = player.type(TO_LEVEL_20);
        assertTrue(climb.endsWith("Level 20\n* The void whispers your name...\n* The power to RESET has awakened within you.\n"
            + "* Use /reset to begin anew...\nHurt by 400.0: hit; health 0.0/10.5\n"), climb);
        assertEquals("* The world around you dissolves...\n* Everything returns to the beginning.\n★ RESET COMPLETE ★\n"
            + "Reset Count: 1\n", player.type("/reset"));
        String status = player.type("/status");
        assertTrue(status.contains("Level: 1 (XP: 0/100)\n") && status.contains("Reset Count: 1\nHealth: 1.0/1.0\n"), status);
    }

    @Test
    void trueResetGrantsAConduitSoulAfterAFullReset() throws Exception {
        Player player = transformed();
        player.type("/dodge false");
        player.climbAnd(10, "/reset");
        assertEquals("You must reach level 20 to unlock the power of RESET.\n", player.type("/truereset"));
        assertEquals("10", player.status("Reset Count: (\\d+)"));
        String reply = player.climbAnd(1, "/truereset");
        assertTrue(reply.contains("Reset Count: 11\n* The power of TRUE RESET stirs within you...\n"
            + "* Reality itself bends to your will...\n★ TRUE RESET EXECUTED ★\n"), reply);
        assertFalse(reply.contains("manipulate timelines"), reply);
        String status = player.type("/status");
        assertTrue(status.contains("=== COSMIC RESOURCES ===\nConduit Souls: 1\nNexus Code: 0\nCosmic Essence: 0\n"), status);
    }

    @Test
    void timelineResetGathersNexusCodeAndCosmicEssence() throws Exception {
        Player player = veteran(0);
        player.type(TO_LEVEL_20);
        assertEquals("* The very fabric of existence trembles...\n★ TIMELINE RESET EXECUTED ★\n", player.type("/timelinereset"));
        String status = player.type("/status");
        assertTrue(status.contains("Level: 20 ") && status.contains("Reset Count: 15\n"), status);
        assertTrue(status.contains("Conduit Souls: 0\nNexus Code: 1\nCosmic Essence: 1\n"), status);
    }

    @Test
    void ticksRegenerateStamina() throws Exception {
        Player player = transformed();
        player.dodge(1);
        assertEquals("80/100", player.status("Stamina: (\\d+/\\d+)"));
        player.type("tick 4");
        assertEquals(player.trait.equals("PATIENCE") ? "84/100" : "82/100", player.status("Stamina: (\\d+/\\d+)"));
    }

    @Test
    void damageIsDodgedOrTurnedIntoXp() throws Exception {
        boolean dodged = false;
        boolean landed = false;
        for (int tries = 0; tries < 200 && !(dodged && landed); tries++) {
            Player player = transformed();
            String reply = player.type("hurt 10");
            if (reply.contains("DODGED")) {
                dodged = true;
                assertEquals("[action bar] ★ DODGED ★\nHurt by 10.0: no hit; health 1.0/1.0\n", reply);
                assertEquals("0/100", player.status("XP: (\\d+/\\d+)"));
                assertEquals("80/100", player.status("Stamina: (\\d+/\\d+)"));
            } else {
                landed = true;
                assertEquals("Hurt by 10.0: hit; health 0.0/1.0\n", reply);
                assertEquals(xpForTen(player.trait) + "/100", player.status("XP: (\\d+/\\d+)"));
            }
        }
        assertTrue(dodged && landed);
        Player creative = transformed();
        creative.type("/dodge false", "gamemode creative");
        assertEquals("Hurt by 10.0: no hit; health 1.0/1.0\n", creative.type("hurt 10"));
        assertEquals("0/100", creative.status("XP: (\\d+/\\d+)"));
    }

    @Test
    void commandsRefuseUntilTheirConditionsAreMet() throws Exception {
        Player player = new Player();
        for (String command : List.of("/dodge", "/dodge true", "/reset", "/truereset", "/timelinereset")) {
            assertEquals(NOT_TRANSFORMED, player.type(command));
        }
        player = transformed();
        player.type("/dodge false");
        player.type(Arrays.copyOf(TO_LEVEL_20, 18));
        assertEquals("19", player.status("Level: (\\d+)"));
        assertEquals("You must reach level 20 to unlock the power of RESET.\n", player.type("/reset"));
        assertEquals("You must perform 10 RESETs to unlock TRUE RESET.\n", player.type("/truereset"));
        assertEquals("You must perform 15 RESETs to unlock TIMELINE RESET.\n", player.type("/timelinereset"));
        assertTrue(player.type("/dodge maybe").startsWith("Command error: "));
        String status = player.type("/status");
        assertTrue(status.contains("Reset Count: 0\n") && status.contains("(Dodge: OFF)") && !status.contains("COSMIC"), status);
    }

    @Test
    void aTransformedPlayerKeepsASecondRelic() throws Exception {
        Player player = transformed();
        player.type("give " + RELIC);
        String reply = player.type("use");
        assertTrue(reply.startsWith("Client use: SUCCESS; in hand: 1 x Sans Transformation Relic (glint: true, stacks to 1)\n"
            + "You are already transformed into Sans.\nServer use: FAIL; in hand: 1 x Sans Transformation Relic"), reply);
    }

    @Test
    void justiceAndBraveryChangeAttributes() throws Exception {
        assertTrue(withTrait("JUSTICE").transformation.contains("attack damage 3.0, attack speed 4.0, movement speed 0.10"));
        assertTrue(withTrait("BRAVERY").transformation.contains("attack damage 1.0, attack speed 4.5, movement speed 0.20"));
    }

    @Test
    void resetsEvolveTheFormAtFiveAndTenAndScaleXp() throws Exception {
        Player player = withTrait("JUSTICE");
        player.type("/dodge false");
        String replies = player.climbAnd(4, "/reset");
        assertFalse(replies.contains("EVOLVED"), replies);
        String form = group(player.climbAnd(1, "/reset"), "★ EVOLVED TO (BLOODLINE|SHATTER|VOIDSTEP|SOULBURN|CHRONO) SANS ★");
        assertEquals(form + "_SANS", player.status("AU Form: (\\w+)"));
        player.type("hurt 10");
        assertEquals("24", player.status("XP: (\\d+)"));
        replies = player.climbAnd(4, "/reset");
        assertFalse(replies.contains("★ EVOLVED") || replies.contains("ASCENDED") || replies.contains("TRUE RESET"), replies);
        assertEquals("You must perform 10 RESETs to unlock TRUE RESET.\n", player.type("/truereset"));
        String reply = player.climbAnd(1, "/reset");
        form = group(reply, "★ ASCENDED TO (OVERCODE|OBLIVION|GENESIS|DEATHCORE|MYTHOS) SANS ★");
        assertTrue(reply.endsWith("Reset Count: 10\n* The power of TRUE RESET stirs within you...\n"), reply);
        assertEquals(form + "_SANS", player.status("AU Form: (\\w+)"));
        player.type("hurt 10");
        assertEquals("19", player.status("XP: (\\d+)"));
    }

    @Test
    void threeOfEachCosmicResourceGiveAConceptualForm() throws Exception {
        Player player = veteran(2);
        assertFalse(player.type("/timelinereset", "/timelinereset", "/timelinereset").contains("CONCEPTUAL"));
        player = transformed();
        player.type("/dodge false");
        player.climbAnd(12, "/reset");
        String replies = player.climbAnd(2, "/truereset");
        assertFalse(replies.contains("manipulate timelines"), replies);
        assertEquals("You must perform 15 RESETs to unlock TIMELINE RESET.\n", player.type("/timelinereset"));
        assertTrue(player.climbAnd(1, "/truereset").endsWith("* The power to manipulate timelines awakens...\n"));
        assertFalse(player.type("/timelinereset", "/timelinereset").contains("CONCEPTUAL"));
        String reply = player.type("/timelinereset");
        String form = group(reply, "★ CONCEPTUAL EVOLUTION COMPLETE ★\n★ (PARADOX|NEXUSFLARE|ECLIPSE|APOTHEOSIS) SANS ★\n");
        String status = player.type("/status");
        assertTrue(status.contains("AU Form: " + form + "_SANS\n"), status);
        assertTrue(status.contains("Conduit Souls: 3\nNexus Code: 3\nCosmic Essence: 3\n"), status);
    }

    @Test
    void patienceRegeneratesFasterAndPerseveranceHoldsMore() throws Exception {
        Player patience = withTrait("PATIENCE");
        patience.dodge(1);
        patience.type("tick 4");
        assertEquals("84/100", patience.status("Stamina: (\\d+/\\d+)"));
        patience.type("tick 100");
        assertEquals("100/100", patience.status("Stamina: (\\d+/\\d+)"));
        Player perseverance = withTrait("PERSEVERANCE");
        perseverance.type("tick 4");
        assertEquals("102/100", perseverance.status("Stamina: (\\d+/\\d+)"));
        perseverance.type("tick 200");
        assertEquals("150/100", perseverance.status("Stamina: (\\d+/\\d+)"));
    }

    @Test
    void kindnessLandsSofter() throws Exception {
        Player kindness = withTrait("KINDNESS");
        kindness.type("/dodge false");
        assertEquals("Landed after a fall of 5.00 blocks\nHurt by 2.0: hit; health 0.0/1.0\n", kindness.type("fall 10"));
        Player other = withTrait("JUSTICE");
        other.type("/dodge false");
        assertEquals("Landed after a fall of 10.00 blocks\nHurt by 7.0: hit; health 0.0/1.0\n", other.type("fall 10"));
    }

    @Test
    void xpFollowsTheTraitAndGivesOneLevelPerHit() throws Exception {
        for (String trait : List.of("DETERMINATION", "INTEGRITY", "JUSTICE")) {
            Player player = withTrait(trait);
            player.type("/dodge false", "hurt 10");
            assertEquals(xpForTen(trait) + "/100", player.status("XP: (\\d+/\\d+)"));
        }
        Player player = withTrait("JUSTICE");
        player.type("/dodge false", "hurt 0.5");
        assertEquals("1/100", player.status("XP: (\\d+/\\d+)"));
        assertEquals("★ LEVEL UP ★\nLevel 2\n* Their DETERMINATION fills them with power.\nHurt by 400.0: hit; health 0.0/1.5\n",
            player.type("hurt 400"));
        assertEquals("2 (XP: 0/150)", player.status("Level: (.*)\n"));
        player.type("hurt 400");
        assertEquals("3 (XP: 0/175)", player.status("Level: (.*)\n"));
    }

    @Test
    void dodgingNeeds20Stamina() throws Exception {
        Player player = transformed();
        player.dodge(5);
        assertEquals("0/100", player.status("Stamina: (\\d+/\\d+)"));
        for (int i = 0; i < 30; i++) {
            assertEquals("Hurt by 0.0: hit; health 1.0/1.0\n", player.type("hurt 0"));
        }
    }
}
