/*
 * Shows the collected tasks as four selectable rows with a scrollbar, and the highlighted task's
 * description in a box below. Task ids are stored in Unit.collectedItems as strings, and id n
 * names its title at label 272 + 2n and its description at the next label. paint draws, reads keys
 * and then calls drawTouchControls for taps. It draws the description last, so a selection changed
 * this frame shows at once. Closing returns to StatusMenu, or to GameMenu.nextScene when
 * GameMenu.showDialog is set.
 */
import javax.microedition.lcdui.Graphics;

public final class TaskListPanel extends GuiRenderer {
    private static TaskListPanel instance = null;
    /**
     * Index of the first task on the visible page; the selected task is selectedRow +
     * scrollOffset.
     */
    private int scrollOffset = 0;
    private int visibleRows = 4;
    /**
     * Highlighted row within the visible page, from 0 to visibleRows - 1.
     */
    private int selectedRow = 0;
    private String titleText = "任务";
    /**
     * These initialisers run in declaration order, so rowHeight must stay above the two fields
     * that use it. With fontHeight 12 and spacing 2: rowHeight 14, listHeight 16 × 4 + 12 = 76,
     * footerHeight 220 - 76 - 60 = 84.
     */
    private int rowHeight = GuiRenderer.fontHeight + 2;
    private int listHeight = (rowHeight + GuiRenderer.spacing) * visibleRows + GuiRenderer.spacing * 6;
    /**
     * Height of the description box under the list.
     */
    private int footerHeight = 220 - listHeight - 60;

    private TaskListPanel() {
    }

    public static TaskListPanel getInstance() {
        if (instance == null) {
            instance = new TaskListPanel();
        }
        return instance;
    }

