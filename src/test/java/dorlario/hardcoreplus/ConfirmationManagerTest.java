/*
 * Checks the per-UUID confirmation rules that HardcorePlus.confirmed relies on: confirm succeeds
 * only after a matching request, and it consumes that request.
 */
package dorlario.hardcoreplus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import dorlario.hardcoreplus.ConfirmationManager.Action;

class ConfirmationManagerTest {
    @Test
    void eachRequestConfirmsOnceAndOnlyItsOwnAction() {
        UUID who = UUID.randomUUID();
        assertFalse(ConfirmationManager.confirm(who, Action.MASSKILL));

        ConfirmationManager.request(who, Action.MASSKILL);
        assertFalse(ConfirmationManager.confirm(who, Action.RESET));
        assertTrue(ConfirmationManager.confirm(who, Action.MASSKILL));
        assertFalse(ConfirmationManager.confirm(who, Action.MASSKILL));

        // A request with no action is confirmed by RESET and not by MASSKILL, and a RESET request
        // is confirmed by confirm with no action.
        ConfirmationManager.request(who);
        assertFalse(ConfirmationManager.confirm(who, Action.MASSKILL));
        assertTrue(ConfirmationManager.confirm(who, Action.RESET));
        ConfirmationManager.request(who, Action.RESET);
        assertTrue(ConfirmationManager.confirm(who));
    }
}
