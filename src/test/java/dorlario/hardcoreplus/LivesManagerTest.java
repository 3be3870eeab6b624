/*
 * Checks that the death count belongs to one world name and that an unreadable count reads as
 * zero.
 */
package dorlario.hardcoreplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LivesManagerTest {
    @TempDir
    Path dir;

    @Test
    void anotherWorldOrABadCountStartsAgain() throws Exception {
        LivesManager.incrementDeathCount(dir, "old");
        assertEquals(2, LivesManager.incrementDeathCount(dir, "old"));
        // A different world name reads as 0, and counting for it starts again at 1.
        assertEquals(0, LivesManager.getDeathCount(dir, "new"));
        assertEquals(1, LivesManager.incrementDeathCount(dir, "new"));

        // A count that is not a number is read as 0.
        Files.writeString(dir.resolve("HardcorePlus+/hc_lives.properties"), "world_name=new\ndeath_count=two\n");
        assertEquals(0, LivesManager.getDeathCount(dir, "new"));
        assertEquals(1, LivesManager.incrementDeathCount(dir, "new"));
    }
}
