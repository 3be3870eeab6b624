package dorlario.hardcoreplus;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages player confirmations for destructive actions like reset and masskill.
 * Uses action-specific keys to avoid confusion between different destructive commands.
 *
 * CLEANUP STRATEGY:
 * - Stale entries are cleaned during request operations, at most once per cleanup interval
 */
public final class ConfirmationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("hardcoreplus");
    public static final UUID CONSOLE_UUID = new UUID(0L, 0L);
    /**
     * A request made at time t can still be confirmed at t + 30 000 ms, because only an expiry
     * strictly before now is rejected.
     */
    private static final long CONFIRM_TIMEOUT_MS = 30_000L;
    private static final long CLEANUP_INTERVAL_MS = 60_000L;

    /**
     * Holds at most one expiry per (player, action) pair; the concurrent map lets request, confirm
     * and cleanup run on different threads without extra locking.
     */
    private static final Map<ConfirmationKey, Long> PENDING_CONFIRM = new ConcurrentHashMap<>();
    private static volatile long lastCleanup = System.currentTimeMillis();

    private ConfirmationManager() {
    }

    /**
     * Available destructive actions that require confirmation.
     */
    public enum Action {
        RESET,
        MASSKILL
    }

    /**
     * Action-specific confirmation key to prevent collision between reset and masskill.
     */
    private record ConfirmationKey(UUID who, Action action) {
        private ConfirmationKey {
            Objects.requireNonNull(who, "who");
            Objects.requireNonNull(action, "action");
        }
    }

    /**
     * Request a confirmation for a specific destructive action.
     *
     * @param who the player requesting confirmation
     * @param action the action being confirmed
     */
    public static void request(UUID who, Action action) {
        long expiry = System.currentTimeMillis() + CONFIRM_TIMEOUT_MS;
        // A repeated request for the same player and action overwrites the old expiry and restarts
        // the full window.
        PENDING_CONFIRM.put(new ConfirmationKey(who, action), expiry);
        cleanupStaleEntries();
    }

    /**
     * Confirm a pending action.
     *
     * @param who the player confirming
     * @param action the action being confirmed
     * @return true if the confirmation was valid and action was confirmed, false otherwise
     */
    public static boolean confirm(UUID who, Action action) {
        ConfirmationKey key = new ConfirmationKey(who, action);
        Long expiry = PENDING_CONFIRM.get(key);
        long now = System.currentTimeMillis();
        // Expired entries are removed here, so they do not wait for the next rate-limited sweep.
        if (expiry == null || expiry < now) {
            PENDING_CONFIRM.remove(key);
            return false;
        }
        // Removing on success means each request confirms at most once; a second confirm returns
        // false.
        PENDING_CONFIRM.remove(key);
        return true;
    }

    /**
     * Single-argument overloads always target RESET.
     */
    public static void request(UUID who) {
        request(who, Action.RESET); // Default action
    }

    public static boolean confirm(UUID who) {
        return confirm(who, Action.RESET); // Default action
    }

    public static UUID resolveUuid(Object entity) {
        return CONSOLE_UUID;
    }

    /**
     * Remove expired confirmation entries (rate limited).
     */
    public static void cleanupStaleEntries() {
        long now = System.currentTimeMillis();
        // Sweeps at most once per 60 s. Two threads passing this check together can both sweep,
        // which only repeats idempotent removals.
        if (now - lastCleanup < CLEANUP_INTERVAL_MS) {
            return;
        }
        lastCleanup = now;
        PENDING_CONFIRM.entrySet().removeIf(e -> e.getValue() < now);
    }
}
