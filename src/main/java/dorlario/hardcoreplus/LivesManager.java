/*
 * Keeps a death counter for one world in HardcorePlus+/hc_lives.properties under two keys,
 * world_name and death_count. A stored world name that differs from the requested one reads as
 * zero deaths and is replaced on the next increment. getDeathCount only reads; incrementDeathCount
 * reads, adds one and rewrites the whole file; resetDeathCount deletes the file, so both later
 * start from zero.
 */
package dorlario.hardcoreplus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LivesManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("hardcoreplus");

    private LivesManager() {}

    /**
     * Creating the folder is a side effect of every call; a failure here is ignored and shows up
     * later when the file is read or written.
     */
    private static Path livesPath(Path runDir) {
        Path dir = runDir.resolve("HardcorePlus+");
        try {
            if (!Files.exists(dir)) {
                Files.createDirectories(dir);
            }
        } catch (IOException ignored) {
        }
        return dir.resolve("hc_lives.properties");
    }

    public static int getDeathCount(Path runDir, String worldName) {
        try {
            Path p = livesPath(runDir);
            if (!Files.exists(p)) return 0;
            Properties props = new Properties();
            try (InputStream in = Files.newInputStream(p)) {
                props.load(in);
            }
            String storedWorld = props.getProperty("world_name", "");
            // Counts belong to a single world, so a mismatched or missing name means no deaths for
            // the requested world.
            if (!storedWorld.equals(worldName)) return 0;
            String v = props.getProperty("death_count", "0");
            try {
                // The value is trimmed before parsing, so " 3" reads as 3; text that does not
                // parse counts as 0.
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        } catch (IOException e) {
            LOGGER.warn("Failed to read death count", e);
            return 0;
        }
    }

    public static int incrementDeathCount(Path runDir, String worldName) {
        Path p = livesPath(runDir);
        Properties props = new Properties();
        int current = 0;
        try {
            if (Files.exists(p)) {
                try (InputStream in = Files.newInputStream(p)) {
                    props.load(in);
                }
                String storedWorld = props.getProperty("world_name", "");
                if (!storedWorld.equals(worldName)) {
                    // Clearing drops every key left by the previous world, so its count restarts
                    // and the first death here stores 1.
                    props.clear();
                    current = 0;
                } else {
                    String v = props.getProperty("death_count", "0");
                    try {
                        current = Integer.parseInt(v.trim());
                    } catch (NumberFormatException ignored) {
                        current = 0;
                    }
                }
            }
            int next = current + 1;
            props.setProperty("world_name", worldName);
            props.setProperty("death_count", Integer.toString(next));

            if (!Files.exists(p.getParent())) {
                Files.createDirectories(p.getParent());
            }
            // TRUNCATE_EXISTING replaces the old contents entirely with the updated properties.
            try (OutputStream out = Files.newOutputStream(p, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
                props.store(out, "HardcorePlus+ lives tracking");
            }
            return next;
        } catch (IOException e) {
            LOGGER.error("Failed to increment death count", e);
            // On failure the value before the increment is returned, so a stored count of 2 gives
            // 2, not 3.
            return current;
        }
    }

    public static void resetDeathCount(Path runDir) {
        Path p = livesPath(runDir);
        try {
            Files.deleteIfExists(p);
        } catch (IOException e) {
            LOGGER.warn("Failed to reset death count", e);
        }
    }
}
