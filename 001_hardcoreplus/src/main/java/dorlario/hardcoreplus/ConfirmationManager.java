package dorlario.hardcoreplus;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Confirmation Manager
 *
 * Gerencia confirmacoes de acoes sensiveis:
 * - Rastreia pedidos de confirmacao pendentes por ator (jogador ou console)
 * - Limpa entradas expiradas para evitar memory leaks
 */
public final class ConfirmationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("hardcoreplus");

    /**
     * UUID sintetico para o console (todos zeros).
     */
    public static final UUID CONSOLE_UUID = new UUID(0L, 0L);

    /**
     * A request made at time t stays confirmable until t + 30 000 ms inclusive, because confirm
     * accepts expiry >= now.
     */
    private static final long CONFIRM_TIMEOUT_MS = 30_000;
    private static final long CLEANUP_INTERVAL_MS = 60_000;

    /**
     * Holds one absolute expiry in ms per actor; a repeat request overwrites it and restarts the
     * window.
     */
    private static final Map<UUID, Long> PENDING_CONFIRM = new ConcurrentHashMap<>();
    private static volatile long lastCleanup = System.currentTimeMillis();

    private ConfirmationManager() {}

    /**
     * Registra um pedido de confirmacao para o ator especificado.
     *
     * @param who UUID do jogador ou console
     */
    public static void request(UUID who) {
        long expiry = System.currentTimeMillis() + CONFIRM_TIMEOUT_MS;
        PENDING_CONFIRM.put(who, expiry);
        // Expired entries are swept only from here, so the map shrinks only as new requests
        // arrive.
        cleanupStaleEntries();
    }

    /**
     * Confirma acao para o ator especificado. Remove o pedido pendente.
     * Retorna true se o pedido existia e estava no prazo, false caso contrario.
     */
    public static boolean confirm(UUID who) {
        Long expiry = PENDING_CONFIRM.get(who);
        long now = System.currentTimeMillis();
        if (expiry != null && expiry >= now) {
            PENDING_CONFIRM.remove(who);
            return true;
        }
        // Absent or expired entries are dropped as well, so a late confirm always needs a fresh
        // request.
        PENDING_CONFIRM.remove(who);
        return false;
    }

    /**
     * Resolve UUID do ator a partir da fonte do comando.
     * Atualmente sempre retorna CONSOLE_UUID, independente da entidade.
     */
    public static UUID resolveUuid(Object entity) {
        return CONSOLE_UUID;
    }

    public static void cleanupStaleEntries() {
        long now = System.currentTimeMillis();
        // Full scans run at most once per 60 s; calls in between return at once.
        if (now - lastCleanup < CLEANUP_INTERVAL_MS) return;
        lastCleanup = now;
        PENDING_CONFIRM.entrySet().removeIf(e -> e.getValue() < now);
    }
}
