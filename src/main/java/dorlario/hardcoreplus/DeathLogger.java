/*
 * Appends one CSV row per death to death_log.csv in the HardcorePlus+ folder of the run directory,
 * and writes the header first when the file is missing or empty. Text fields go through escapeCsv,
 * coordinates are rounded to one decimal place in a fixed locale, and uptime is cut down to whole
 * seconds. Any I/O failure is logged and swallowed, so callers never see an exception from this
 * file.
 */
package dorlario.hardcoreplus;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeathLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger("hardcoreplus");
    /**
     * The column order must match the order of the appends in logDeath, or rows will not line up
     * with this header.
     */
    private static final String CSV_HEADER = "timestamp,player,death_cause,x,y,z,dimension,world_name,world_uptime_seconds";
    /**
     * Uses the system default time zone and a numeric offset such as +02:00, with no fractional
     * seconds.
     */
    private static final DateTimeFormatter ISO_FMT = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ssXXX").withZone(ZoneId.systemDefault());

    private DeathLogger() {}

    public static void logDeath(Path runDir, String playerName, String deathCause, double x, double y, double z,
                                String dimension, String worldName, long worldUptimeMs) {
        Path logFile = runDir.resolve("HardcorePlus+").resolve("death_log.csv");
        try {
            if (!Files.exists(logFile.getParent())) {
                Files.createDirectories(logFile.getParent());
            }

            // The header is added when the file is absent or has zero bytes, so a file emptied by
            // hand gets its header back on the next death.
            boolean needsHeader = !Files.exists(logFile) || Files.size(logFile) == 0L;
            StringBuilder sb = new StringBuilder();
            if (needsHeader) {
                sb.append(CSV_HEADER).append("\n");
            }

            sb.append(escapeCsv(ISO_FMT.format(Instant.now()))).append(",");
            sb.append(escapeCsv(playerName)).append(",");
            sb.append(escapeCsv(deathCause)).append(",");
            // Locale.ROOT keeps the decimal separator a period, so a comma-decimal locale cannot
            // split one coordinate into two columns; 12.345 becomes "12.3".
            sb.append(String.format(Locale.ROOT, "%.1f", x)).append(",");
            sb.append(String.format(Locale.ROOT, "%.1f", y)).append(",");
            sb.append(String.format(Locale.ROOT, "%.1f", z)).append(",");
            sb.append(escapeCsv(dimension)).append(",");
            sb.append(escapeCsv(worldName)).append(",");
            // Integer division truncates, so 61999 ms is written as 61.
            sb.append(worldUptimeMs / 1000L).append("\n");

            // CREATE with APPEND creates the file on first use and otherwise adds to its end; the
            // header and the row go out in a single write.
            Files.writeString(logFile, sb.toString(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            LOGGER.error("Failed to write death log entry", e);
        }
    }

    private static String escapeCsv(String value) {
        // A null value becomes an empty field rather than the text "null".
        if (value == null) return "";
        // A value containing a comma, quote or newline is wrapped in quotes with its inner quotes
        // doubled, so a"b,c becomes "a""b,c".
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }
}
