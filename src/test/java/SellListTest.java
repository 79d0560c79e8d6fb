/*
 * Sells bag items through simulated key presses and checks the static Unit.gold and
 * Unit.itemCounts along with BagScreen fields read by GameDriver.read. The game starts once per
 * class and both tests share that session, so each test records gold and counts first and asserts
 * only the change. Each test ends on the scene, and openTheSellList reopens the list before the
 * next test.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SellListTest {

    private static final int SELECT = GameDriver.SELECT;

    @BeforeClass
    public static void startGame() {
        GameDriver.start();
    }

    @Before
    public void openTheSellList() {
        // The presses are skipped when the list is already on screen.
        if (GameMenu.screen != GameMenu.SELL_LIST) {
            GameDriver.press(GameDriver.DOWN, SELECT, GameDriver.UP);
        }
    }

    private static Object read(String name) {
        return GameDriver.read(BagScreen.getInstance(), name);
    }

    /** Moves the cursor onto the item, opens the quantity box and sets the quantity with right presses. */
    private static void sell(int item, int rights) {
        // filteredIds maps grid cells to item ids; if the item is not listed, the search runs past
        // the end of the array and throws.
        int[] ids = (int[]) read("filteredIds");
        int cell = 0;
        while (ids[cell] != item) {
            cell++;
        }
        // Both loops move the cursor one cell per press and reread it after each press until it
        // rests on the item's cell.
        while ((Integer) read("cursor2") > cell) {
            GameDriver.press(GameDriver.LEFT);
        }
        while ((Integer) read("cursor2") < cell) {
            GameDriver.press(GameDriver.RIGHT);
        }
        GameDriver.press(SELECT);
        for (int i = 0; i < rights; i++) {
            GameDriver.press(GameDriver.RIGHT);
        }
        // The quantity starts at 1, so each right press adds one; two selects then confirm the
        // sale.
        GameDriver.press(SELECT, SELECT);
    }

    @Test
    public void sellingPartOfAStackAndAllOfAnotherRaisesTheGoldAndRebuildsTheList() {
        int gold = Unit.gold;
        int potions = Unit.itemCounts[10];
        // 金创药, price 15: 50 a piece
        sell(10, 2);
        // Two right presses sell 3 potions, and 3 x 50 = 150 gold.
        assertEquals(potions - 3, Unit.itemCounts[10]);
        assertEquals(gold + 150, Unit.gold);
        // 引路符, one held, price 10: 33
        sell(13, 0);
        // With no right presses one is sold: 10 x 10 / 3 = 33, so the gold rises by 150 + 33 =
        // 183.
        assertEquals(0, Unit.itemCounts[13]);
        assertEquals(gold + 183, Unit.gold);
        // One frame passes before filteredIds is read again, and the sold-out id must be gone from
        // it.
        GameDriver.frames(1);
        for (int id : (int[]) read("filteredIds")) {
            assertFalse(id == 13);
        }
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(GameMenu.SCENE, GameMenu.screen);
        // the status screen shows the new gold
        GameDriver.press(GameDriver.UP, SELECT, SELECT);
        assertEquals(0, (int) (Integer) GameDriver.read(StatusMenu.class, "state"));
        GameDriver.press(SELECT, GameDriver.RIGHT_SOFT);
        assertEquals(GameMenu.SCENE, GameMenu.screen);
    }

    @Test
    public void theUnitPriceIsMultipliedBeforeItIsDividedAndTheQuantityStaysWithinTheCountHeld() {
        int gold = Unit.gold;
        int held = Unit.itemCounts[11];
        // 回气丹, price 20: 20 * 10 / 3 = 66 a piece; right presses past the count stop at it
        sell(11, held + 2);
        // held + 2 presses ask for held + 3, but the quantity stops at held; 20 x 10 / 3 = 66,
        // whereas dividing first would give 20 / 3 x 10 = 60.
        assertEquals(0, Unit.itemCounts[11]);
        assertEquals(gold + 66 * held, Unit.gold);
        assertFalse((Boolean) read("quantityPopupOpen"));

        gold = Unit.gold;
        // Backing out of a reopened quantity box must leave the gold unchanged; the second right
        // soft key returns to the scene.
        GameDriver.press(SELECT, GameDriver.LEFT, GameDriver.RIGHT_SOFT, GameDriver.RIGHT_SOFT);
        assertEquals(gold, Unit.gold);
        assertEquals(GameMenu.SCENE, GameMenu.screen);
    }
}
