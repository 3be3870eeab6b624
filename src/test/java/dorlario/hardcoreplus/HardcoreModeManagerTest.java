/*
 * Checks that hardcore is switched on only when the world named by level-name has no level.dat yet
 * and hardcore is not already set.
 */
package dorlario.hardcoreplus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HardcoreModeManagerTest {
    @TempDir
    Path dir;

    @Test
    void onlyAFreshWorldWithoutHardcoreIsChanged() throws Exception {
        Path props = dir.resolve("server.properties");
        Files.writeString(props, "level-name=survival\n");
        Files.createDirectories(dir.resolve("world"));
        // world/level.dat exists, but level-name points at survival, which has none, so that world
        // still counts as fresh.
        Files.createFile(dir.resolve("world/level.dat"));
        assertTrue(HardcoreModeManager.enableHardcoreForFreshWorld(dir));
        assertTrue(ServerPropertiesEditor.getBooleanProperty(props, "hardcore"));
        // The second call changes nothing, since hardcore is already true.
        assertFalse(HardcoreModeManager.enableHardcoreForFreshWorld(dir));

        Files.writeString(props, "level-name=survival\nhardcore=false\n");
        Files.createDirectories(dir.resolve("survival"));
        Files.createFile(dir.resolve("survival/level.dat"));
        byte[] before = Files.readAllBytes(props);
        // Now survival has a level.dat, so even hardcore=false is left as it is, byte for byte.
        assertFalse(HardcoreModeManager.enableHardcoreForFreshWorld(dir));
        assertArrayEquals(before, Files.readAllBytes(props));
    }
}
