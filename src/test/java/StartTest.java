/*
 * Walks from the scene into the status menu, each of its five entries, the sell list and the card
 * grid, and checks that the right soft key brings each one back.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest {

    @BeforeClass
    public static void startGame() {
        GameDriver.start();
    }

    @Test
    public void theSceneOpensEveryMenuEntryTheSellListAndTheCardGrid() {
        assertEquals(GameMenu.SCENE, GameMenu.screen);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(GameMenu.STATUS_MENU, GameMenu.screen);
        // Each entry sets state to its own index and, when closed, returns state to -1; a down
        // press then moves on to the next entry.
        for (int entry = 0; entry < 5; entry++) {
            GameDriver.press(GameDriver.SELECT);
            assertEquals(entry, (int) (Integer) GameDriver.read(StatusMenu.class, "state"));
            // Three frames let the opened entry run before it is closed.
            GameDriver.frames(3);
            GameDriver.press(GameDriver.RIGHT_SOFT);
            assertEquals(-1, (int) (Integer) GameDriver.read(StatusMenu.class, "state"));
            assertEquals(GameMenu.STATUS_MENU, GameMenu.screen);
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(GameMenu.SCENE, GameMenu.screen);

        // Each down press here moves one entry further from the scene's first entry, so the second
        // visit reaches the card grid.
        GameDriver.press(GameDriver.DOWN, GameDriver.SELECT);
        assertEquals(GameMenu.SELL_LIST, GameMenu.screen);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(GameMenu.SCENE, GameMenu.screen);

        GameDriver.press(GameDriver.DOWN, GameDriver.SELECT);
        assertEquals(GameMenu.CARD_GRID, GameMenu.screen);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(GameMenu.SCENE, GameMenu.screen);
        // Leaving the grid without choosing leaves pickedCard at 0.
        assertEquals(0, Scene.pickedCard);
    }
}
