/*
 * Drives the status menu and its member screen with key presses and screen taps, reading the
 * private state and selected fields through GameDriver.read. state is -1 while the menu list shows
 * and holds an entry index while that entry is open. The game starts and the menu opens once per
 * class, so each test must end on the menu for the other.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StatusMenuTest {

    @BeforeClass
    public static void openStatusMenu() {
        GameDriver.start();
        GameDriver.press(GameDriver.SELECT);
    }

    private static int state() {
        return (Integer) GameDriver.read(StatusMenu.class, "state");
    }

    private static int selected() {
        return (Integer) GameDriver.read(StatusMenu.class, "selected");
    }

    @Test
    public void statusScreenShowsEachMemberAndReturnsToTheMenu() {
        GameDriver.press(GameDriver.SELECT);
        assertEquals(0, state());
        assertSame(Unit.units[0][0], GuiRenderer.currentState);
        // Right moves to the next member; two left presses then go 1, 0 and wrap to 2.
        GameDriver.press(GameDriver.RIGHT);
        assertSame(Unit.units[0][1], GuiRenderer.currentState);
        GameDriver.press(GameDriver.LEFT, GameDriver.LEFT);
        assertSame(Unit.units[0][2], GuiRenderer.currentState);
        // Closing the screen returns the shown member index to 0.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(-1, state());
        assertEquals(0, GuiRenderer.currentIndex);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(GameMenu.SCENE, GameMenu.screen);
        // Reopening from the scene keeps entry 0 selected, so a second select opens it again.
        GameDriver.press(GameDriver.SELECT, GameDriver.SELECT);
        assertEquals(GameMenu.STATUS_MENU, GameMenu.screen);
        assertEquals(0, state());
        GameDriver.press(GameDriver.SELECT);
        assertEquals(-1, state());
    }

    @Test
    public void menuWrapsBothWaysAndTapsSelectThenOpen() {
        // The selection wraps both ways: up from 0 gives 4, and down from 4 gives 0.
        GameDriver.press(GameDriver.UP);
        assertEquals(4, selected());
        GameDriver.press(GameDriver.DOWN);
        assertEquals(0, selected());

        // rows are 30 high and 35 apart from y 72
        GameDriver.tap(120, 72 + 35 * 2 + 15);
        // The tap lands at y 72 + 70 + 15 = 157, the middle of row 2; the first tap only selects,
        // and a second tap on the same row opens it.
        assertEquals(2, selected());
        assertEquals(-1, state());
        GameDriver.tap(120, 72 + 35 * 2 + 15);
        assertEquals(2, state());
        GameDriver.press(GameDriver.RIGHT_SOFT, GameDriver.RIGHT_SOFT);
        assertEquals(-1, state());

        GameDriver.tap(120, 72 + 15);
        GameDriver.tap(3, 315);
        // A tap on row 0 selects it, and a tap at the lower-left corner opens it.
        assertEquals(0, state());
        // the status screen's arrow and its bottom-left corner
        GameDriver.tap(20 + 5 + GuiRenderer.panelMetrics[2] / 2, 50 + GuiRenderer.borderMetrics[3] + 4 + (GuiRenderer.labelHeight << 2) + 5 + 2);
        assertEquals(2, GuiRenderer.currentIndex);
        GameDriver.tap(20 + GuiRenderer.charWidth, 320 - 50 - 2);
        assertEquals(-1, state());
        assertEquals(0, GuiRenderer.currentIndex);

        // A tap at the lower-right corner leaves for the scene, and the final select reopens the
        // menu for the other test.
        GameDriver.tap(237, 317);
        assertEquals(GameMenu.SCENE, GameMenu.screen);
        GameDriver.press(GameDriver.SELECT);
    }
}
