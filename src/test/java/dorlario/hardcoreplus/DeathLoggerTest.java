/*
 * Writes one death row under a German default locale to check CSV quoting and that numbers are
 * formatted the same in any locale.
 */
package dorlario.hardcoreplus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeathLoggerTest {
    @TempDir
    Path dir;

    @Test
    void fieldsAreQuotedAndNumbersWrittenTheSameInEveryLocale() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            DeathLogger.logDeath(dir, "Bob \"X\"", "a, b\nc", 1.25, 64, -100, null, "world", 90_999);
        } finally {
            Locale.setDefault(before);
        }
        String row = Files.readString(dir.resolve("HardcorePlus+/death_log.csv")).split("\n", 2)[1];
        // Once the timestamp is skipped, the row shows quotes doubled, 1.25 rounded to 1.3, 64 as
        // 64.0, the null dimension as an empty field and 90_999 ms truncated to 90 seconds.
        assertEquals("\"Bob \"\"X\"\"\",\"a, b\nc\",1.3,64.0,-100.0,,world,90\n", row.substring(row.indexOf(',') + 1));
    }
}
