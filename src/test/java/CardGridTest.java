/*
 * Picks cards from the grid by key and by tap and checks Scene.pickedCard, then uses up one card
 * from the bag and checks the grid no longer lists it. The steps run in order from the scene list
 * and share the game's state throughout.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CardGridTest {

    private static final int SELECT = GameDriver.SELECT;

    @BeforeClass
    public static void startGame() {
        GameDriver.start();
    }

    private static int cursor() {
        return (Integer) GameDriver.read(CardGrid.class, "cursorIndex");
    }

    @Test
    public void aCardPickedByKeyOrTapIsNamedInTheSceneAndAUsedUpCardLeavesTheGrid() {
        GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, SELECT);
        assertEquals(GameMenu.CARD_GRID, GameMenu.screen);
        // the cards are 10, 11, 12 and 13; the cursor stops on the last
        GameDriver.press(GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.DOWN);
        assertEquals(3, cursor());
        GameDriver.press(SELECT);
        assertEquals(GameMenu.SCENE, GameMenu.screen);
        assertEquals(13, Scene.pickedCard);

        // cells are 20 wide, 25 apart from x 55, in a row at y 107
        GameDriver.press(SELECT);
        // Reopening the grid from the scene puts the cursor back at 0.
        assertEquals(0, cursor());
        // Cell 1's centre is 55 + 25 + 10 = 90 across and 107 + 10 = 117 down. The first tap only
        // moves the cursor; the second picks.
        GameDriver.tap(55 + 25 + 10, 107 + 10);
        assertEquals(1, cursor());
        assertEquals(GameMenu.CARD_GRID, GameMenu.screen);
        GameDriver.tap(55 + 25 + 10, 107 + 10);
        assertEquals(GameMenu.SCENE, GameMenu.screen);
        assertEquals(11, Scene.pickedCard);

        // use both 大还丹 (12) in the bag, then the grid holds 10, 11 and 13
        GameDriver.press(GameDriver.UP, GameDriver.UP, SELECT, GameDriver.DOWN, GameDriver.DOWN, SELECT, GameDriver.DOWN, GameDriver.DOWN, SELECT);
        for (int i = 0; i < 2; i++) {
            // Each round moves two cells right and selects twice, using one item 12.
            GameDriver.press(GameDriver.RIGHT, GameDriver.RIGHT, SELECT, SELECT);
        }
        assertEquals(0, Unit.itemCounts[12]);
        GameDriver.press(GameDriver.RIGHT_SOFT, GameDriver.RIGHT_SOFT, GameDriver.RIGHT_SOFT);
        assertEquals(GameMenu.SCENE, GameMenu.screen);
        GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, SELECT, GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.RIGHT);
        // With 12 gone, three presses of right stop at index 2, which now holds 13.
        assertEquals(2, cursor());
        assertEquals(13, CardGrid.getSelectedCard());
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(GameMenu.SCENE, GameMenu.screen);
        // Device key -7 cancels and resets the pick to 0.
        assertEquals(0, Scene.pickedCard);
    }
}
