/*
 * Walks seats onto the special cells and runs prisoners' turns. It checks the dialog mode shown
 * and the effect on hands, prison counts, cell and cash. The cards involved are 5, which does not
 * free a prisoner, and 3, which does and is then used up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpecialCellsTest extends Phone {
    @Test
    public void cardCellDealsACardAndPrisonCellHoldsThreeTurns() throws Exception {
        BoardCanvas board = newGame(0, 0);
        // From cell 8 a roll of 1 lands on cell 9, which deals a card into slot 1, next to the
        // card 5 in slot 0.
        walk(board, 0, 8, 1);
        dialog(9);
        assertNotEquals("cell 9 deals a plan card", EMPTY, BoardCanvas.hands[0][1]);
        BoardCanvas.hands[0][1] = EMPTY;
        // From cell 13 a roll of 1 lands on cell 14 and three prison turns (dialog 2).
        walk(board, 0, 13, 1);
        dialog(2);
        assertEquals(14, BoardCanvas.playerCells[0]);
        assertEquals(3, BoardCanvas.prisonTurns[0]);
        assertEquals("card 5 is no pardon", 5, BoardCanvas.hands[0][0]);
    }

    @Test
    public void pardonCardSparesThePrisonCell() throws Exception {
        BoardCanvas board = newGame(0, 0);
        // With card 3 in hand, the prison landing shows dialog 5 instead, and the card leaves the
        // hand.
        BoardCanvas.hands[0] = new int[] { 5, 3, EMPTY, EMPTY, EMPTY };
        walk(board, 0, 13, 1);
        dialog(5);
        assertEquals(0, BoardCanvas.prisonTurns[0]);
        assertEquals("赦免军令 is used up", EMPTY, BoardCanvas.hands[0][1]);
    }

    @Test
    public void prisonerHoldingThePardonWalksFreeAndOneWithout() throws Exception {
        BoardCanvas board = newGame(0, 0);
        // Seat 1 holds only card 5, so its prison count just drops from 2 to 1. Seat 2 plays card
        // 3 on its own turn and goes free.
        BoardCanvas.prisonTurns[1] = 2;
        BoardCanvas.hands[1][0] = 5;
        BoardCanvas.prisonTurns[2] = 2;
        BoardCanvas.hands[2][0] = 3;
        board.nextTurn(false);
        assertEquals("seat 1 holds only 天仙下凡 and stays", 1, BoardCanvas.prisonTurns[1]);
        assertEquals(5, BoardCanvas.hands[1][0]);
        waitFor(() -> BoardCanvas.currentPlayer == 2);
        waitFor(() -> BoardCanvas.prisonTurns[2] == 0);
        assertEquals("seat 2 used 赦免军令", EMPTY, BoardCanvas.hands[2][0]);
    }

    @Test
    public void eventCellShowsItsNewsAndRestStopPassesTheTurn() throws Exception {
        BoardCanvas board = newGame(0, 0);
        String news = "";
        // The event at cell 3 is picked at random, so the landing repeats, with cash reset each
        // time, until the news text contains 400金; it gives up after 60 tries.
        for (int landing = 0; !news.contains("400金"); landing++) {
            assertTrue("event 1 or 7 comes up", landing < 60);
            BoardCanvas.cash[0] = 4500;
            walk(board, 0, 2, 1);
            news = String.join("", (String[]) field(dialog(2), "lines"));
        }
        assertEquals("the gold the news tells of", 4500 + 400, BoardCanvas.cash[0]);
        int cash = BoardCanvas.cash[0];
        // Cell 6 shows no dialog: the turn passes to seat 1 and cash stays as it was.
        walk(board, 0, 5, 1);
        waitFor(() -> BoardCanvas.currentPlayer == 1);
        assertEquals(6, BoardCanvas.playerCells[0]);
        assertEquals(cash, BoardCanvas.cash[0]);
    }
}
