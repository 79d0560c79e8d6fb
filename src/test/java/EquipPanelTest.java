/*
 * Equips, unequips and drops items through the equipment panel of the running game, then checks
 * stats, counts and flags. Setup opens the panel as the status menu's second row. Before each
 * test, gameEnded is cleared and back is pressed until no list or menu is open. Each test ends by
 * moving back to the first member's top slot, so the other test starts from there.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EquipPanelTest {

    private static final int SELECT = GameDriver.SELECT, BACK = GameDriver.RIGHT_SOFT;

    @BeforeClass
    public static void openEquipment() {
        GameDriver.start();
        GameDriver.press(SELECT, GameDriver.DOWN, SELECT);
    }

    @Before
    public void backToTheSlots() {
        GameMenu.gameEnded = false;
        while (GameDriver.read(EquipPanel.getInstance(), "listMode") == Boolean.TRUE
                || GameDriver.read(EquipPanel.getInstance(), "menuOpen") == Boolean.TRUE) {
            GameDriver.press(BACK);
        }
    }

    private static boolean flag(String name) {
        return (Boolean) GameDriver.read(EquipPanel.getInstance(), name);
    }

    /** Opens the slot's list, moves to the item and chooses 装备 on it. */
    private static void equipFromList(int item) {
        GameDriver.press(SELECT, SELECT);
        // selectedSlot picks which row of slotItems lists the items on offer.
        int slot = (Integer) GameDriver.read(EquipPanel.getInstance(), "selectedSlot");
        int[] list = ((int[][]) GameDriver.read(EquipPanel.getInstance(), "slotItems"))[slot];
        for (int cell = 0; list[cell] != item; cell++) {
            GameDriver.press(GameDriver.RIGHT);
        }
        GameDriver.press(SELECT, SELECT);
    }

    @Test
    public void equipSwapsTheWornItemUnequipEmptiesTheSlotAndDropRemovesTheStack() {
        Unit hero = Unit.units[0][0];
        // weapon slot: 长剑 (1, attack 8) worn; the list holds 2, 3 and 4
        equipFromList(2);
        assertEquals(2, hero.stats[2]);
        assertEquals(1, Unit.itemCounts[1]);
        assertEquals(0, Unit.itemCounts[2]);
        // Attack is base 18 plus 15 from item 2; crit is 5 plus 2.
        assertEquals(18 + 15, hero.stats[17]);
        assertEquals(5 + 2, hero.stats[25]);

        // The slot's second action then empties it: weapon 0, item 2 back in the bag, and attack
        // down to the base 18.
        GameDriver.press(BACK, SELECT, GameDriver.DOWN, SELECT);
        assertEquals(0, hero.stats[2]);
        assertEquals(1, Unit.itemCounts[2]);
        assertEquals(18, hero.stats[17]);
        assertFalse(flag("messageShown"));
        // The next action down sets messageShown; select and back then leave it.
        GameDriver.press(GameDriver.DOWN, SELECT);
        assertTrue(flag("messageShown"));
        GameDriver.press(SELECT, BACK);

        // the second member, body slot: 锁子甲 (6) worn, 布衣 (5) listed first
        GameDriver.press(GameDriver.RIGHT, GameDriver.DOWN);
        Unit second = Unit.units[0][1];
        equipFromList(5);
        assertEquals(5, second.stats[4]);
        // Max HP is 150 base plus 20 from item 5, and defence 14 plus 5. The worn item 6 returns
        // to the bag, so its count goes from 1 to 2.
        assertEquals(150 + 20, second.stats[10]);
        assertEquals(14 + 5, second.stats[21]);
        assertEquals(2, Unit.itemCounts[6]);

        GameDriver.press(SELECT, GameDriver.DOWN, SELECT, SELECT);
        // Drops the whole stack of item 6.
        assertEquals(0, Unit.itemCounts[6]);
        GameDriver.press(BACK, GameDriver.LEFT, GameDriver.UP);
    }

    @Test
    public void anItemAboveTheLevelOrOfAnotherOwnerIsRefusedUnlessTheGameEndedLiftsTheLevel() {
        // the third member: level 1, owner 2, no weapon
        GameDriver.press(GameDriver.LEFT);
        Unit third = Unit.units[0][2];
        int attack = third.stats[17];
        int[] counts = Unit.itemCounts.clone();
        // 霸王枪 (3) belongs to the second member, 青锋剑 (4) needs level 9
        equipFromList(3);
        assertTrue(flag("errorShown"));
        GameDriver.press(BACK, BACK);
        equipFromList(4);
        assertTrue(flag("errorShown"));
        assertEquals(0, third.stats[2]);
        assertEquals(attack, third.stats[17]);
        // A refusal must leave every bag count exactly as before.
        assertEquals(java.util.Arrays.toString(counts), java.util.Arrays.toString(Unit.itemCounts));

        // With gameEnded set, the level limit lifts, but the owner check still refuses item 3.
        GameMenu.gameEnded = true;
        GameDriver.press(BACK, BACK);
        equipFromList(3);
        assertTrue(flag("errorShown"));
        GameDriver.press(BACK, BACK);
        equipFromList(4);
        assertEquals(4, third.stats[2]);
        assertEquals(attack + 30, third.stats[17]);
        assertEquals(counts[4] - 1, Unit.itemCounts[4]);
        GameDriver.press(BACK, GameDriver.RIGHT);
    }
}
