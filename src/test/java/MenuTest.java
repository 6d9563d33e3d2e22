/*
 * Runs the main menu's items with the phone's keys. It checks continue with and without a saved
 * game, the default high scores, help scrolling and about, the stored sound setting, exit, and the
 * board coming back after a pause. Items are reached by their position: DOWN from 新游戏 for
 * continue, high scores, help and about, and UP wrapping for sound and exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends Phone {
    @Test
    public void continueSaysNoDataThenResumesTheSavedGame() throws Exception {
        // On a fresh install there is no save, so 继续游戏 shows dialog mode 6; RIGHT_SOFT goes back
        // to the menu.
        mainMenu();
        continueGame();
        dialog(6);
        key(RIGHT_SOFT);
        current(GameMenuCanvas.class);
        // Scenario 1 and faction 2. The values set next are saved by saveAndQuit, then
        // overwritten, so the check can only pass by reading the saved record.
        BoardCanvas board = pickGame(1, 2);
        BoardCanvas.cash[0] = 1234;
        BoardCanvas.cellStates[5] = 20;
        saveAndQuit();
        BoardCanvas.cash[0] = 4500;
        BoardCanvas.cellStates[5] = 0;
        continueGame();
        // Continue builds a new BoardCanvas rather than reusing the old one.
        assertTrue(current(BoardCanvas.class) != board);
        assertEquals(0, BoardCanvas.currentPlayer);
        assertEquals(1234, BoardCanvas.cash[0]);
        assertEquals(20, BoardCanvas.cellStates[5]);
        assertEquals(2, BoardCanvas.playerCharacters[0]);
    }

    @Test
    public void highScoresShowTheDefaultTopThree() throws Exception {
        mainMenu();
        // Index 2 from 新游戏 is the high-score table.
        arrow(Canvas.DOWN, 2);
        key(LEFT_SOFT);
        ResultCanvas scores = current(ResultCanvas.class);
        assertEquals(0, scores.mode);
        assertEquals("105", scores.records[0][1]);
        assertEquals("155", scores.records[1][1]);
        assertEquals("166", scores.records[2][1]);
        key(RIGHT_SOFT);
        assertEquals(3, current(GameMenuCanvas.class).screenState);
    }

    @Test
    public void helpScrollsAndAboutShowsTheCredits() throws Exception {
        mainMenu();
        // Index 3 is help, displayMode 1. The text loads after the screen appears, so scrolling
        // waits for textLines.
        arrow(Canvas.DOWN, 3);
        key(LEFT_SOFT);
        InfoCanvas help = current(InfoCanvas.class);
        assertEquals(1, InfoCanvas.displayMode);
        waitFor(() -> help.textLines != null);
        arrow(Canvas.DOWN, 2);
        assertEquals(2, help.scrollOffset);
        // UP three times from offset 2 stops at 0; it does not go below.
        arrow(Canvas.UP, 3);
        assertEquals(0, help.scrollOffset);
        key(RIGHT_SOFT);
        GameMenuCanvas menu = current(GameMenuCanvas.class);
        // The menu is a fresh object, so its cursor starts at 0 and four DOWNs reach about,
        // displayMode 2.
        arrow(Canvas.DOWN, 4);
        key(LEFT_SOFT);
        current(InfoCanvas.class);
        assertEquals(2, InfoCanvas.displayMode);
        key(RIGHT_SOFT);
        assertTrue(current(GameMenuCanvas.class) != menu);
    }

    @Test
    public void soundSettingIsStoredAndReadAtStart() throws Exception {
        GameMenuCanvas menu = mainMenu();
        // UP twice from index 0 wraps to index 5, the sound item; screenState 11 is its choice of
        // on or off.
        arrow(Canvas.UP, 2);
        key(LEFT_SOFT);
        assertEquals(11, menu.screenState);
        arrow(Canvas.DOWN, 1);
        key(LEFT_SOFT);
        assertFalse(RichmanTaiwanMIDlet.soundOn);
        assertEquals(0, record("SoundStatus")[0]);
        // Setting the static to true first shows that loadSoundSetting takes the value from
        // SoundStatus.
        RichmanTaiwanMIDlet.soundOn = true;
        midlet.loadSoundSetting();
        assertFalse("the stored setting wins at start", RichmanTaiwanMIDlet.soundOn);
        assertEquals(3, menu.screenState);
        arrow(Canvas.UP, 2);
        key(LEFT_SOFT);
        // The first choice turns sound back on and stores 1.
        key(LEFT_SOFT);
        assertTrue(RichmanTaiwanMIDlet.soundOn);
        assertEquals(1, record("SoundStatus")[0]);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        mainMenu();
        // UP once wraps to the last item, exit. Once the MIDlet is destroyed, MicroEmulator drops
        // its context.
        arrow(Canvas.UP, 1);
        key(LEFT_SOFT);
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void startAfterPauseBringsBackTheBoard() throws Exception {
        BoardCanvas board = newGame(0, 0);
        // After a pause, another application's Form is shown; startApp must put the same board
        // back on the display.
        MIDletBridge.getMIDletAccess().pauseApp();
        Display.getDisplay(midlet).setCurrent(new Form("another application"));
        current(Form.class);
        MIDletBridge.getMIDletAccess().startApp();
        assertTrue(current(BoardCanvas.class) == board);
    }
}
