/*
 * Exercises the army orders given as chat commands (state, attack, stop, assemble, look, tp, kill,
 * gui and help). Results are read straight from ArmyAI's shared maps of states, targets, formation
 * slots and forced looks, each keyed by bot UUID. The formation tests check slot geometry for
 * every pattern at two facings, check that assembling bots stop at a ledge and turn to the
 * commander's facing, and check the separation vector between close bots. movingTicks measures
 * movement tick by tick, and assertNear compares points within 1e-6 blocks.
 */
package com.sytenix;

import static org.junit.jupiter.api.Assertions.*;

import com.sytenix.ai.ArmyAI;
import com.sytenix.ai.ArmyAI.State;
import com.sytenix.config.ArmyConfig.AssemblyPattern;
import com.sytenix.config.ArmyConfig.BotClass;
import com.sytenix.config.ArmyConfigManager;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

class OrdersTest {

    private static ServerPlayer join(TestServer t, String name, double x, double z) {
        // Joins a named player at height 64 through the player spawn command, then lets one tick
        // pass before looking it up by name.
        t.run("player " + name + " spawn at " + x + " 64 " + z);
        t.tick(1);
        return t.player(name);
    }

    private static int movingTicks(TestServer t, ServerPlayer bot, int ticks) {
        int moved = 0;
        for (int i = 0; i < ticks; i++) {
            Vec3 before = bot.position();
            t.tick(1);
            // Only a horizontal change counts as moving, so vertical motion such as falling is
            // ignored.
            if (before.x != bot.getX() || before.z != bot.getZ()) moved++;
        }
        return moved;
    }

    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    private static void assertNear(Vec3 want, Vec3 got, Object what) {
        // The two points may be no more than 1e-6 blocks apart.
        assertEquals(0, want.distanceTo(got), 1e-6, what + ": expected " + want + " got " + got);
    }

    @Test
    void stateIdleStopsPatrollingBots() {
        TestServer t = new TestServer();
        ServerPlayer bot = t.bot(BotClass.CLASSIC, 3.5, 3.5);
        t.run("army state patrol");
        assertEquals(List.of("Army state: IDLE"), t.run("army state idle"));
        assertEquals(State.IDLE, ArmyAI.botStates.get(bot.getUUID()));
        // After switching from patrol to idle, the bot must not move sideways on any of the 200
        // ticks.
        assertEquals(0, movingTicks(t, bot, 200));
    }

    @Test
    void statePatrolWalksThreeSecondsOfEveryTen() {
        TestServer t = new TestServer();
        // Walker's UUID hash is positive, Rover's negative.
        ServerPlayer walker = join(t, "Walker", 3.5, 3.5), rover = join(t, "Rover", -8.5, -8.5);
        assertEquals(List.of("Army state: PATROL"), t.run("army state patrol"));
        assertEquals(State.PATROL, ArmyAI.botStates.get(walker.getUUID()));
        for (ServerPlayer bot : List.of(walker, rover)) {
            // At 20 ticks per second, 200 ticks are ten seconds, and each bot must move on exactly
            // 60 of them, three seconds, whatever the sign of its UUID hash. Y staying at 64 shows
            // the patrol neither climbs nor falls.
            assertEquals(60, movingTicks(t, bot, 200), bot.getName().getString());
            assertEquals(64, bot.getY(), 1e-9);
        }
    }

    @Test
    void attackTargetsThePlayerAndUnknownNameChangesNothing() {
        TestServer t = new TestServer();
        ServerPlayer a = t.bot(BotClass.SWORD, 6.5, 0.5), b = t.bot(BotClass.AXE, -6.5, 0.5);
        // An unknown name fails. No target is stored and the bot stays IDLE.
        assertTrue(t.run("army attack Nobody").get(0).startsWith("[failure] "));
        assertTrue(ArmyAI.botTargets.isEmpty());
        assertEquals(State.IDLE, ArmyAI.botStates.get(a.getUUID()));

        // The order reaches bots of every class: each one gets the commander's UUID as its target
        // and the ATTACK state.
        assertEquals(List.of("Army engaging: Commander"), t.run("army attack Commander"));
        for (ServerPlayer bot : List.of(a, b)) {
            assertEquals(t.commander.getUUID(), ArmyAI.botTargets.get(bot.getUUID()));
            assertEquals(State.ATTACK, ArmyAI.botStates.get(bot.getUUID()));
        }
    }

