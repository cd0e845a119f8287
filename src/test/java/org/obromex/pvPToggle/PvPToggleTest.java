/*
 * Drives the PvP toggle plug-in through the stub server as players and the console would. Before
 * each test, start builds a server over a fresh temporary plug-ins folder, loads the plug-in from
 * the test class loader and joins A and B. The assertions then read the plain-text lines that each
 * sender was sent.
 */
package org.obromex.pvPToggle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PvPToggleTest {
    private static final String OFF = "action bar: PvP: OFF";
    private static final String ON = "action bar: PvP: ON";
    private static final String NOW_ON = "chat: PvP is now ON.";
    private static final String USAGE = "chat: Usage: /pvp <help|toggle|on|off>";

    @TempDir
    File plugins;
    Server server;

    @BeforeEach
    void start() throws Exception {
        // Calling start again inside a test reuses the same folder, so the new server reads what
        // the old one stored.
        server = new Server(plugins);
        server.load(getClass().getClassLoader());
        run("join A", "join B");
    }

    String run(final String... lines) throws Exception {
        String reply = "";
        for (final String line : lines) {
            reply = server.run(line);
        }
        return reply;
    }

    String last(final String name) {
        final List<String> sent = server.sent(name);
        return sent.get(sent.size() - 1);
    }

    @Test
    void stateIsSavedAtOnceAndKeptAcrossRestart() throws Exception {
        run("A /pvp on");
        start();
        // The first server is never disabled, so this ON must have been written when the command
        // ran.
        assertEquals(ON, last("A"));
    }

    @Test
    void helpListsCommandsAndState() throws Exception {
        run("A /pvp help");
        // Index 0 is the join's OFF line, so help's own lines begin at index 1.
        assertEquals("chat: /pvp toggle - Switches PvP on or off.", server.sent("A").get(3));
        assertEquals("chat: Your PvP is currently OFF.", server.sent("A").get(6));
    }

    @Test
    void toggleFlipsState() throws Exception {
        run("A /pvp toggle");
        assertEquals(List.of(OFF, NOW_ON, ON), server.sent("A"));
    }

    @Test
    void onAndOffSayAlreadyAndKeepCooldown() throws Exception {
        run("A /pvp off", "A /pvp on", "A /pvp off");
        // The first off changes nothing and, as the next on still works, sets no cooldown; that on
        // then blocks the last off.
        assertEquals(List.of(OFF, "chat: PvP is already OFF.", OFF, NOW_ON, ON,
                "chat: Wait 30s before changing PvP again."), server.sent("A"));
    }

    @Test
    void wrongUseGivesUsageAndConsoleIsRefused() throws Exception {
        run("A /pvp", "A /pvp on off", "A /pvp x", "A /pvp ON", "/pvp on");
        // The upper-case ON is accepted, unlike no argument, two arguments or x.
        assertEquals(List.of(OFF, USAGE, USAGE, USAGE, NOW_ON, ON), server.sent("A"));
        assertEquals(List.of("chat: Only players can use this command."), server.sent("CONSOLE"));
    }

    @Test
    void tabCompletesFirstArgumentOnly() throws Exception {
        assertEquals("completions: [help, toggle, on, off]", run("A tab /pvp "));
        // O matches both lower-case names, so the prefix test ignores case.
        assertEquals("completions: [on, off]", run("A tab /pvp O"));
        assertEquals("completions: []", run("A tab /pvp on "));
    }

    @Test
    void joinShowsStateOnActionBar() {
        assertEquals(List.of(OFF), server.sent("B"));
    }

    @Test
    void damageNeedsBothOnAndTagsBoth() throws Exception {
        assertEquals("B takes no damage", run("A /pvp on", "hit A B"));
        assertEquals("action bar: PvP is disabled for one of you.", last("A"));
        // An arrow with no player shooter is let through although B has PvP off.
        assertEquals("B takes the damage", run("shoot nobody B"));

        // A hit cancelled elsewhere tags nobody: only the cooldown stops A.
        final var cancelled = new EntityDamageByEntityEvent(server.player("B"), server.player("A"));
        cancelled.setCancelled(true);
        run("B /pvp on");
        server.getPluginManager().callEvent(cancelled);
        run("A /pvp off");
        assertEquals("chat: Wait 30s before changing PvP again.", last("A"));

        assertEquals("A takes the damage", run("shoot B A"));
        run("A /pvp off", "B /pvp off");
        // Both also changed PvP within 30s, so the combat message shows it is checked before the
        // cooldown.
        assertEquals("chat: You are in combat. Wait 30s before disabling PvP.", last("A"));
        assertEquals(last("A"), last("B"));
    }
}
