/*
 * Checks how the properties editor rewrites lines in place and how it reads boolean values.
 */
package dorlario.hardcoreplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerPropertiesEditorTest {
    @TempDir
    Path dir;

    @Test
    void setPropertiesReplacesTheFirstMatchKeepsTheRestAndAppendsMissingKeys() throws Exception {
        Path props = dir.resolve("server.properties");
        Files.write(props, List.of("# pvp = false", "", "  pvp = false", "pvp=false"));
        ServerPropertiesEditor.setProperties(props, List.of("b", "pvp", "a"), List.of("2", "true", "1"));
        // The comment line is skipped, and the first real pvp line, despite its indent and spaces,
        // becomes pvp=true; the later duplicate is kept, and the missing b and a are appended in
        // the order given.
        assertEquals(List.of("# pvp = false", "", "pvp=true", "pvp=false", "b=2", "a=1"), Files.readAllLines(props));

        Path fresh = dir.resolve("fresh.properties");
        ServerPropertiesEditor.setProperty(fresh, "hardcore", "true");
        // A missing file is created with a single comment header and the key.
        assertEquals(List.of("#Minecraft server properties", "hardcore=true"), Files.readAllLines(fresh));

        // Key and value lists of different lengths are rejected.
        assertThrows(IllegalArgumentException.class,
                () -> ServerPropertiesEditor.setProperties(fresh, List.of("a", "b"), List.of("1")));
    }

    @Test
    void booleanPropertyIsTrueOnlyForTrueOneOrYes() throws Exception {
        Path props = dir.resolve("server.properties");
        Files.write(props, List.of("a=TRUE", "b=1", "c=Yes", "d=on"));
        assertTrue(ServerPropertiesEditor.getBooleanProperty(props, "a"));
        assertTrue(ServerPropertiesEditor.getBooleanProperty(props, "b"));
        assertTrue(ServerPropertiesEditor.getBooleanProperty(props, "c"));
        // TRUE and Yes match whatever their case, but on reads as false, as does a missing key.
        assertFalse(ServerPropertiesEditor.getBooleanProperty(props, "d"));
        assertFalse(ServerPropertiesEditor.getBooleanProperty(props, "missing"));
    }
}
