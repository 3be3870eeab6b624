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

/**
 * Death Logger
 *
 * Registra mortes de jogadores em arquivo CSV.
 * O arquivo eh salvo em HardcorePlus+/death_log.csv dentro do diretorio informado.
 *
 * CSV Columns:
 * - timestamp (ISO 8601)
 * - player
 * - death_cause (ex: "Slain by Zombie", "Fell from a high place")
 * - x (double)
 * - y (double)
 * - z (double)
 * - dimension
 * - world_name
 * - world_uptime_seconds
 */
public final class DeathLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger("hardcoreplus");

    private static final String CSV_HEADER =
        "timestamp,player,death_cause,x,y,z,dimension,world_name,world_uptime_seconds";

    /**
     * XXX prints the zone offset such as "+02:00", or "Z" when the system zone is UTC.
     */
    private static final DateTimeFormatter ISO_FMT =
        DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ssXXX").withZone(ZoneId.systemDefault());

    private DeathLogger() {}

    /**
     * Registra uma morte no arquivo CSV.
     * Escreve o cabecalho se o arquivo nao existir ou estiver vazio.
     *
     * @param runDir         Diretorio base (HardcorePlus+ reside aqui)
     * @param playerName     Nome do jogador
     * @param deathCause     Causa da morte (texto)
     * @param x              Posicao X
     * @param y              Posicao Y
     * @param z              Posicao Z
     * @param dimension      Dimensao (como string)
     * @param worldName      Nome do mundo
     * @param worldUptimeMs  Uptime do mundo em milissegundos
     */
    public static void logDeath(
            Path runDir,
            String playerName,
            String deathCause,
            double x,
            double y,
            double z,
            String dimension,
            String worldName,
            long worldUptimeMs) {
        Path logFile = runDir.resolve("HardcorePlus+").resolve("death_log.csv");

        try {
            // Create directory if needed
            if (!Files.exists(logFile.getParent())) {
                Files.createDirectories(logFile.getParent());
            }

            // Check if file needs header
            boolean needsHeader = !Files.exists(logFile) || Files.size(logFile) == 0;

            // Build CSV line
            StringBuilder sb = new StringBuilder();
            if (needsHeader) {
                sb.append(CSV_HEADER).append("\n");
            }
            sb.append(escapeCsv(ISO_FMT.format(Instant.now()))).append(",");
            sb.append(escapeCsv(playerName)).append(",");
            sb.append(escapeCsv(deathCause)).append(",");
            // Locale.ROOT keeps a dot as decimal separator so a comma locale cannot split one
            // coordinate into two columns; 12.345 becomes "12.3".
            sb.append(String.format(Locale.ROOT, "%.1f", x)).append(",");
            sb.append(String.format(Locale.ROOT, "%.1f", y)).append(",");
            sb.append(String.format(Locale.ROOT, "%.1f", z)).append(",");
            sb.append(escapeCsv(dimension)).append(",");
            sb.append(escapeCsv(worldName)).append(",");
            // Integer division truncates, so 59 999 ms is written as 59.
            sb.append(worldUptimeMs / 1000).append("\n");

            // Append to file
            Files.writeString(logFile, sb.toString(),
                StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);

        } catch (IOException e) {
            // Write failures are logged and swallowed, so a death is never interrupted by logging.
            LOGGER.error("Failed to write death log entry", e);
        }
    }

    /**
     * Escapa valor para CSV (adiciona aspas se necessario).
     */
    private static String escapeCsv(String value) {
        // Null becomes an empty field, keeping nine columns per row.
        if (value == null) return "";

        // Check if needs quoting
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            // Escape internal quotes by doubling them
            String escaped = value.replace("\"", "\"\"");
            // Internal quotes are doubled before wrapping, so Bob "X" is written as "Bob ""X""".
            return "\"" + escaped + "\"";
        }
        return value;
    }
}
