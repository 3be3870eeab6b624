/*
 * Drives whole runs of StandInServer from a console input stream, then checks what it printed and
 * the files it left under HardcorePlus+ in the temp directory.
 */
package dorlario.hardcoreplus;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * One test a job, typed on the stand-in server's console as a player or operator would.
 */
class HardcorePlusTest {
    @TempDir
    Path dir;

    @BeforeEach
    void dropPendingConfirmations() {
        // Pending confirmations live in static state that outlives each test, so consuming any
        // left for CONSOLE_UUID keeps an earlier test's request from confirming the first command
        // here.
        ConfirmationManager.confirm(ConfirmationManager.CONSOLE_UUID, ConfirmationManager.Action.RESET);
        ConfirmationManager.confirm(ConfirmationManager.CONSOLE_UUID, ConfirmationManager.Action.MASSKILL);
    }

    private String run(InputStream console) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Returns only once the server stops: for finite typed input, the console reader hits end
        // of stream and queues a stop behind the commands it has already queued.
        new StandInServer(dir, new PrintStream(out, true, UTF_8)).run(console);
        return out.toString(UTF_8);
    }

    private static InputStream typed(String lines) {
        return new ByteArrayInputStream(lines.getBytes(UTF_8));
    }

    private List<String> lives() throws Exception {
        return Files.readAllLines(dir.resolve("HardcorePlus+/hc_lives.properties"));
    }

    @Test
    void firstStartMakesTheWorldHardcoreAndLaterStartsLeaveItAlone() throws Exception {
        // Empty input starts and stops at once, and because no level.dat exists yet, the world is
        // fresh and hardcore is set before the world is loaded.
        assertTrue(run(typed("")).contains("Loaded world world (hardcore: true)"));
        Path props = dir.resolve("server.properties");
        assertTrue(Files.readAllLines(props).contains("hardcore=true"));

        // The spaced key and value still read as hardcore=false, and because world/level.dat now
        // exists, the next start must leave the file unchanged.
        Files.writeString(props, "level-name = world\nhardcore = false\n");
        byte[] before = Files.readAllBytes(props);
        assertTrue(run(typed("")).contains("(hardcore: false)"));
        assertArrayEquals(before, Files.readAllBytes(props));
    }

    @Test
    void deathsAreLoggedAndCountedWithLivesLeft() throws Exception {
        String out = run(typed("join Alice\njoin Bob\n"
                + "kill Alice 10.5 64 -3 minecraft:the_nether fell from a high place\n"
                + "kill Bob 1 2 3 minecraft:overworld drowned\n"));
        List<String> csv = Files.readAllLines(dir.resolve("HardcorePlus+/death_log.csv"));
        assertEquals(3, csv.size());
        assertEquals("timestamp,player,death_cause,x,y,z,dimension,world_name,world_uptime_seconds", csv.get(0));
        // The fields of a kill line are name, x, y, z and dimension, then the rest as the cause;
        // whole numbers are logged as 64.0 and -3.0.
        assertTrue(csv.get(1).contains(",Alice,fell from a high place,10.5,64.0,-3.0,minecraft:the_nether,world,"));
        assertTrue(csv.get(2).contains(",Bob,drowned,1.0,2.0,3.0,minecraft:overworld,world,"));
        assertTrue(lives().contains("death_count=2"));
        // Lives left are 3 minus the death count: 3 - 1 = 2 for Alice, then 3 - 2 = 1 for Bob, in
        // that order.
        int two = out.indexOf("Alice: fell from a high place in minecraft:the_nether, lives left: 2");
        assertTrue(two >= 0 && out.indexOf("Bob: drowned in minecraft:overworld, lives left: 1") > two, out);
    }

    @Test
    @Timeout(30)
    void resetAsksThenClearsTheCountCountsDownAndStops() throws Exception {
        String first = run(typed("kill Alice 0 0 0 minecraft:overworld fell\nhardcoreplus reset\n"));
        assertTrue(first.contains("Run /hardcoreplus reset again within 30 seconds to confirm."));
        assertFalse(first.contains("restarts"));
        assertTrue(lives().contains("death_count=1"));

        // The console stays open, so only the countdown can stop the server.
        InputStream open = new PipedInputStream(new PipedOutputStream());
        // This run's reset is confirmed by the request the first run left pending, so the lives
        // file is deleted and the countdown starts.
        String second = run(new SequenceInputStream(typed("hardcoreplus reset\n"), open));
        assertFalse(Files.exists(dir.resolve("HardcorePlus+/hc_lives.properties")));
        assertTrue(second.contains("/hardcoreplus reset: the server restarts in 10 seconds"));
        // The timer ticks once a second from 10, broadcasting 9 down to 1, and at 0 it cancels
        // itself and stops the server on the main thread, about 10 seconds in all.
        for (int s = 9; s >= 1; s--) {
            assertTrue(second.contains("Restart in " + s + "..."), second);
        }
        assertTrue(second.endsWith("Stopping the server" + System.lineSeparator()), second);
    }

    @Test
    void masskillAsksThenKillsEveryJoinedPlayer() throws Exception {
        // The reset in between only asks, so the first masskill must still ask rather than run,
        // and the second one confirms it.
        String out = run(typed("join Alice\njoin Bob\nhardcoreplus reset\n"
                + "hardcoreplus masskill\nhardcoreplus masskill\n"));
        int asked = out.indexOf("Run /hardcoreplus masskill again");
        assertTrue(asked >= 0 && out.indexOf("Killed") > asked, out);
        List<String> csv = Files.readAllLines(dir.resolve("HardcorePlus+/death_log.csv"));
        assertEquals(3, csv.size());
        // Each player killed by masskill dies at 0,0,0 in the overworld with cause Killed, adding
        // one death each.
        assertTrue(csv.get(1).contains(",Alice,Killed,0.0,0.0,0.0,minecraft:overworld,world,"));
        assertTrue(csv.get(2).contains(",Bob,Killed,"));
        assertTrue(lives().contains("death_count=2"));
    }
}
