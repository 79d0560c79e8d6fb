/*
 * Scrolls the task list, entry 4 of the status menu, which shows four rows at a time over
 * Unit.collectedItems. selectedRow is the row within the window and scrollOffset is the first item
 * shown, both read through GameDriver.read.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TaskListTest {

    @BeforeClass
    public static void openStatusMenu() {
        GameDriver.start();
        GameDriver.press(GameDriver.SELECT);
    }

    private static int read(String name) {
        return (Integer) GameDriver.read(TaskListPanel.getInstance(), name);
    }

    @Test
    public void theListScrollsPastFourRowsAndReturnsToTheMenuOrTheScene() {
        // Up from entry 0 wraps to entry 4.
        GameDriver.press(GameDriver.UP, GameDriver.SELECT);
        assertEquals(4, (int) (Integer) GameDriver.read(StatusMenu.class, "state"));
        GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN);
        assertEquals(3, read("selectedRow"));
        assertEquals(0, read("scrollOffset"));
        // Once the selection reaches the last row, more down presses scroll instead, and the
        // offset stops at size - 4.
        GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN);
        assertEquals(3, read("selectedRow"));
        assertEquals(Unit.collectedItems.size() - 4, read("scrollOffset"));
        // Three up presses bring the row from 3 to 0, and the fourth scrolls back by one.
        GameDriver.press(GameDriver.UP, GameDriver.UP, GameDriver.UP, GameDriver.UP);
        assertEquals(0, read("selectedRow"));
        assertEquals(1, read("scrollOffset"));

        // rows start below the frame's top edge, rowHeight + spacing apart
        int rowHeight = GuiRenderer.fontHeight + 2;
        // The y value is the frame top plus the border, 5, two rows with their spacing, and half a
        // row, so the tap lands on row 2.
        GameDriver.tap(60, GuiRenderer.originY + GuiRenderer.borderMetrics[3] + 5 + (rowHeight + 2) * 2 + 2 + rowHeight / 2);
        assertEquals(2, read("selectedRow"));

        GameDriver.press(GameDriver.SELECT);
        assertEquals(-1, (int) (Integer) GameDriver.read(StatusMenu.class, "state"));
        assertEquals(GameMenu.STATUS_MENU, GameMenu.screen);

        // With showDialog set, leaving for the scene must clear it.
        GameMenu.showDialog = true;
        GameDriver.press(GameDriver.SELECT, GameDriver.RIGHT_SOFT);
        assertEquals(GameMenu.SCENE, GameMenu.screen);
        assertFalse(GameMenu.showDialog);
    }
}
