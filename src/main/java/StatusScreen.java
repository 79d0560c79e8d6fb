/*
 * Draws one member of party row 0, chosen by the inherited currentIndex: name, a small button,
 * level, two values, an experience bar, four more stats in a 2x2 grid, and gold. paint stores the
 * drawn member in the inherited currentState and reads every value from it. Taps on the two arrow
 * areas move currentIndex back or forward, wrapping around. Taps on either bottom-corner area
 * close the panel through StatusMenu.setState(-1). handleInput does the same with keys, and both
 * ways of closing reset currentIndex to 0.
 */
import javax.microedition.lcdui.Graphics;

// Hero status panel: portrait, level/HP/MP values, experience bar, four more stats and a gold row;
// keys or taps cycle through party members or close the panel
public final class StatusScreen extends GuiRenderer {

    /**
     * Created on first use by getInstance and kept afterward.
     */
    private static StatusScreen instance = null;

    /**
     * Set by paint and used as the vertical offset of both arrow tap rectangles.
     */
    private int contentOffset;

    /**
     * The value box width leaves room for a two-character label inside a 110 px column.
     */
    private int leftValueWidth;

    /**
     * Same as the left width, but for a 100 px column less another 20 px.
     */
    private int rightValueWidth;

    private String statNames[];

    /**
     * Matched by position to statNames; the entry at position 3 is never read, because that row
     * shows the experience bar.
     */
    private int statIndexes[];

    private StatusScreen() {
        statNames = (new String[] {
            "\u7B49\u7EA7", "\u4F53\u529B", "\u771F\u6C14", "\u7ECF\u9A8C", "\u653B\u51FB", "\u9632\u5FA1", "\u66B4\u51FB", "\u901F\u5EA6"
        });
        statIndexes = new int[] {0, 9, 13, 1, 17, 21, 25, 29};
        leftValueWidth = 110 - (labelCharWidth << 1);
        rightValueWidth = 100 - (labelCharWidth << 1) - 20;
    }

    public static StatusScreen getInstance() {
        if (instance == null) {
            instance = new StatusScreen();
        }
        return instance;
    }

