/*
 * Checks ScrollText's wrapping, its segment table, scroll clamping and selection, and how
 * GameMenu.drawWrappedText uses its shared text box. box sizes the text area to a whole number of
 * characters of the font's width and 30 high. Each line array holds its text from index 6, and
 * lines[k][3] to lines[k][4] bound two buffer entries per segment.
 */
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WrappedTextTest {

    @BeforeClass
    public static void startGame() {
        GameDriver.start();
    }

    private static ScrollText box(int chars) {
        ScrollText text = new ScrollText(4, 1, Display.font);
        text.setBounds(0, 0, chars * Display.font.charWidth('\u4e00'), 30, 0);
        return text;
    }

    /** The segments of line k as start, length pairs. */
    private static int segments(ScrollText text, int k) {
        return (text.lines[k][4] - text.lines[k][3]) / 2;
    }

    @Test
    public void linesWrapToTheWidthAndBreakAtCarriageReturnOrPlus() {
        ScrollText text = box(5);
        text.addLine("\u4e00\u4e8c\u4e09");
        assertEquals(1, segments(text, 0));
        text.addLine("\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03");
        assertEquals(2, segments(text, 1));
        // The second segment starts 5 characters into the text, at 6 + 5.
        assertEquals(6 + 5, text.buffer[text.lines[1][3] + 2]);
        text.addLine("\u4e00+\u4e8c\r\u4e09");
        // The plus sign and the carriage return each end a segment, so the second segment starts
        // at 6 + 2 and the first is 1 long.
        assertEquals(3, segments(text, 2));
        assertEquals(6 + 2, text.buffer[text.lines[2][3] + 2]);
        assertEquals(1, text.buffer[text.lines[2][3] + 1]);
    }

    @Test
    public void anUnwrappedLineStartsAtItsTextAndTheSegmentsAlwaysHaveRoom() {
        ScrollText text = box(2);
        text.setFillChar('\001');
        // With a non-zero fill character, three characters stay as one segment starting at 6
        // despite a two-character width.
        text.addLine("\u4e00\u4e8c\u4e09");
        assertEquals(1, segments(text, 0));
        assertEquals(6, text.buffer[text.lines[0][3]]);
        text.setFillChar('\0');
        // past the four slots the last one is written again
        for (int i = 0; i < 200; i++) {
            text.addLine("\u4e00\u4e8c\u4e09\u56db\u4e94");
        }
        // ScrollText was built with 4 line slots, so the 200 lines all land in slot 3; five
        // characters in a width of two make segments of 2, 2 and 1.
        assertEquals(3, segments(text, 3));

        StringBuffer longLine = new StringBuffer();
        for (int i = 0; i < 200; i++) {
            longLine.append('\u4e00');
        }
        text = box(1);
        text.addLine(longLine.toString());
        // One character per segment yields 200 segments, so the segment table grows to hold them.
        assertEquals(200, segments(text, 0));
    }

    @Test
    public void aColourSwitchIsCarriedAcrossAWrap() {
        ScrollText text = box(5);
        text.addLine("z1\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03g");
        String line = new String(text.lines[0], 6, text.lines[0].length - 6);
        int second = text.buffer[text.lines[0][3] + 2] - 6;
        // The assert expects the characters z1 to be written again right after the g in front of
        // the second segment.
        assertEquals("gz1", line.substring(second - 1, second + 2));
    }

    @Test
    public void scrollingIsClampedAndSelectionFollowsItsRules() {
        ScrollText text = box(2);
        for (int i = 0; i < 3; i++) {
            text.addLine("\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03");
        }
        text.updateLayout();
        assertTrue(text.maxScroll > 0);
        text.setScrollOffset(-3);
        assertEquals(0, text.scrollOffset);
        text.setScrollOffset(10000);
        // The offset is clamped to 0 and to contentHeight minus the box height of 30.
        assertEquals(text.contentHeight - 30, text.scrollOffset);

        // Each selection ends within the three lines' indices 0 to 2.
        text.selectItem(-2);
        assertEquals(2, text.getSelectedIndex());
        assertEquals(2, text.selectItem(-1));
        assertEquals(0, text.getSelectedIndex());
        text.selectItem(7);
        assertEquals(2, text.getSelectedIndex());
    }

    @Test
    public void longTextScrollsUpAndResetScrollPutsItBackAtTheTop() {
        Image image = Image.createImage(100, 100);
        String text = "r\u957f\u5251:g" + GameMenu.labels[273 + 2];
        for (int i = 0; i < 20; i++) {
            // Twenty draws of the same text make the shared box scroll upward.
            GameMenu.drawWrappedText(image.getGraphics(), text, 10, 10, 60, 20, 0xffffff, true);
        }
        ScrollText box = (ScrollText) GameDriver.read(GameMenu.class, "textBox");
        // The first line of the stored text begins with z1.
        assertEquals("z1\u957f\u5251:g", new String(box.lines[0], 6, 6));
        assertTrue(box.scrollOffset > 0);
        GameMenu.resetScroll();
        assertEquals(0, box.scrollOffset);
    }
}