    public final void paint(Graphics g) {
        g.setFont(Display.font);
        GameMenu.actorPanel.computeBounds(GuiRenderer.borderMetrics, 53);
        int headerHeight = GuiRenderer.borderMetrics[3];
        GuiRenderer.drawSlotFrame(g, GuiRenderer.originX - 7, GuiRenderer.originY, 214, 220);
        // 标题
        GameMenu.fonts[3].drawString(titleText, g, Display.centerX, GuiRenderer.originY, 17);
        // 内容区背景
        GuiRenderer.drawBox(g, 7292440, GuiRenderer.originX, GuiRenderer.originY + headerHeight, 200, 220 - (headerHeight << 1), 4);
        // 绘制任务列表
        for (int row = 0; row < visibleRows; row++) {
        // 任务选项框
            if (row < Unit.collectedItems.size()) {
                if (selectedRow == row) {
                    // The stored element's string form is parsed as a task id, and 272 + 2 × id
                    // gives its title label; id 3 gives label 278. The highlighted row uses style
                    // 6 and the others style 5.
                    GuiRenderer.drawButton(g, GameMenu.labels[272 + (Integer.parseInt(Unit.collectedItems.elementAt(row + scrollOffset).toString()) << 1)], GuiRenderer.originX + 10, GuiRenderer.originY + GuiRenderer.borderMetrics[3] + 5 + (rowHeight + GuiRenderer.spacing) * row + GuiRenderer.spacing, 164, rowHeight, 6);
                } else {
                    GuiRenderer.drawButton(g, GameMenu.labels[272 + (Integer.parseInt(Unit.collectedItems.elementAt(row + scrollOffset).toString()) << 1)], GuiRenderer.originX + 10, GuiRenderer.originY + GuiRenderer.borderMetrics[3] + 5 + (rowHeight + GuiRenderer.spacing) * row + GuiRenderer.spacing, 164, rowHeight, 5);
                }
            } else {
                GuiRenderer.drawButton(g, "", GuiRenderer.originX + 10, GuiRenderer.originY + GuiRenderer.borderMetrics[3] + 5 + (rowHeight + GuiRenderer.spacing) * row + GuiRenderer.spacing, 164, rowHeight, 5);
            }
        }
        // 滚动条
        GuiRenderer.drawVerticalScrollbar(g, GuiRenderer.originX + 200 - 6 - 12, GuiRenderer.originY + GuiRenderer.borderMetrics[3] + 7, (rowHeight + GuiRenderer.spacing) * visibleRows - GuiRenderer.spacing, scrollOffset, Unit.collectedItems.size() - visibleRows, 1);
        // 描述背景
        GameMenu.drawButton(g, GuiRenderer.originX + GuiRenderer.spacing, GuiRenderer.originY + dialogHeight + listHeight + (GuiRenderer.spacing << 2), Display.screenWidth - (GuiRenderer.spacing << 1), rowHeight * 3, 15384917, 3);
        // 任务描述框
        g.setColor(3615505);
        // The description box starts 10 px below the header plus four rows, and the text drawn at
        // the end of paint goes inside it.
        g.fillRect(GuiRenderer.originX + 10, GuiRenderer.originY + GuiRenderer.borderMetrics[3] + 10 + (rowHeight + GuiRenderer.spacing) * visibleRows, 180, footerHeight);
        g.setColor(0);
        g.drawRect(GuiRenderer.originX + 10, GuiRenderer.originY + GuiRenderer.borderMetrics[3] + 10 + (rowHeight + GuiRenderer.spacing) * visibleRows, 180, footerHeight);

        // Up on the top row scrolls back one task if possible; on any other row it moves the
        // highlight up.
        if (Display.isKeyPressed(32768)) {
            if (selectedRow == 0 && scrollOffset > 0) {
                scrollOffset--;
            }
            if (selectedRow > 0) {
                selectedRow--;
            } else {
                selectedRow = 0;
            }
            GameMenu.resetScroll();
        } else {
            if (Display.isKeyPressed(32769)) {
                // Down on the bottom row scrolls while tasks remain below; elsewhere it moves the
                // highlight, but never past the last task.
                if (selectedRow == visibleRows - 1 && scrollOffset < Unit.collectedItems.size() - visibleRows) {
                    scrollOffset++;
                }
                if (selectedRow < visibleRows - 1 && selectedRow < Unit.collectedItems.size() - 1) {
                    selectedRow++;
                }
                GameMenu.resetScroll();
            } else {
                // All three keys close the panel and clear cursor and scroll, so it reopens at the
                // top. With showDialog set, control goes on to GameMenu.nextScene and the flag is
                // cleared.
                if (Display.isKeyPressed(16388) || Display.isKeyPressed(16389) || Display.isKeyPressed(16390)) {
                    scrollOffset = 0;
                    selectedRow = 0;
                    if (!GameMenu.showDialog) {
                        StatusMenu.setState(-1);

                    } else {
                        GameMenu.setScreen(GameMenu.nextScene);
                        GameMenu.showDialog = false;
                    }
                }
            }
        }
        // Taps are handled after the keys and before the description text is drawn.
        drawTouchControls(g);

        // 绘制任务说明
        if (Unit.collectedItems.size() != 0) {
            // Odd labels hold descriptions: for id 3 the text comes from label 279, wrapped to the
            // box width.
            GameMenu.drawWrappedText(g, GameMenu.labels[272 + (Integer.parseInt(Unit.collectedItems.elementAt(selectedRow + scrollOffset).toString()) << 1) + 1], GuiRenderer.originX + 15, GuiRenderer.originY + GuiRenderer.borderMetrics[3] + 13 + (rowHeight + GuiRenderer.spacing) * visibleRows, 180, footerHeight - 5, 16777215, true);
        }

    }
    /**
     * Touch input, skipped when the pointer is disabled. Row hit areas match the 164 px wide drawn
     * buttons, and a tap selects a row only if it holds a task.
     */
    private void drawTouchControls(final Graphics graphics) {
        graphics.setColor(16711680);
        if (Display.pointerDisabled) {
            return;
        }
        int x0;
        int y0;
        int x1;
        int y1;
        for (int row = 0; row < visibleRows; row++) {
            x0 = GuiRenderer.originX + 10;
            y0 = GuiRenderer.originY + GuiRenderer.borderMetrics[3] + 5 + (rowHeight + GuiRenderer.spacing) * row + GuiRenderer.spacing;
            x1 = GuiRenderer.originX + 10 + 200 - 30 - 6;
            y1 = GuiRenderer.originY + GuiRenderer.borderMetrics[3] + 5 + (rowHeight + GuiRenderer.spacing) * row + GuiRenderer.spacing + rowHeight;
            GuiRenderer.fillMetrics(GuiRenderer.hitRect, x0, y0, x1, y1);
            if (Display.isTapped(GuiRenderer.hitRect) && row < Unit.collectedItems.size() && row != selectedRow) {
                selectedRow = row;
            }
        }
        int sx;
        int sy;
        int sh;
        int maxOffset;
        sx = GuiRenderer.originX + 200 - 6 - 12;
        sy = GuiRenderer.originY + GuiRenderer.borderMetrics[3] + 7;
        sh = (rowHeight + GuiRenderer.spacing) * visibleRows - GuiRenderer.spacing;
        maxOffset = Unit.collectedItems.size() - visibleRows;
        // hitTestSegment gets the scrollbar geometry drawn in paint and the current offset, and
        // its result replaces scrollOffset.
        scrollOffset = GuiRenderer.hitTestSegment(sx, sy, sh, scrollOffset, maxOffset);
        // Both bottom soft keys close the panel through StatusMenu.setState(-1). Unlike the keys,
        // they keep the cursor and scroll position and do not consult showDialog.
        GuiRenderer.fillMetrics(GuiRenderer.hitRect, GuiRenderer.originX + 20, Display.screenHeight - 20 - GuiRenderer.originY, GuiRenderer.originX + 40, Display.screenHeight - GuiRenderer.originY);
        if (Display.isTapped(GuiRenderer.hitRect)) {
            StatusMenu.setState(-1);
        }
        GuiRenderer.fillMetrics(GuiRenderer.hitRect, Display.screenWidth - 40 - GuiRenderer.originX, Display.screenHeight - 20 - GuiRenderer.originY, Display.screenWidth - 20 - GuiRenderer.originX, Display.screenHeight - GuiRenderer.originY);
        if (Display.isTapped(GuiRenderer.hitRect)) {
            StatusMenu.setState(-1);
        }
    }
}
