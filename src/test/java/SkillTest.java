/*
 * Checks the skill panel's heals, their qi costs, a non-heal skill, a member without skills, tap
 * targeting and the refusal when qi runs short. The game starts once per class and the skill
 * screen is opened once, so the tests share the panel and the party. They set the caster's stats
 * directly and compare values, with stats[13] falling by each cost and stats[9] rising by each
 * heal. flag reads SkillPanel booleans through GameDriver.read, and waitForThePopup must run after
 * each cast because the heal popup holds the keys.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SkillTest {

    private static final int SELECT = GameDriver.SELECT;

    @BeforeClass
    public static void openSkills() {
        GameDriver.start();
        // StatusMenuTest shows the menu wrapping from 0 up to 4, so two up presses land on entry 3
        // before select opens it.
        GameDriver.press(SELECT, GameDriver.UP, GameDriver.UP, SELECT);
    }

    private static boolean flag(String name) {
        return (Boolean) GameDriver.read(SkillPanel.getInstance(), name);
    }

    /** Waits out the heal popup, which holds the keys. */
    private static void waitForThePopup() {
        // The flags are polled one frame at a time, with no cap on the number of frames.
        while (flag("showHealEffect") || flag("showHealAllEffect")) {
            GameDriver.frames(1);
        }
    }

    @Test
    public void healOneMemberForQiThenThePartyAndAMemberWithoutSkillsDoesNothing() {
        Unit caster = Unit.units[0][0];
        caster.stats[9] = 70;
        caster.stats[13] = 60;
        // 回春术: costs 10 + 2 x level 3 qi, heals 20 + 3 x the target's level
        GameDriver.press(SELECT, GameDriver.RIGHT, SELECT);
        Unit second = Unit.units[0][1];
        // The cost is 10 + 2 x 3 = 16, so 60 becomes 44; afterwards the second member's stats[9]
        // must equal its stats[10].
        assertEquals(60 - 16, caster.stats[13]);
        assertEquals(second.stats[10], second.stats[9]);
        waitForThePopup();
        GameDriver.press(SELECT, GameDriver.LEFT, SELECT);
        // Left moves the target back to the caster, who heals by 20 + 3 x 3 = 29 and pays another
        // 16.
        assertEquals(70 + 20 + 3 * 3, caster.stats[9]);
        assertEquals(60 - 32, caster.stats[13]);
        waitForThePopup();

        // 甘霖 heals the whole party by 15 + 2 x each member's level for 20 + 2 x level 3 qi
        GameDriver.press(GameDriver.DOWN, SELECT);
        // 99 + 15 + 2 x 3 = 120, and the cost is 20 + 2 x 3 = 26, leaving 28 - 26 = 2.
        assertEquals(70 + 29 + 15 + 2 * 3, caster.stats[9]);
        assertEquals(second.stats[10], second.stats[9]);
        assertEquals(60 - 32 - 26, caster.stats[13]);
        waitForThePopup();

        // 剑气 is not a heal: select does nothing
        GameDriver.press(GameDriver.DOWN, SELECT);
        assertFalse(flag("skillMode"));
        assertEquals(60 - 32 - 26, caster.stats[13]);

        Unit third = Unit.units[0][2];
        // Left from the first member wraps to the third, who has no skills, so both selects change
        // nothing.
        third.stats[9] = 1;
        GameDriver.press(GameDriver.LEFT, SELECT, SELECT);
        assertSame(third);
        assertEquals(1, third.stats[9]);
        assertEquals(third.stats[14], third.stats[13]);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(-1, (int) (Integer) GameDriver.read(StatusMenu.class, "state"));
    }

    @Test
    public void aNewTargetKeepsTheSkillAndArrowTapsOnlyMove() {
        // If an earlier test left the menu closed, select reopens it with the selection still on
        // the skill entry.
        if ((Integer) GameDriver.read(StatusMenu.class, "state") == -1) {
            GameDriver.press(SELECT);
        }
        SkillPanel panel = SkillPanel.getInstance();
        Unit caster = Unit.units[0][0];
        Unit second = Unit.units[0][1];
        caster.stats[13] = 60;
        // 回春术 on the second row
        caster.stats[38] = 3;
        caster.stats[39] = 1;
        GameDriver.press(GameDriver.DOWN, SELECT);
        int target = (Integer) GameDriver.read(panel, "cursorIndex");
        // the right target arrow, 182 to 192 by 128 to 138, lies in the confirm area
        GameDriver.tap(187, 133);
        // A tap on the arrow steps the target to the next of the three members without casting, so
        // the qi stays at 60.
        assertEquals((target + 1) % 3, (int) (Integer) GameDriver.read(panel, "cursorIndex"));
        assertEquals(60, caster.stats[13]);
        GameDriver.press(GameDriver.LEFT);
        assertTrue(flag("skillMode"));
        // The target is lowered to 10 so that the heal shows up as a rise.
        Unit.units[0][target].stats[9] = 10;
        GameDriver.press(SELECT);
        assertEquals(60 - 16, caster.stats[13]);
        assertTrue(Unit.units[0][target].stats[9] > 10);
        waitForThePopup();
        caster.stats[38] = 1;
        caster.stats[39] = 2;

        // a member-switch arrow tap puts a scrolled list back on its first row
        GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN);
        // Three down presses scroll the list by one row.
        assertEquals(1, (int) (Integer) GameDriver.read(panel, "pageOffset"));
        int header = (Integer) GameDriver.read(panel, "headerHeight");
        // The tap lands on the member-switch arrow, which shows the second member and puts the
        // list back at offset 0.
        GameDriver.tap(200, 50 + header + 12);
        assertSame(second);
        assertEquals(0, (int) (Integer) GameDriver.read(panel, "pageOffset"));
        // Left returns the panel to the first member, as StatusMenuTest shows for left from the
        // second member.
        GameDriver.press(GameDriver.LEFT);
    }

    /**
     * Checks which member the renderer currently shows.
     */
    private static void assertSame(Unit unit) {
        org.junit.Assert.assertSame(unit, GuiRenderer.currentState);
    }

    @Test
    public void aCostEqualToTheQiIsRefused() {
        Unit caster = Unit.units[0][0];
        caster.stats[9] = 50;
        caster.stats[13] = 16;
        // A qi of 16 equals the cost of 16, so the cast is refused and nothing changes.
        GameDriver.press(SELECT, SELECT);
        assertTrue(flag("notEnoughMp"));
        assertEquals(16, caster.stats[13]);
        assertEquals(50, caster.stats[9]);
        GameDriver.press(SELECT);
        // One more select is pressed before qi is raised to 17, one above the cost.
        caster.stats[13] = 17;
        GameDriver.press(SELECT, SELECT);
        // 17 - 16 = 1 qi is left, and the heal adds 29 to 50.
        assertEquals(1, caster.stats[13]);
        assertEquals(50 + 29, caster.stats[9]);
        waitForThePopup();
    }
}