    @Test
    void stopClearsTargetsAndLooksAndIdlesBots() {
        TestServer t = new TestServer();
        ServerPlayer a = t.bot(BotClass.CLASSIC, 6.5, 0.5), b = t.bot(BotClass.CLASSIC, -6.5, 0.5);
        t.run("army attack Commander");
        // A forced look is set so that stop can be checked for clearing looks as well as targets.
        t.run("army look all 0 70 0");
        assertEquals(List.of("Army Stopped."), t.run("army stop"));
        assertTrue(ArmyAI.botTargets.isEmpty());
        assertTrue(ArmyAI.forcedLookTargets.isEmpty());
        assertEquals(State.IDLE, ArmyAI.botStates.get(a.getUUID()));
        assertEquals(State.IDLE, ArmyAI.botStates.get(b.getUUID()));
    }

    @Test
    void assembleWalksBotsOntoTheirSlotsFacingTheCommander() {
        TestServer t = new TestServer();
        // A bare assemble uses the configured default pattern, here TRIANGLE. The commander faces
        // yaw 30.
        ArmyConfigManager.getConfig().defaultAssemblyPattern = AssemblyPattern.TRIANGLE;
        t.commander.setYRot(30);
        List<ServerPlayer> bots = List.of(t.bot(BotClass.CLASSIC, 8.5, -6.5),
                t.bot(BotClass.SWORD, -7.5, -5.5), t.bot(BotClass.AXE, 3.5, 14.5));
        t.run("army look all 0 70 0");

        assertEquals(List.of("Army assembling into TRIANGLE formation."), t.run("army assemble"));
        // Assembling clears any forced looks.
        assertTrue(ArmyAI.forcedLookTargets.isEmpty());
        // The head slot lies 4 blocks ahead along the commander's facing. At yaw 30 that is x =
        // 0.5 − 4·sin 30° = −1.5 and z = 0.5 + 4·cos 30° ≈ 3.96.
        double yaw = Math.toRadians(30);
        assertNear(new Vec3(0.5 - 4 * Math.sin(yaw), 64, 0.5 + 4 * Math.cos(yaw)),
                ArmyAI.formationTargets.get(bots.get(0).getUUID()), "TRIANGLE head slot");
        // After 200 ticks every bot is still in ASSEMBLE, stands on its slot and faces yaw 30, the
        // same as the commander.
        t.tick(200);
        for (ServerPlayer bot : bots) {
            assertEquals(State.ASSEMBLE, ArmyAI.botStates.get(bot.getUUID()));
            assertNear(ArmyAI.formationTargets.get(bot.getUUID()), bot.position(), bot.getName().getString());
            assertEquals(30, bot.getYRot(), 1e-6);
        }

        // The snapshot must survive an invalid pattern untouched.
        Map<?, Vec3> before = Map.copyOf(ArmyAI.formationTargets);
        assertTrue(t.run("army assemble hexagon").get(0).startsWith("[failure] Invalid pattern!"));
        assertEquals(before, ArmyAI.formationTargets);
    }

    @Test
    void lookTurnsTheChosenBotsAndCountsThem() {
        TestServer t = new TestServer();
        ServerPlayer s1 = t.bot(BotClass.SWORD, 5.5, 5.5), s2 = t.bot(BotClass.SWORD, -5.5, 5.5),
                axe = t.bot(BotClass.AXE, 0.5, -5.5);
        t.run("army state patrol");
        // Only the two sword bots are chosen. They switch to IDLE and face the point, while the
        // axe bot keeps PATROL and gets no forced look.
        assertEquals(List.of("2 sword bots looking at (10.0, 70.0, 0.0)"), t.run("army look class sword 10 70 0"));
        Vec3 spot = new Vec3(10, 70, 0);
        t.tick(1);
        for (ServerPlayer bot : List.of(s1, s2)) {
            assertEquals(State.IDLE, ArmyAI.botStates.get(bot.getUUID()));
            // The look is compared as the unit vector from each bot's eye to the spot.
            assertNear(spot.subtract(bot.getEyePosition()).normalize(), bot.getLookAngle(), "look of " + bot.getName().getString());
        }
        assertEquals(State.PATROL, ArmyAI.botStates.get(axe.getUUID()));
        assertFalse(ArmyAI.forcedLookTargets.containsKey(axe.getUUID()));

        // Tilde coordinates are relative to the commander at (0.5, 64, 0.5), so ~16 gives y 80.
        // With count 1 only s1 gets the new spot, and s2 keeps the earlier one.
        assertEquals(List.of("1 bots looking at (0.5, 80.0, 0.5)"), t.run("army look count 1 ~ ~16 ~"));
        assertNear(new Vec3(0.5, 80, 0.5), ArmyAI.forcedLookTargets.get(s1.getUUID()), "");
        assertNear(spot, ArmyAI.forcedLookTargets.get(s2.getUUID()), "");
        assertEquals(List.of("Cleared all forced looks."), t.run("army look clear"));
        assertTrue(ArmyAI.forcedLookTargets.isEmpty());
    }