    // Draws the status of the current party member and handles taps on the switch and close buttons
    public final void paint(Graphics g) {
        g.setFont(Display.font);
        // Fills borderMetrics; entry 3 is used as the header height.
        GameMenu.actorPanel.computeBounds(borderMetrics, 0x35);
        int headerHeight = borderMetrics[3];
        drawSlotFrame(g, originX - 7, originY, 214, 220);
        GameMenu.fonts[3].drawString("\u72B6\u6001", g, Display.centerX, originY, 0x11);
        // The inner box is shortened by the header height at both top and bottom.
        drawBox(g, 0x6f4618, originX, originY + headerHeight, 200, 220 - (headerHeight << 1), 4);
        // Every value drawn below is read from this member.
        currentState = Unit.units[0][currentIndex];
        g.setColor(0xcdb385);
        g.fillRect(originX + 10, originY + headerHeight + 6, 180, labelHeight + 4);
        g.setColor(0);
        g.drawRect(originX + 10, originY + headerHeight + 6, 180, labelHeight + 4);
        GameMenu.fonts[3].drawString(GameMenu.labels[currentState.stats[7]], g, Display.centerX, originY + headerHeight + 8, 0x11);
        // With a single member, the counter is reset every frame, so the arrows stay at ±60.
        if (Unit.unitCounts[0] == 1) {
            selection = 0;
        }
        // Arrows shift outward by one pixel on alternate frames
        if (selection < 2) {
            // The selection counter runs 0 to 4: values 0 and 1 draw the arrows at ±60 px, and 2
            // to 4 draw them at ±61 px.
            GameMenu.actorPanel.drawMappedFrame(g, 4, Display.centerX - 60, originY + headerHeight + 10, false);
            GameMenu.actorPanel.drawMappedFrame(g, 4, Display.centerX + 60, originY + headerHeight + 10, true);
            selection++;
        } else {
            GameMenu.actorPanel.drawMappedFrame(g, 4, Display.centerX - 61, originY + headerHeight + 10, false);
            GameMenu.actorPanel.drawMappedFrame(g, 4, Display.centerX + 61, originY + headerHeight + 10, true);
            if (++selection > 4) {
                selection = 0;
            }
        }
        contentOffset = (labelHeight << 2) + 5;
        drawSmallButton(g, originX + 15, originY + headerHeight + labelHeight + 4 + 10, currentState.ownerId);
        int labelX = originX + 80;
        int labelY = originY + headerHeight + labelHeight + 4 + 10;
        // The first three rows show numbers, and the fourth shows the experience bar.
        for (int i = 0; i < 4; i++) {
            GameMenu.fonts[3].drawString(statNames[i], g, labelX, labelY + (labelHeight + 1) * i, 0);
            if (i != 3) {
                drawButton(g, currentState.stats[statIndexes[i]] + "", labelX + (labelCharWidth << 1) + spacing, labelY + (labelHeight + 1) * i, leftValueWidth, labelHeight - 2, 1);
            } else {
                // Fill is a percentage of the table entry for stats[0]; for example, exp 30
                // against an entry of 120 fills 25.
                drawProgressBar(g, 0x38f700, labelX + (labelCharWidth << 1) + spacing, labelY + (labelHeight + 1) * 3, leftValueWidth, labelHeight, (currentState.exp * 100) / GameData.expTable[currentState.stats[0]]);
            }
        }

        int gridX = originX + 7;
        // The grid starts below the four label rows plus 35 px.
        int gridY = originY + headerHeight + (labelHeight << 2) + 35;
        for (int i = 0; i < 4; i++) {
            // i % 2 picks a column 100 px apart, and i / 2 picks the row.
            GameMenu.fonts[3].drawString(statNames[i + 4], g, gridX + 100 * (i % 2), gridY + (labelHeight + spacing) * (i / 2), 0);
            drawButton(g, currentState.stats[statIndexes[i + 4]] + "", gridX + 100 * (i % 2) + (labelCharWidth << 1) + 5, gridY + (labelHeight + spacing) * (i / 2), rightValueWidth, labelHeight - 2, 1);
        }

        GameMenu.actorPanel.drawMappedFrame(g, 26, originX + (200 - (labelCharWidth << 1) - leftValueWidth - 5) / 2, (originY + 220 - headerHeight) - 25, false);
        // The gold value sits right of the frame-26 icon, on the same row 25 px above the inner
        // bottom.
        drawButton(g, Unit.gold + "", originX + (200 - (labelCharWidth << 1) - leftValueWidth - 5) / 2 + (labelCharWidth << 1) + 5, (originY + 220 - headerHeight) - 25, leftValueWidth, labelHeight - 2, 1);
        // Without a pointer, only handleInput can change members or close the panel.
        if (Display.pointerDisabled) {
            return;
        }
        // Left arrow area, sized by panelMetrics entries 2 and 3; stepping back from 0 wraps to
        // the last member.
        fillMetrics(hitRect, originX + 5, originY + borderMetrics[3] + (spacing << 1) + contentOffset, originX + 5 + panelMetrics[2], originY + borderMetrics[3] + (spacing << 1) + contentOffset + panelMetrics[3]);
        if (Display.isTapped(hitRect)) {
            System.out.println("currentHeroIndex===" + currentIndex);
            if (--currentIndex < 0) {
                currentIndex = Unit.unitCounts[0] - 1;
            }
        }
        // The right arrow area starts three label-character widths past the left one.
        fillMetrics(hitRect, originX + 5 + panelMetrics[2] + labelCharWidth * 3, originY + borderMetrics[3] + (spacing << 1) + contentOffset, originX + 5 + panelMetrics[2] + labelCharWidth * 3 + panelMetrics[2], originY + borderMetrics[3] + (spacing << 1) + contentOffset + panelMetrics[3]);
        if (Display.isTapped(hitRect) && ++currentIndex >= Unit.unitCounts[0]) {
            currentIndex = 0;
        }
        // Bottom-left corner area, two characters wide and one font height tall, that closes the
        // panel.
        fillMetrics(hitRect, originX + charWidth / 2, Display.screenHeight - fontHeight - originY, originX + charWidth / 2 + (charWidth << 1), Display.screenHeight - originY);
        if (Display.isTapped(hitRect)) {
            StatusMenu.setState(-1);
            currentIndex = 0;
        }
        // Mirror of the bottom-left area, measured in from the right screen edge.
        fillMetrics(hitRect, (Display.screenWidth - (charWidth << 1) - charWidth / 2) - originX, Display.screenHeight - fontHeight - originY, (Display.screenWidth - (charWidth << 1) - charWidth / 2 + (charWidth << 1)) - originX, Display.screenHeight - originY);
        if (Display.isTapped(hitRect)) {
            StatusMenu.setState(-1);
            currentIndex = 0;
        }
    }

    /**
     * Key 0x8002 steps back and 0x8003 steps forward, both wrapping within Unit.unitCounts[0]. Any
     * of 0x4004 to 0x4006 closes the panel. Only the first matching key is acted on each call.
     */
    public static void handleInput() {
        if (Display.isKeyPressed(0x8002)) {
            if (--currentIndex < 0) {
                currentIndex = Unit.unitCounts[0] - 1;
            }
            return;
        }
        if (Display.isKeyPressed(0x8003)) {
            if (++currentIndex >= Unit.unitCounts[0]) {
                currentIndex = 0;
            }
            return;
        }
        if (Display.isKeyPressed(0x4004) || Display.isKeyPressed(0x4005) || Display.isKeyPressed(0x4006)) {
            currentIndex = 0;
            StatusMenu.setState(-1);
        }
    }

}
