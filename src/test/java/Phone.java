import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet as MicroEmulator's headless phone does, once for each test, with the record
 * stores in memory, and plays it with the keys the phone delivers.
 */
public abstract class Phone {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    /** A hand slot without a card. */
    static final int EMPTY = 16;

    RichmanTaiwanMIDlet midlet;
    /** What was shown before the last key or walk, so that a dialog shown after it can be told apart. */
    Displayable before;

    @Before
    public void startMidlet() throws Exception {
        // Statics that an earlier start in this JVM may have changed; a fresh install has these.
        RichmanTaiwanMIDlet.soundOn = true;
        RichmanTaiwanMIDlet.savedProgress = 0;
        Headless.main(new String[] { "--appclassloader", "system", "RichmanTaiwanMIDlet" });
        midlet = (RichmanTaiwanMIDlet) MIDletBridge.getCurrentMIDlet();
        current(GameMenuCanvas.class);
    }

    @After
    public void stopGame() {
        if (midlet.gameScreen != null) {
            midlet.gameScreen.releaseResources();
            midlet.gameScreen = null;
        }
    }

    Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    <T> T current(Class<T> type) {
        waitFor(() -> type.isInstance(current()));
        return type.cast(current());
    }

    MessageCanvas dialog(int mode) {
        waitFor(() -> current() != before && current() instanceof MessageCanvas
            && ((MessageCanvas) current()).mode == mode);
        return (MessageCanvas) current();
    }

    /** Presses and releases a key on the current screen and waits until the phone has handled both. */
    void key(int keyCode) throws InterruptedException {
        before = current();
        // Held, because a key that ends the MIDlet clears the phone's display access.
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        CountDownLatch handled = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(handled::countDown);
        handled.await(10, TimeUnit.SECONDS);
    }

    void arrow(int gameAction, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            key(((Canvas) current()).getKeyCode(gameAction));
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static byte[] record(String store) throws Exception {
        return RecordStore.openRecordStore(store, false).getRecord(1);
    }

    /** Skips the splash screens, waits for the title and opens the main menu. */
    GameMenuCanvas mainMenu() throws InterruptedException {
        GameMenuCanvas menu = current(GameMenuCanvas.class);
        key('#');
        // The title's paint stops the splash timer; the title then waits for the left soft key.
        waitFor(() -> menu.screenState == 2 && field(menu, "timer") == null);
        key(LEFT_SOFT);
        assertEquals(3, menu.screenState);
        return menu;
    }

    BoardCanvas newGame(int scenario, int faction) throws InterruptedException {
        mainMenu();
        return pickGame(scenario, faction);
    }

    /** 新游戏 on the main menu, a scenario and a faction, picked with DOWN as a player would. */
    BoardCanvas pickGame(int scenario, int faction) throws InterruptedException {
        key(LEFT_SOFT);
        arrow(Canvas.DOWN, scenario);
        key(LEFT_SOFT);
        arrow(Canvas.DOWN, faction);
        key(LEFT_SOFT);
        return current(BoardCanvas.class);
    }

    /** 回主菜单 from the board's menu button, which saves the game. */
    GameMenuCanvas saveAndQuit() throws InterruptedException {
        arrow(Canvas.LEFT, 1);
        key(LEFT_SOFT);
        arrow(Canvas.UP, 1);
        key(LEFT_SOFT);
        return current(GameMenuCanvas.class);
    }

    /** 继续游戏 on the main menu. */
    void continueGame() throws InterruptedException {
        arrow(Canvas.DOWN, 1);
        key(LEFT_SOFT);
    }

    /** Walks a seat from a cell with a fixed roll, as the dice button does with a random one. */
    void walk(BoardCanvas board, int seat, int from, int roll) {
        BoardCanvas.currentPlayer = seat;
        BoardCanvas.playerCells[seat] = from;
        before = current();
        board.rollDice(5 + roll);
    }
}