    @Test
    void tpMovesAllACountOrOneBot() {
        TestServer t = new TestServer();
        ServerPlayer a = t.bot(BotClass.CLASSIC, 5.5, 0.5), b = t.bot(BotClass.CLASSIC, 6.5, 0.5),
                c = t.bot(BotClass.CLASSIC, 7.5, 0.5);
        assertEquals("Teleported all bots.", last(t.run("army tp all 20 64 20")));
        // After all bots go to (20, 64, 20), count 2 moves a and b on, and c is then moved by
        // name.
        assertEquals("Teleported 2 bots.", last(t.run("army tp count 2 -20 64 5")));
        String name = c.getName().getString();
        assertEquals("Teleported " + name + ".", last(t.run("army tp bot " + name + " 7 64 -7")));
        assertNear(new Vec3(-20, 64, 5), a.position(), "");
        assertNear(new Vec3(-20, 64, 5), b.position(), "");
        assertNear(new Vec3(7, 64, -7), c.position(), "");
        java.util.Locale locale = java.util.Locale.getDefault();
        // A German default locale uses a comma as its decimal separator, yet the bot must still
        // land at 1.5 and 2.25.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            t.run("army tp bot " + name + " 1.5 64 2.25");
            assertNear(new Vec3(1.5, 64, 2.25), c.position(), "in a comma-decimal locale");
        } finally {
            java.util.Locale.setDefault(locale);
        }

