import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class TrialTest extends Phone {
    /** A trial game saved through 回主菜单, its DemoStatus holding the laps, continued. */
    BoardCanvas continueTrial(int laps) throws Exception {
        newGame(0, 0);
        saveAndQuit();
        // The record is overwritten after saveAndQuit has written it, so continue reads these
        // laps.
        RecordStore.openRecordStore("DemoStatus", false).setRecord(1, new byte[] { 0, (byte) laps }, 0, 2);
        continueGame();
        return current(BoardCanvas.class);
    }

    @Test
    public void rollWalksBeforeTheTrialLimit() throws Exception {
        continueTrial(2);
        assertTrue(midlet.purchased);
        // At 2 laps the roll simply walks the pawn.
        key(LEFT_SOFT);
        waitFor(() -> BoardCanvas.playerCells[0] != 29);
    }

    @Test
    public void unpaidPurchaseFailsAndBackLeavesForTheMainMenu() throws Exception {
        continueTrial(3);
        // At 3 laps the dice button opens the purchase dialog 10 with choice 0, and the pawn stays
        // on cell 29.
        key(LEFT_SOFT);
        assertEquals(0, field(dialog(10), "choice"));
        assertEquals("the walk waits", 29, BoardCanvas.playerCells[0]);
        key(LEFT_SOFT);
        assertTrue("付费失败 asks again", (int) field(dialog(10), "choice") < 0);
        assertTrue("still the trial", midlet.purchased);
        assertEquals(0, record("DemoStatus")[0]);
        key(RIGHT_SOFT);
        assertEquals(3, current(GameMenuCanvas.class).screenState);
    }

    @Test
    public void paidPurchaseStoresThePaidStateAndWalksTheRoll() throws Exception {
        continueTrial(3);
        key(LEFT_SOFT);
        dialog(10);
        // paid makes send succeed for this one key; the finally block resets it so later tests see
        // the refusal again.
        Connection.paid = true;
        try {
            key(LEFT_SOFT);
        } finally {
            Connection.paid = false;
        }
        assertEquals("付费完成", 1, field(dialog(10), "choice"));
        assertFalse(midlet.purchased);
        key(LEFT_SOFT);
        assertEquals(1, record("DemoStatus")[0]);
        waitFor(() -> BoardCanvas.playerCells[0] != 29);
    }
}
