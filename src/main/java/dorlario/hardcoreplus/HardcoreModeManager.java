/*
 * Sets hardcore=true in server.properties only when the world named by level-name (default
 * "world") has no level.dat yet and hardcore is not already on, so an existing world is left
 * alone. Returns true only when it actually wrote the property.
 */
package dorlario.hardcoreplus;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class HardcoreModeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("hardcoreplus");

    private HardcoreModeManager() {}

    public static boolean enableHardcoreForFreshWorld(Path runDir) {
        // This overload reads server.properties directly inside the run directory.
        return enableHardcoreForFreshWorld(runDir, runDir.resolve("server.properties"));
    }

    public static boolean enableHardcoreForFreshWorld(Path runDir, Path propsFile) {
        try {
            Path resolvedRunDir = runDir.toAbsolutePath().normalize();
            Path resolvedPropsFile = propsFile.toAbsolutePath().normalize();
            String levelName = ServerPropertiesEditor.getProperty(resolvedPropsFile, "level-name", "world");
            Path worldLevelDat = resolvedRunDir.resolve(levelName).resolve("level.dat").normalize();

            // An existing level.dat means the world was already generated, so nothing is changed.
            if (Files.exists(worldLevelDat)) {
                return false;
            }

            if (ServerPropertiesEditor.getBooleanProperty(resolvedPropsFile, "hardcore")) {
                return false;
            }

            ServerPropertiesEditor.setProperty(resolvedPropsFile, "hardcore", "true");
            LOGGER.info("Enabled hardcore=true in server.properties before first world generation");
            return true;
        } catch (Throwable t) {
            LOGGER.warn("Failed to auto-enable hardcore mode before first world generation", t);
            return false;
        }
    }
}
