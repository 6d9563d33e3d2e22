/*
 * Calls the game's rule methods directly after newGame has set up a board, and checks exact
 * numbers for tolls, building tiers, bankruptcy, cards, high-score ranking, saving and passing the
 * start. Cell states hold owner and level together: seat 0 in units, seat 1 in tens and seat 2 in
 * hundreds. For example, 10 is seat 1 at level 1 and 300 is seat 2 at level 3. A few cases walk a
 * seat or go through the menu to reach dialogs and the saved record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RulesTest extends Phone {
    /** The blocks of cells that an event card hits together. */
    static final int[][] BLOCKS = { { 0, 2 }, { 4, 5 }, { 7, 8 }, { 10, 13 }, { 15, 16 }, { 18, 20 }, { 22, 23 }, { 25, 28 } };

    @Test
    public void tollOfALoneCellAndOfARunOfOneOwnersCells() throws Exception {
        BoardCanvas board = newGame(0, 0);
        // Seat 0 at level 3 on cell 0, whose purchase cost is 180 in BoardTest.
        BoardCanvas.cellStates[0] = 3;
        assertEquals("lone cell of base 180 at level 3", 270, board.calcToll(0));
        // Cells 10 and 11 form a run of seat 0's cells, so each toll takes in the other's level.
        // Cell 12 is seat 1's, so it counts alone at 50.
        BoardCanvas.cellStates[10] = 1;
        BoardCanvas.cellStates[11] = 2;
        BoardCanvas.cellStates[12] = 10;
        assertEquals("base 200 at level 1 beside a higher level", 200 + 500, board.calcToll(10));
        assertEquals(500 + 200, board.calcToll(11));
        assertEquals("another owner's neighbours do not count", 50, board.calcToll(12));
    }

    @Test
    public void buildTiersAndLevelFourIsTheTop() throws Exception {
        BoardCanvas board = newGame(0, 0);
        // Each buyCell raises seat 0's level on cell 1 by one: 4500 - 3850 leaves 650.
        BoardCanvas.playerCells[0] = 1;
        int[] costs = { 250, 400, 1200, 2000 };
        for (int level = 0; level < 4; level++) {
            BoardCanvas.cellStates[1] = level;
            board.buyCell();
            assertEquals(level + 1, BoardCanvas.cellStates[1]);
        }
        assertEquals(4500 - 250 - 400 - 1200 - 2000, BoardCanvas.cash[0]);
        BoardCanvas.currentPlayer = 2;
        BoardCanvas.playerCells[2] = 1;
        // Seat 2 at level 2 goes to 300 for 1200, the same price as seat 0's third tier.
        BoardCanvas.cellStates[1] = 200;
        board.buyCell();
        assertEquals("seat 2 builds in its own scale", 300, BoardCanvas.cellStates[1]);
        assertEquals(4500 - 1200, BoardCanvas.cash[2]);

        // Landing on your own level 3 cell still offers to build (dialog 3). At level 4 no dialog
        // appears, the turn passes, and cash is unchanged.
        BoardCanvas.cash[0] = 4500;
        BoardCanvas.cellStates[0] = 3;
        walk(board, 0, 29, 1);
        dialog(3);
        BoardCanvas.cellStates[0] = 4;
        walk(board, 0, 29, 1);
        waitFor(() -> BoardCanvas.currentPlayer == 1);
        assertEquals("no level above 4 is offered", 4, BoardCanvas.cellStates[0]);
        assertEquals(4500, BoardCanvas.cash[0]);
    }

    @Test
    public void bankruptSeatLosesOnlyItsOwnCells() throws Exception {
        BoardCanvas board = newGame(0, 0);
        // Cell 4 is seat 0's, cells 0 and 1 are seat 1's, and cell 2 is seat 2's. Seat 1, holding
        // 10, lands on cell 4, pays 50 and ends at -40.
        BoardCanvas.cellStates[4] = 1;
        BoardCanvas.cellStates[0] = 10;
        BoardCanvas.cellStates[1] = 20;
        BoardCanvas.cellStates[2] = 100;
        BoardCanvas.cash[1] = 10;
        walk(board, 1, 3, 1);
        dialog(4);
        assertEquals(10 - 50, BoardCanvas.cash[1]);
        assertEquals(4500 + 50, BoardCanvas.cash[0]);
        assertEquals(0, BoardCanvas.cellStates[0]);
        assertEquals(0, BoardCanvas.cellStates[1]);
        assertEquals(100, BoardCanvas.cellStates[2]);
        assertEquals(1, BoardCanvas.cellStates[4]);
    }

    @Test
    public void usedCardLeavesTheHandPacked() throws Exception {
        BoardCanvas board = newGame(0, 0);
        // Card 6 is used from slot 1. The cards after it shift left and EMPTY fills the end.
        BoardCanvas.hands[0] = new int[] { 2, 6, 7, 5, EMPTY };
        board.applyAction(6);
        assertArrayEquals(new int[] { 2, 7, 5, EMPTY, EMPTY }, BoardCanvas.hands[0]);
        assertEquals("连环定身 holds one opponent three turns", 3, BoardCanvas.frozenTurns[1] + BoardCanvas.frozenTurns[2]);
    }

    @Test
    public void cardsThatTakeACellOrChangeABlock() throws Exception {
        BoardCanvas board = newGame(0, 0);
        // Seat 0 stands on cell 0, which seat 1 holds at level 3. Card 2 makes it seat 0's at
        // level 3.
        BoardCanvas.playerCells[0] = 0;
        BoardCanvas.cellStates[0] = 30;
        board.applyAction(2);
        assertEquals("金地互换 takes seat 1's cell at its level", 3, BoardCanvas.cellStates[0]);
        board.applyAction(2);
        assertEquals("not on an own cell", 3, BoardCanvas.cellStates[0]);

        // Every block is set to seat 0 at level 2. Card 5 raises exactly one block to 3, and card
        // 4 lowers exactly one to 1.
        setBlocks(2);
        board.applyAction(5);
        assertOneBlockFrom2To(3);
        setBlocks(2);
        board.applyAction(4);
        assertOneBlockFrom2To(1);
    }

    static void setBlocks(int level) {
        for (int[] block : BLOCKS) {
            for (int cell = block[0]; cell <= block[1]; cell++) {
                BoardCanvas.cellStates[cell] = level;
            }
        }
    }

    /** Exactly one whole block moved from level 2 to the level; the others kept theirs. */
    static void assertOneBlockFrom2To(int level) {
        // A block counts as hit when its first cell shows the new level; then all of its cells
        // must show it, and all other cells must show 2.
        int hit = 0;
        for (int[] block : BLOCKS) {
            int moved = BoardCanvas.cellStates[block[0]] == level ? 1 : 0;
            for (int cell = block[0]; cell <= block[1]; cell++) {
                assertEquals(moved == 1 ? level : 2, BoardCanvas.cellStates[cell]);
            }
            hit += moved;
        }
        assertEquals(1, hit);
    }

    @Test
    public void highScoresRankFewerRoundsHigherAndTiesDisplaceNobody() throws Exception {
        // The default rows are 105, 155 and 166. 120 goes second; a second 120 goes below it into
        // third; a third 120 only ties the last row, so it gets rank 0. 50 then takes first,
        // leaving 50, 105, 120.
        assertEquals(2, midlet.updateHighScore(1, 120));
        assertEquals("a tie goes below the row it ties", 3, midlet.updateHighScore(2, 120));
        assertEquals(0, midlet.updateHighScore(0, 120));
        assertEquals(1, midlet.updateHighScore(2, 50));
        assertArrayEquals(new String[][] { { "孙权", "50" }, { "刘备", "105" }, { "曹操", "120" } }, midlet.loadHighScores());
    }

    @Test
    public void savedGameRoundTripAndAFinishedGameIsNotResumed() throws Exception {
        BoardCanvas board = newGame(0, 1);
        BoardCanvas.playerCells[1] = 7;
        BoardCanvas.cash[2] = 99;
        BoardCanvas.prisonTurns[2] = 2;
        BoardCanvas.hands[1][0] = 4;
        BoardCanvas.cellStates[28] = 300;
        BoardCanvas.roundCount = 12;
        // The arrays are cloned before resetGame, so the checks compare against values taken
        // before the reset and restore.
        byte[] saved = board.serializeState();
        int[] cells = BoardCanvas.playerCells.clone();
        int[] characters = BoardCanvas.playerCharacters.clone();
        board.resetGame();
        board.restoreState(saved);
        assertArrayEquals(cells, BoardCanvas.playerCells);
        assertArrayEquals(new int[] { 4500, 4500, 99 }, BoardCanvas.cash);
        assertArrayEquals(characters, BoardCanvas.playerCharacters);
        assertArrayEquals(new int[] { 0, 0, 2 }, BoardCanvas.prisonTurns);
        assertArrayEquals(new int[] { 4, EMPTY, EMPTY, EMPTY, EMPTY }, BoardCanvas.hands[1]);
        assertEquals(300, BoardCanvas.cellStates[28]);
        assertEquals(12, BoardCanvas.roundCount);

        // Both computer seats are bankrupt when the game is saved. The RichMan record exists, yet
        // continue answers as if there were no save (dialog 6) and builds no game screen.
        BoardCanvas.cash[1] = -1;
        BoardCanvas.cash[2] = -1;
        saveAndQuit();
        continueGame();
        dialog(6);
        assertNotNull(record("RichMan"));
        assertNull("游戏结束: the finished game is not resumed", midlet.gameScreen);
    }

    @Test
    public void passingTheStartPaysExceptOnARollsFirstStepAndCountsTheHumansLaps() throws Exception {
        BoardCanvas board = newGame(0, 0);
        // moveOneStep(6) from cell 29 reaches cell 0 without the 900 bonus; moveOneStep(7) pays
        // it. savedProgress counts seat 0's laps: 1, then 2, while seat 1's lap adds nothing.
        BoardCanvas.playerCells[0] = 29;
        board.moveOneStep(6);
        assertEquals(0, BoardCanvas.playerCells[0]);
        assertEquals(4500, BoardCanvas.cash[0]);
        assertEquals(1, RichmanTaiwanMIDlet.savedProgress);
        BoardCanvas.playerCells[0] = 29;
        board.moveOneStep(7);
        assertEquals(4500 + 900, BoardCanvas.cash[0]);
        BoardCanvas.currentPlayer = 1;
        BoardCanvas.playerCells[1] = 29;
        board.moveOneStep(7);
        assertEquals(4500 + 900, BoardCanvas.cash[1]);
        assertEquals("only the human seat's laps count", 2, RichmanTaiwanMIDlet.savedProgress);
    }
}
