package dorlario.hardcoreplus;

import java.nio.file.Path;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's start: the server calls these methods, and they join the managers to it through
 * ServerAdapter.
 */
public final class HardcorePlus {
    private static final Logger LOGGER = LoggerFactory.getLogger("hardcoreplus");
    private static final int MAX_LIVES = 3;
    private static final int RESTART_SECONDS = 10;

    private HardcorePlus() {}

    /**
     * Called before the server reads server.properties and loads the world, so a fresh world is
     * generated as hardcore.
     */
    public static void onServerStarting(ServerAdapter server) {
        if (server.isDedicated()) {
            HardcoreModeManager.enableHardcoreForFreshWorld(server.getRunDirectory());
        }
    }

    public static void onPlayerDeath(ServerAdapter server, Object player, Object source, Object world, String playerName,
                                     double x, double y, double z, String worldName, long worldUptimeMs) {
        Path runDir = server.getRunDirectory();
        String cause = server.getDeathMessage(player, source);
        String dimension = server.getDimensionId(world);
        DeathLogger.logDeath(runDir, playerName, cause, x, y, z, dimension, worldName, worldUptimeMs);
        int deaths = LivesManager.incrementDeathCount(runDir, worldName);
        server.broadcastFormattedDeathMessage(playerName, cause, dimension, Math.max(0, MAX_LIVES - deaths));
    }

    /**
     * /hardcoreplus reset: clears the death count, then counts down and stops the server, whose
     * start script brings it back.
     */
    public static void reset(ServerAdapter server, Object source) {
        if (!confirmed(server, source, ConfirmationManager.Action.RESET, "/hardcoreplus reset")) {
            return;
        }
        LivesManager.resetDeathCount(server.getRunDirectory());
        LOGGER.info("Death count reset, restarting the server");
        server.broadcastFormattedCommandRestart("/hardcoreplus reset", RESTART_SECONDS);
        // The timer thread only counts; every server call is handed to the main thread.
        Timer timer = new Timer("hardcoreplus-restart", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            private int secondsLeft = RESTART_SECONDS;

            @Override
            public void run() {
                int left = --secondsLeft;
                if (left > 0) {
                    server.executeOnMainThread(() -> server.broadcastCountdown(left));
                } else {
                    timer.cancel();
                    server.executeOnMainThread(() -> server.stopServer(false));
                }
            }
        }, 1000L, 1000L);
    }

    /**
     * /hardcoreplus masskill: kills every player online.
     */
    public static void masskill(ServerAdapter server, Object source) {
        if (confirmed(server, source, ConfirmationManager.Action.MASSKILL, "/hardcoreplus masskill")) {
            LOGGER.info("Killing all {} players", server.getPlayerCount());
            server.killAllPlayers();
        }
    }

    /**
     * The first call only asks; a second call within the confirmation window lets the action run.
     */
    private static boolean confirmed(ServerAdapter server, Object source, ConfirmationManager.Action action, String command) {
        UUID who = ConfirmationManager.resolveUuid(source);
        if (ConfirmationManager.confirm(who, action)) {
            return true;
        }
        ConfirmationManager.request(who, action);
        server.broadcastPlainMessage("Run " + command + " again within 30 seconds to confirm.");
        return false;
    }
}