        String miss = "[failure] Bot not found or is not part of the army.";
        assertEquals(List.of(miss), t.run("army tp bot Nobody 1 64 1"));
        // The commander is a player but not in the army, so it is refused and stays where it was.
        assertEquals(List.of(miss), t.run("army tp bot Commander 9 64 9"));
        assertNear(new Vec3(0.5, 64, 0.5), t.commander.position(), "");
    }

    @Test
    void killFiltersByArmourOrCountThenAll() {
        TestServer t = new TestServer();
        // Gear queued under the name Nether before that player joins makes it wear netherite; the
        // three others get diamond.
        ArmyAI.pendingGear.put("Nether", new ArmyAI.BotGearConfig("netherite", "netherite", "netherite",
                "netherite", "diamond", false, false, false));
        for (String n : List.of("Nether", "Dia1", "Dia2", "Dia3")) join(t, n, 2.5, 2.5);
        // Only the last line is checked, because the kill also logs a death line and a leave line
        // for each bot.
        assertEquals("Killed 3 diamond bots.", last(t.run("army kill diamond")));
        assertNull(t.player("Dia3"));
        // The netherite filter removes only the one netherite bot.
        assertEquals(List.of("Nether died", "Nether left the game", "Killed 1 netherite bots."), t.run("army kill netherite"));

        for (String n : List.of("Dia4", "Dia5", "Dia6")) join(t, n, 2.5, 2.5);
        // Count 2 kills in join order, Dia4 and then Dia5; all then removes Dia6, leaving only the
        // commander.
        assertEquals(List.of("Dia4 died", "Dia4 left the game", "Dia5 died", "Dia5 left the game", "Killed 2 bots."),
                t.run("army kill count 2"));
        assertEquals(List.of("Dia6 died", "Dia6 left the game", "Killed all bots."), t.run("army kill all"));
        assertEquals(List.of(t.commander), t.server.getPlayerList().getPlayers());
    }

    @Test
    void guiPointsToModMenu() {
        assertEquals(List.of("[failure] To open the GUI, please press ESC -> click 'Mods' -> configure BotArmy."),
                new TestServer().run("army gui"));
    }

    @Test
    void helpListsTheOrders() {
        List<String> help = new TestServer().run("army help");
        // Eight lines: the header followed by seven order lines.
        assertEquals(8, help.size());
        assertEquals("--- BotArmy Commands ---", help.get(0));
        assertTrue(help.contains("/army assemble [pattern] - Form up the army"));
    }

    // --- formation geometry, ledge stop, separation ---

    @Test
    void formationSlotsForEveryPatternAtYaw0And90() {
        // offsets (right, forward) from the commander for six bots
        Map<AssemblyPattern, double[][]> slots = Map.of(
                AssemblyPattern.LINE, new double[][] { { -5, 4 }, { -3, 4 }, { -1, 4 }, { 1, 4 }, { 3, 4 }, { 5, 4 } },
                AssemblyPattern.SQUARE, new double[][] { { -2, 4 }, { 0, 4 }, { 2, 4 }, { 2, 6 }, { 2, 8 }, { 0, 8 } },
                AssemblyPattern.FILLED_SQUARE, new double[][] { { -2, 4 }, { 0, 4 }, { 2, 4 }, { -2, 6 }, { 0, 6 }, { 2, 6 } },
                AssemblyPattern.TRIANGLE, new double[][] { { 0, 4 }, { -2, 6 }, { 2, 6 }, { -4, 8 }, { 4, 8 }, { -6, 10 } },
                AssemblyPattern.FILLED_TRIANGLE, new double[][] { { 0, 4 }, { -1, 6 }, { 1, 6 }, { -2, 8 }, { 0, 8 }, { 2, 8 } });
        TestServer t = new TestServer();
        ServerPlayer[] bots = new ServerPlayer[6];
        // Bot i is the i-th spawned and takes slot i of each pattern. For example, LINE bot 0 at
        // yaw 90 with r = −5 and f = 4 lands at (0.5 − 4, 64, 0.5 + 5) = (−3.5, 64, 5.5).
        for (int i = 0; i < 6; i++) bots[i] = t.bot(BotClass.CLASSIC, 30.5 + i, -30.5);
        for (int yaw : new int[] { 0, 90 }) {
            t.commander.setYRot(yaw);
            slots.forEach((pattern, offsets) -> {
                // Each assemble overwrites formationTargets, so every pattern is checked right
                // after its own order.
                t.run("army assemble " + pattern.name().toLowerCase());
                for (int i = 0; i < 6; i++) {
                    double r = offsets[i][0], f = offsets[i][1];
                    // yaw 0: forward +Z, right -X; yaw 90: forward -X, right -Z
                    Vec3 want = yaw == 0 ? new Vec3(0.5 - r, 64, 0.5 + f) : new Vec3(0.5 - f, 64, 0.5 - r);
                    assertNear(want, ArmyAI.formationTargets.get(bots[i].getUUID()), pattern + " yaw " + yaw + " bot " + i);
                }
            });
        }
    }

    @Test
    void assemblingBotStopsAtTheLedgeOfATrench() {
        TestServer t = new TestServer();
        // Clearing y 62–63 at z 5 to 7 cuts a three-block trench between the bot at z 8.5 and its
        // slot.
        for (int x = -3; x <= 3; x++)
            for (int z = 5; z <= 7; z++)
                for (int y = 62; y <= 63; y++) t.server.overworld().setBlockAndUpdate(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState());
        ServerPlayer bot = t.bot(BotClass.CLASSIC, 0.5, 8.5);
        t.tick(5);
        t.run("army assemble line");
        // The lone bot's LINE slot lies 4 blocks straight ahead of the commander at yaw 0, at z
        // 4.5, on the far side of the trench.
        assertNear(new Vec3(0.5, 64, 4.5), ArmyAI.formationTargets.get(bot.getUUID()), "");
        t.tick(100);
        assertEquals(State.ASSEMBLE, ArmyAI.botStates.get(bot.getUUID()));
        assertEquals(64, bot.getY(), 1e-9);
        // After 100 ticks the bot is still assembling, still at height 64, and has not passed z
        // 7.8, so it waits on the near ledge.
        assertTrue(bot.getZ() > 7.8, "walked over the edge: " + bot.position());
    }

    @Test
    void separationPushesCloseBotsApartMoreForAMinecartNeighbour() {
        TestServer t = new TestServer();
        // Two pairs stand 41 blocks apart, plus a lone bot one block from the commander.
        // Separation is read without any tick.
        ServerPlayer a = t.bot(BotClass.CLASSIC, 20.5, 0.5);
        t.bot(BotClass.CLASSIC, 21.5, 0.5);
        ServerPlayer c = t.bot(BotClass.CLASSIC, -20.5, 0.5);
        t.bot(BotClass.MINECART, -21.5, 0.5);
        ServerPlayer byCommander = t.bot(BotClass.CLASSIC, 1.5, 0.5);
        // (1 - dist/radius) * weight * 0.85 at dist 1: CLASSIC radius 2.5 weight 1, MINECART 5.5 and 2.5
        assertNear(new Vec3(-(1 - 1 / 2.5) * 0.85, 0, 0), ArmyAI.getSeparation(a), "classic pair");
        // The cart neighbour one block away at −X pushes c toward +X by (1 − 1/5.5) · 2.5 · 0.85 ≈
        // 1.739.
        assertNear(new Vec3((1 - 1 / 5.5) * 2.5 * 0.85, 0, 0), ArmyAI.getSeparation(c), "minecart neighbour");
        // The commander stands one block from this bot but adds nothing to its separation.
        assertNear(Vec3.ZERO, ArmyAI.getSeparation(byCommander), "a real player does not push");
    }
}
