/*
 * Watches the start screens go through screenState 0, 1 and 2, then checks that the title waits
 * for LEFT_SOFT. It also checks the main menu's cursor wrapping over seven items, and that 新游戏
 * opens state 15.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest extends Phone {
    @Test
    public void splashScreensThenTitleThenMainMenu() throws Exception {
        GameMenuCanvas menu = current(GameMenuCanvas.class);
        waitFor(() -> menu.screenState == 0);
        waitFor(() -> menu.screenState == 1);
        waitFor(() -> menu.screenState == 2);
        // The 2.5-second wait shows the title does not move on by itself.
        Thread.sleep(2500);
        assertEquals("the title waits for the left soft key", 2, menu.screenState);
        key(LEFT_SOFT);
        assertEquals(3, menu.screenState);
        arrow(Canvas.UP, 1);
        assertEquals("UP on the first of seven items wraps to the last", 6, menu.cursor);
        arrow(Canvas.DOWN, 2);
        assertEquals(1, menu.cursor);
        arrow(Canvas.UP, 1);
        key(LEFT_SOFT);
        assertEquals("新游戏 opens the scenario list", 15, menu.screenState);
    }
}
