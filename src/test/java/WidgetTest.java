/*
 * Checks GuiRenderer's segment hit test and rounding-up division, and tap hit testing in the
 * sell-list grid. segmentAt sets the static pointer position that hitTestSegment reads.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WidgetTest {

    @BeforeClass
    public static void startGame() {
        GameDriver.start();
    }

    private static int segmentAt(int x, int y, int current) {
        Display.pointerX = x;
        Display.pointerY = y;
        // a strip at 10, 100, 60 high, split into 4 segments of 15
        return GuiRenderer.hitTestSegment(10, 100, 60, current, 3);
    }

    @Test
    public void hitTestSegmentPicksTheSegmentAndKeepsTheClampedCurrentValueOnEdgesAndOutside() {
        // Each hit gives (y - 100) / 15: 7 gives 0, 31 gives 2 and 59 gives 3.
        assertEquals(0, segmentAt(12, 107, 2));
        assertEquals(2, segmentAt(12, 131, 0));
        assertEquals(3, segmentAt(15, 159, 0));
        // y 115 sits on the line between segments and x 10 and 16 on the strip's edges, so the
        // current value comes back.
        assertEquals(2, segmentAt(12, 115, 2));
        assertEquals(1, segmentAt(10, 107, 1));
        assertEquals(1, segmentAt(16, 107, 1));
        // A miss returns the current value clamped into 0 to 3, so -4 gives 0.
        assertEquals(0, segmentAt(12, 100, -4));
        assertEquals(0, segmentAt(50, 107, -4));
        // The pointer is reset so that later tests do not see a leftover position.
        Display.pointerX = Display.pointerY = -1;
    }

    @Test
    public void ceilDivRoundsUpOnlyAPositiveRemainder() {
        assertEquals(3, GuiRenderer.ceilDiv(7, 3));
        assertEquals(2, GuiRenderer.ceilDiv(6, 3));
        // -7 / 3 truncates to -2 with a negative remainder, which is not rounded up.
        assertEquals(-2, GuiRenderer.ceilDiv(-7, 3));
        assertEquals(0, GuiRenderer.ceilDiv(0, 6));
    }

    @Test
    public void aTapInTheSellGridFindsItsCellAndATapBetweenCellsFindsNone() {
        GameDriver.press(GameDriver.DOWN, GameDriver.SELECT);
        assertEquals(GameMenu.SELL_LIST, GameMenu.screen);
        // 7 columns of 20 in 180 leave gaps of 5; 3 rows of 20 in 88 leave gaps of 7
        int left = GuiRenderer.originX + 7, top = GuiRenderer.originY + GuiRenderer.borderMetrics[3] + 22;
        // The tap lands in the middle of column 2 (past three gaps and two cells) and row 1 (past
        // two gaps and one cell), giving cell 1 x 7 + 2 = 9.
        GameDriver.tap(left + 5 * 3 + 20 * 2 - 2 + 10, top + 7 * 2 + 20 - 2 + 10);
        assertEquals(9, (int) (Integer) GameDriver.read(BagScreen.getInstance(), "cursor2"));
        // This tap falls in a gap, so the cursor stays at 9.
        GameDriver.tap(left + 5 + 20 - 2 + 2, top + 7 - 2 + 10);
        assertEquals(9, (int) (Integer) GameDriver.read(BagScreen.getInstance(), "cursor2"));
        GameDriver.tap(left + 5 - 2, top + 7 - 2);
        assertEquals(0, (int) (Integer) GameDriver.read(BagScreen.getInstance(), "cursor2"));
    }
}
