/*
 * Drives the board screen through the emulated phone's keys and through direct calls to
 * BoardCanvas. The tests cover new-game seating, dice walks, buying, tolls, computer turns, the
 * card button, the in-game menu, and the win and loss endings. The game's state sits in static
 * fields of BoardCanvas, so each test reaches the board with newGame and then writes those fields
 * to stage a case. It then presses keys, or walks a seat with a fixed roll, and reads the fields
 * back. dialog(mode) waits for a MessageCanvas of that mode that was not already showing before
 * the last key or walk.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BoardTest extends Phone {
    /**
     * Reads one ARGB pixel by asking getRGB for a 1x1 area into a one-element array, so two images
     * can be compared at a chosen point.
     */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void newGameSeatsTheChosenCharacterOnTheChosenMap() throws Exception {
        // Scenario index 2 and faction index 1, each reached by pressing DOWN that many times from
        // the first entry.
        BoardCanvas board = newGame(2, 1);
        assertEquals(2, GameMenuCanvas.scenario);
        // Only the top-left pixels are compared, so this shows which map image was loaded, not
        // that the two images are equal.
        assertEquals(pixel(Image.createImage("/res/richmant04.png"), 0, 0), pixel(board.boardImage, 0, 0));
        assertEquals(1, BoardCanvas.playerCharacters[0]);
        // With the human on character 1, the two computer seats must hold 0 and 2: their sum is 2
        // and they differ.
        assertEquals(2, BoardCanvas.playerCharacters[1] + BoardCanvas.playerCharacters[2]);
        assertNotEquals(BoardCanvas.playerCharacters[1], BoardCanvas.playerCharacters[2]);
        assertArrayEquals(new int[] { 4500, 4500, 4500 }, BoardCanvas.cash);
        assertArrayEquals(new int[] { 29, 29, 29 }, BoardCanvas.playerCells);
    }

    @Test
    public void diceButtonRollsAndWalksThePawnAndPassingTheStartPays() throws Exception {
        BoardCanvas board = newGame(0, 0);
        arrow(Canvas.RIGHT, 1);
        assertEquals(1, BoardCanvas.buttonFocus);
        // From button 1, LEFT goes to 0 and then wraps to 2, so the board has buttons 0 to 2.
        arrow(Canvas.LEFT, 2);
        assertEquals("LEFT wraps to the menu button", 2, BoardCanvas.buttonFocus);
        arrow(Canvas.RIGHT, 1);
        // Focus is back on button 0, the dice button, and the roll's result appears in a
        // MessageCanvas.
        key(LEFT_SOFT);
        current(MessageCanvas.class);
        // diceFace is zero-based, so face 0 is a roll of 1.
        int roll = BoardCanvas.diceFace + 1;
        assertTrue(roll >= 1 && roll <= 6);
        // From the start cell a roll of r ends on cell r - 1, unless the event there (r = 4) sends the
        // seat to prison.
        assertTrue(BoardCanvas.playerCells[0] == roll - 1 || roll == 4 && BoardCanvas.playerCells[0] == 14);
        int cash = BoardCanvas.cash[0];
        // From cell 27 a roll of 3 steps to 28, 29 and then 0, passing the start, which pays 900.
        walk(board, 0, 27, 3);
        dialog(3);
        assertEquals(0, BoardCanvas.playerCells[0]);
        assertEquals(cash + 900, BoardCanvas.cash[0]);
    }

    @Test
    public void buyingAFreeCellPaysItsCostAndOwnsIt() throws Exception {
        BoardCanvas board = newGame(0, 0);
        // From cell 29 a roll of 1 lands on the free cell 0; dialog mode 3 is the offer, and
        // LEFT_SOFT accepts it for 180.
        walk(board, 0, 29, 1);
        dialog(3);
        key(LEFT_SOFT);
        assertEquals(4500 - 180, BoardCanvas.cash[0]);
        assertEquals(1, BoardCanvas.cellStates[0]);
    }

    @Test
    public void tollGoesToTheOwnerButNotWhileTheOwnerIsInPrison() throws Exception {
        BoardCanvas board = newGame(0, 0);
        // A state of 10 makes seat 1 the owner at level 1. In these tests seat 0's levels are
        // units, seat 1's are tens and seat 2's are hundreds (see RulesTest). Here the toll is 90.
        BoardCanvas.cellStates[0] = 10;
        walk(board, 0, 29, 1);
        dialog(4);
        assertEquals(4500 - 90, BoardCanvas.cash[0]);
        assertEquals(4500 + 90, BoardCanvas.cash[1]);
        // The owner is now in prison, so the second landing shows no toll dialog and play moves
        // straight on to seat 1.
        BoardCanvas.prisonTurns[1] = 1;
        walk(board, 0, 29, 1);
        waitFor(() -> BoardCanvas.currentPlayer == 1);
        assertEquals(4500 - 90, BoardCanvas.cash[0]);
    }

    @Test
    public void computerSeatsPlayACardOrRollByThemselves() throws Exception {
        newGame(0, 0);
        BoardCanvas.hands[1][0] = 1;
        // The first LEFT_SOFT rolls for the human; the second closes the result message so the
        // computer seats take their turns.
        key(LEFT_SOFT);
        current(MessageCanvas.class);
        key(LEFT_SOFT);
        waitFor(() -> BoardCanvas.roundCount == 1);
        assertEquals("seat 1 played 均富天下 instead of rolling", EMPTY, BoardCanvas.hands[1][0]);
        assertEquals(29, BoardCanvas.playerCells[1]);
        // In the card-button test, card 1 takes half of each opponent's cash: 4500 + 2250 + 2250 =
        // 9000. Here seat 1 only has to end above 4500.
        assertTrue(BoardCanvas.cash[1] > 4500);
        assertNotEquals("seat 2 rolled", 29, BoardCanvas.playerCells[2]);
    }

    @Test
    public void cardButtonBrowsesTheHandAndPlaysTheChosenCard() throws Exception {
        newGame(0, 0);
        // With an empty hand, the card button (focus 1) shows dialog mode 1, and RIGHT_SOFT closes
        // it.
        BoardCanvas.hands[0][0] = EMPTY;
        arrow(Canvas.RIGHT, 1);
        key(LEFT_SOFT);
        dialog(1);
        key(RIGHT_SOFT);
        current(BoardCanvas.class);
        // Two cards in slots 0 and 1; dialog 7 lists them. RIGHT twice goes 0 to 1, then wraps to
        // 0.
        BoardCanvas.hands[0] = new int[] { 5, 1, EMPTY, EMPTY, EMPTY };
        key(LEFT_SOFT);
        MessageCanvas hand = dialog(7);
        arrow(Canvas.RIGHT, 2);
        assertEquals("RIGHT past the last card wraps to the first", 0, field(hand, "selected"));
        arrow(Canvas.LEFT, 1);
        assertEquals(1, field(hand, "selected"));
        // Choosing slot 1 opens dialog 8 for that slot; the next LEFT_SOFT plays it, and dialog 5
        // follows.
        key(LEFT_SOFT);
        assertEquals(1, field(dialog(8), "selected"));
        key(LEFT_SOFT);
        dialog(5);
        // The played card's slot is emptied and card 5 stays in front.
        assertArrayEquals(new int[] { 5, EMPTY, EMPTY, EMPTY, EMPTY }, BoardCanvas.hands[0]);
        assertArrayEquals(new int[] { 9000, 2250, 2250 }, BoardCanvas.cash);
    }

    @Test
    public void inGameMenuHelpSoundAndBackToTheMainMenu() throws Exception {
        BoardCanvas board = newGame(0, 0);
        // LEFT from button 0 wraps to the menu button; screenMode 1 is the open in-game menu.
        arrow(Canvas.LEFT, 1);
        key(LEFT_SOFT);
        assertEquals(1, BoardCanvas.screenMode);
        key(LEFT_SOFT);
        assertEquals("回到游戏", 0, BoardCanvas.screenMode);
        // The menu's second item opens help, and RIGHT_SOFT returns to the very same board object.
        key(LEFT_SOFT);
        arrow(Canvas.DOWN, 1);
        key(LEFT_SOFT);
        current(InfoCanvas.class);
        key(RIGHT_SOFT);
        assertTrue(current(BoardCanvas.class) == board);
        // These keys reach the sound setting, whose second choice turns sound off and stores 0 in
        // the SoundStatus record.
        arrow(Canvas.DOWN, 1);
        key(LEFT_SOFT);
        arrow(Canvas.DOWN, 1);
        key(LEFT_SOFT);
        assertFalse(RichmanTaiwanMIDlet.soundOn);
        assertEquals(0, record("SoundStatus")[0]);
        // The board is painted into an off-screen image the size of a 176x208 screen, so the
        // speaker icon can be checked at (151, 139).
        Image screen = Image.createImage(176, 208);
        board.paint(screen.getGraphics());
        assertEquals("the speaker icon shows sound off", pixel(BoardCanvas.speakerImages[0], 0, 0), pixel(screen, 151, 139));
        // Leaving for the main menu writes the RichMan record, 244 bytes long.
        key(LEFT_SOFT);
        arrow(Canvas.DOWN, 1);
        key(LEFT_SOFT);
        assertEquals(3, current(GameMenuCanvas.class).screenState);
        assertEquals(244, record("RichMan").length);
    }

    @Test
    public void winRanksTheRoundsAndLossReturnsToTheMainMenu() throws Exception {
        BoardCanvas board = newGame(0, 0);
        // Both computer seats are bankrupt. nextTurn(false) from seat 2 ends the game on the win
        // screen, screenMode 2.
        BoardCanvas.roundCount = 50;
        BoardCanvas.cash[1] = -1;
        BoardCanvas.cash[2] = -1;
        BoardCanvas.currentPlayer = 2;
        board.nextTurn(false);
        assertEquals("win screen", 2, BoardCanvas.screenMode);
        // Any key leaves the win screen for ResultCanvas mode 3, which gives rank 1.
        arrow(Canvas.RIGHT, 1);
        ResultCanvas rank = current(ResultCanvas.class);
        assertEquals("the key that leaves the released board moves no button", 0, BoardCanvas.buttonFocus);
        assertEquals(3, rank.mode);
        assertEquals(1, rank.rank);
        // The high-score table (mode 0) stores 51 rounds for roundCount 50. The faction 0 name,
        // 刘备, beats the default top score of 105.
        key(RIGHT_SOFT);
        waitFor(() -> ((ResultCanvas) current()).mode == 0);
        ResultCanvas table = (ResultCanvas) current();
        assertEquals(1, table.rank);
        assertEquals("51", table.records[0][1]);
        assertEquals("刘备", table.records[0][0]);
        key(RIGHT_SOFT);
        // pickGame starts a second game from the main menu, with no mainMenu call needed.
        board = pickGame(0, 0);
        BoardCanvas.cash[0] = -1;
        // With seat 0 bankrupt, nextTurn(true) shows the lose screen, screenMode 3. Key '5' leaves
        // it for the main menu.
        board.nextTurn(true);
        assertEquals("lose screen", 3, BoardCanvas.screenMode);
        key('5');
        assertEquals(3, current(GameMenuCanvas.class).screenState);
    }
}
