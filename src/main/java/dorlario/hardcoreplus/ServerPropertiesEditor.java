/*
 * Reads and rewrites a key=value properties file as plain text lines, so comments, blank lines and
 * the order of other entries survive an update. setProperties replaces the first active line for
 * each key, or appends one, then writes the whole file back. getProperty returns the trimmed value
 * of the first match. Read and write failures are logged, and reads then fall back to the default.
 */
package dorlario.hardcoreplus;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ServerPropertiesEditor {
    private static final Logger LOGGER = LoggerFactory.getLogger("hardcoreplus");

    private ServerPropertiesEditor() {}

    public static void setProperty(Path propsFile, String key, String value) {
        setProperties(propsFile, List.of(key), List.of(value));
    }

    public static void setProperties(Path propsFile, List<String> keys, List<String> values) {
        // The sizes are checked before the file is touched, so a mismatch leaves the file
        // unchanged.
        if (keys.size() != values.size()) {
            throw new IllegalArgumentException("keys and values must be same size");
        }
        try {
            List<String> lines;
            if (Files.exists(propsFile)) {
                lines = new ArrayList<>(Files.readAllLines(propsFile, StandardCharsets.UTF_8));
            } else {
                lines = new ArrayList<>();
                // A missing file starts from a single header comment line, and the keys are then
                // appended below it.
                lines.add("#Minecraft server properties");
            }

            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String val = values.get(i);
                boolean found = false;
                // Only the first active line with the key is replaced; any later duplicate lines
                // for that key are kept as they were.
                for (int j = 0; j < lines.size(); j++) {
                    String line = lines.get(j);
                    String trimmed = line.trim();
                    // Comments and blank lines are skipped, so a line like "#hardcore=false" never
                    // matches.
                    if (trimmed.startsWith("#") || trimmed.isEmpty()) {
                        continue;
                    }
                    int eq = trimmed.indexOf('=');
                    if (eq < 0) continue;
                    String lineKey = trimmed.substring(0, eq).trim();
                    if (lineKey.equals(key)) {
                        // The line is rewritten without spaces, so "hardcore = false" becomes
                        // "hardcore=true".
                        lines.set(j, key + "=" + val);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Later keys search the list including lines appended here, so a key repeated
                    // in keys updates its own earlier line instead of adding a second one.
                    lines.add(key + "=" + val);
                }
            }

            // The whole file is rewritten from the edited list of lines.
            Files.write(propsFile, lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            LOGGER.error("Failed to update server.properties", e);
        }
    }

    public static String getProperty(Path propsFile, String key, String defaultValue) {
        // A missing file returns the default without logging anything.
        if (!Files.exists(propsFile)) {
            return defaultValue;
        }
        try {
            List<String> lines = Files.readAllLines(propsFile, StandardCharsets.UTF_8);
            for (String line : lines) {
                String trimmed = line.trim();
                if (trimmed.startsWith("#") || trimmed.isEmpty()) {
                    continue;
                }
                int eq = trimmed.indexOf('=');
                if (eq < 0) continue;
                String lineKey = trimmed.substring(0, eq).trim();
                if (lineKey.equals(key)) {
                    // The value is the trimmed text after the first '=', so "a = b" yields "b".
                    return trimmed.substring(eq + 1).trim();
                }
            }
            return defaultValue;
        } catch (IOException e) {
            LOGGER.error("Failed to read server.properties", e);
            return defaultValue;
        }
    }

    public static boolean getBooleanProperty(Path propsFile, String key) {
        String val = getProperty(propsFile, key, "false");
        // Accepts true, 1 or yes in any letter case; anything else, including a missing key
        // (default "false"), counts as false.
        return val != null && (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("1") || val.equalsIgnoreCase("yes"));
    }
}
