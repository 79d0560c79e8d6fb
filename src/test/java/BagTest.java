/*
 * Drives the bag screen of the running game with key presses and taps, then checks Unit's stats
 * and counts. Class setup opens the status menu from the scene list and goes two rows down into
 * the bag. Before each test, leaveTheTab backs out of popups and tabs. pick enters a tab and opens
 * one item's actions. BagScreen fields are read by reflection, so renaming them breaks these
 * tests.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BagTest {

    private static final int SELECT = GameDriver.SELECT, BACK = GameDriver.RIGHT_SOFT;

    @BeforeClass
    public static void openBag() {
        GameDriver.start();
        GameDriver.press(SELECT, GameDriver.DOWN, GameDriver.DOWN, SELECT);
    }

    private static Object read(String name) {
        return GameDriver.read(BagScreen.getInstance(), name);
    }

    @Before
    public void leaveTheTab() {
        // Presses back until no message popup is open and selectedTab is -1, meaning no tab is
        // entered.
        while (read("messagePopupOpen") == Boolean.TRUE || (Integer) read("selectedTab") != -1) {
            GameDriver.press(BACK);
        }
        GameDriver.press(GameDriver.UP, GameDriver.UP);
    }

    /** Enters the tab, moves the cursor onto the item and opens its action list. */
    private static void pick(int tab, int item) {
        for (int i = 0; i < tab; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(SELECT);
        // itemIndices holds the item number in each cell, so pressing right once per cell reaches
        // the wanted one.
        int[] items = (int[]) GameDriver.read(BagScreen.class, "itemIndices");
        for (int cell = 0; items[cell] != item; cell++) {
            GameDriver.press(GameDriver.RIGHT);
        }
        GameDriver.press(SELECT);
    }

    private static String refusal(int item) {
        pick(0, item);
        GameDriver.press(SELECT);
        assertTrue((Boolean) read("messagePopupOpen"));
        return ((String[]) read("useErrorMessages"))[0];
    }

    @Test
    public void useEquipsAndRestoresCompareShowsAndDiscardRemovesTheStack() {
        Unit hero = Unit.units[0][0];
        pick(0, 2);
        GameDriver.press(SELECT);
        // Item 2 is now worn, item 1 is back in the bag, and attack is the base 18 plus item 2's
        // 15.
        assertEquals(2, hero.stats[2]);
        assertEquals(1, Unit.itemCounts[1]);
        assertEquals(0, Unit.itemCounts[2]);
        assertEquals(18 + 15, hero.stats[17]);

        leaveTheTab();
        pick(0, 1);
        GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, SELECT);
        assertTrue((Boolean) read("confirmPopupOpen"));
        // Three idle frames must not close the confirm popup on their own.
        GameDriver.frames(3);
        assertTrue((Boolean) read("confirmPopupOpen"));
        GameDriver.press(SELECT);
        assertFalse((Boolean) read("confirmPopupOpen"));

        leaveTheTab();
        // 金创药: 50 HP, mode 0
        hero.stats[9] = 70;
        int potions = Unit.itemCounts[10];
        pick(2, 10);
        GameDriver.press(SELECT);
        // Starting from 70, the potion adds its full 50, one potion is used, and the effect flag
        // is set.
        assertEquals(70 + 50, hero.stats[9]);
        assertEquals(potions - 1, Unit.itemCounts[10]);
        assertTrue((Boolean) read("showEffect"));

        leaveTheTab();
        pick(0, 16);
        // 传家宝 is no equipment: its list has two rows, 140 to 180, and the second asks to discard
        GameDriver.tap(120, 175);
        GameDriver.tap(120, 175);
        assertTrue((Boolean) read("usePending"));
        GameDriver.press(BACK, SELECT, GameDriver.DOWN, SELECT, SELECT);
        assertEquals(0, Unit.itemCounts[16]);

        // the second member is shown with left and right outside a tab
        leaveTheTab();
        GameDriver.press(GameDriver.RIGHT);
        // Item 9 is refused for this member with the same text that refusal(9) expects in the
        // other test.
        pick(0, 9);
        GameDriver.press(SELECT);
        assertEquals("\u82F1\u96C4\u4E0D\u7B26", ((String[]) read("useErrorMessages"))[0]);
    }

    @Test
    public void refusalNamesTheLevelTheOwnerOrBothAndRestoreIsByMode() {
        assertEquals("\u7B49\u7EA7\u4E0D\u8DB3", refusal(4));
        leaveTheTab();
        assertEquals("\u82F1\u96C4\u4E0D\u7B26", refusal(9));
        leaveTheTab();
        // Expected: the first two messages joined by one extra character.
        assertEquals("\u7B49\u7EA7\u4E0D\u8DB3\uff0c\u82F1\u96C4\u4E0D\u7B26", refusal(3));
        leaveTheTab();
        // mode 3 cannot be used here, whatever reason was shown before
        pick(2, 13);
        GameDriver.press(SELECT);
        assertTrue((Boolean) read("messagePopupOpen"));
        assertEquals("\u4E0D\u80FD\u4F7F\u7528", ((String[]) read("useErrorMessages"))[0]);
        assertEquals(1, Unit.itemCounts[13]);

        leaveTheTab();
        // 大还丹, mode 1: 500 * 9 / 100 HP and 300 * 13 / 100 qi, shown capped at what was missing
        Unit hero = Unit.units[0][0];
        hero.stats[9] = 100;
        hero.stats[13] = 50;
        pick(2, 12);
        GameDriver.press(SELECT);
        // From 100 HP and 50 qi, both reach their maxima, so the added amounts are only the gaps
        // that were missing.
        assertEquals(hero.stats[10], hero.stats[9]);
        assertEquals(hero.stats[10] - 100, (int) (Integer) read("addedHp"));
        assertEquals(hero.stats[14], hero.stats[13]);
        assertEquals(hero.stats[14] - 50, (int) (Integer) read("addedQi"));

        leaveTheTab();
        hero.stats[9] = 10;
        pick(2, 12);
        GameDriver.press(SELECT);
        // With HP 10, the 45 stays under the cap: 10 + 45 = 55, and addedHp is the full 45.
        assertEquals(10 + 45, hero.stats[9]);
        assertEquals(45, (int) (Integer) read("addedHp"));
    }
}
