/*
 * Declares the server operations used by the rest of the code: player listing and killing,
 * stopping, main-thread scheduling, broadcasts, and dimension and death-message lookups. World,
 * player and damage source are passed as plain Object and may be null.
 */
package dorlario.hardcoreplus;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface ServerAdapter {
    boolean isDedicated();

    boolean isHardcore();

    Path getRunDirectory();

    int getPlayerCount();

    List<String> getPlayerNames();

    void killAllPlayers();

    void stopServer(boolean delayed);

    void executeOnMainThread(Runnable task);

    void broadcastPlainMessage(String message);

    void broadcastFormattedDeathMessage(String playerName, String deathCause, String dimension, int livesLeft);

    void broadcastFormattedCommandRestart(String commandDisplay, int secondsLeft);

    void broadcastCountdown(int secondsLeft);

    String getDimensionId(@Nullable Object world);

    String getDeathMessage(@Nullable Object player, @Nullable Object source);
}
