/*
 * Draws the game's framed UI pieces with MIDP Graphics: boxes, buttons, scrollbars, list boxes, a
 * two-choice dialog, a unit status panel, item grids and a small icon button. It also tests
 * pointer positions against scrollbar segments and grid cells. Most frames are built from numbered
 * frames of GameMenu.actorPanel, sized first through computeBounds into one of the static int[6]
 * buffers, whose slot 2 is read as a width and slot 3 as a height. Those buffers are shared
 * scratch state, so each draw call refills the one it reads before using it. The constructor must
 * run before drawItemGrid, findGridCell or drawSmallButton, because it sets cellMetrics and
 * creates the sprites and the cursor.
 */
import javax.microedition.lcdui.Graphics;

// =============================================================================
// 界面绘制与 UI 元素
// =============================================================================
public class GuiRenderer {
    /** 小按钮图标精灵 */
    private static Registry[] sprites = new Registry[4];
    /** 选择指针 */
    static Registry cursor;
    /** 是否开启 debug */
    private static boolean debugEnabled = true;
    /** 点击检测矩形 */
    static int[] hitRect = new int[4];
    /** 当前索引 */
    static int currentIndex = 0;
    /** 当前单位 */
    static Unit currentState = Unit.units[0][GuiRenderer.currentIndex];
    private static int tick = 0;
    /** 边框信息1 */
    private static int[] iconMetrics = new int[6];
    /** 边框信息2 */
    static int[] cellMetrics = new int[6];
    /** 边框信息3 */
    static int[] borderMetrics = new int[6];
    /** 边框信息4 */
    static int[] panelMetrics = new int[6];
    /** 确认对话框字符 */
    static String[] buttonLabels = {"\u786e\u5b9a", "\u53d6\u6d88"};
    /** hud 宽 */
    int dialogWidth = 146;
    /** hud高 */
    int dialogHeight = 40;
    /** 按钮间距 */
    static int spacing = 2;
    /** 选择指针的X位置 */
    static int lastCursorX = 0;
    /** 选择指针的Y位置 */
    static int lastCursorY = 0;
    /** 字符宽 */
    static int charWidth;
    /** 标签字符宽 */
    static int labelCharWidth;
    /** 文本高 */
    static int labelHeight;
    /** 行高 */
    static int fontHeight;
    /** 200*220 区域居中后的左边 */
    static final int originX;
    /** 200*220 区域居中后的上边 */
    static final int originY;
    /** 当前选项 */
    int selection = 0;
    /** hud边框信息1 */
    private static int[] marginMetrics;
    /** hud边框信息2 */
    private static int[] edgeMetrics;
    /** 瓦片背景信息 */
    private static int[] tileMetrics;

    static {
        GameMenu.fonts[3].getCharWidth('\u5c5e');
        GameMenu.fonts[3].getCharHeight('\u5c5e');
        // labelCharWidth and labelHeight measure one character of GameMenu.fonts[3];
        // drawProgressPanel uses them to centre and place the unit name, assuming every character
        // has that width.
        labelCharWidth = GameMenu.fonts[3].getCharWidth('\u653b');
        labelHeight = GameMenu.fonts[3].getCharHeight('\u653b');
        // charWidth and fontHeight come from Display.font and drive the text centring in
        // drawListBox, drawConfirmDialog and drawButton.
        charWidth = Display.font.charWidth('\u6e38');
        fontHeight = Display.font.getHeight();
        // For example, a 240 by 320 screen gives originX 20 and originY 50; a screen smaller than
        // 200 by 220 gives negative origins.
        originX = (Display.screenWidth - 200) / 2;
        originY = (Display.screenHeight - 220) / 2;
        marginMetrics = new int[6];
        edgeMetrics = new int[6];
        tileMetrics = new int[6];
    }

    /**
     * Fills cellMetrics from frame 0 of headPanel, which sets the cell size used by drawItemGrid
     * and findGridCell, and fills panelMetrics and borderMetrics from frames 27 and 0 of
     * actorPanel; drawSlotFrame later overwrites borderMetrics.
     */
    public GuiRenderer() {
        // 头部
        GameMenu.headPanel.computeBounds(cellMetrics, 0);
        GameMenu.actorPanel.computeBounds(panelMetrics, 27);
        GameMenu.actorPanel.computeBounds(borderMetrics, 0);
        // 图标精灵初始化
        if (sprites[0] == null) {
            // The four icon sprites are static and each is created only while its slot is null, so
            // later instances reuse the first ones.
            sprites[0] = Registry.create(4, 0, 0, 0);
        }
        if (sprites[1] == null) {
            sprites[1] = Registry.create(1, 2, 0, 0);
        }
        if (sprites[2] == null) {
            sprites[2] = Registry.create(2, 2, 0, 0);
        }
        if (sprites[3] == null) {
            sprites[3] = Registry.create(3, 2, 0, 0);
        }
        // 选择指针
        cursor = Registry.create(7, 34, 0, 0);
        // Unlike the sprites, the cursor is replaced on every construction, so the instance built
        // last decides which Registry drawItemGrid moves and draws.
        cursor.setOffset(0, 0);
    }

    // ========== 调试打印 ==========

    /** 调试打印 */
    public static void log(String msg) {
        // The message is printed only while debugEnabled is true; nothing else is done with it.
        if (debugEnabled) {
            System.out.println(msg);
        }
    }

    /**
     * Style is 0 or 1, and any other value draws nothing. A negative position or maximum is
     * clamped to 0.
     */
    public static void drawVerticalScrollbar(final Graphics g, final int x, final int y, final int height, final int position, final int maximum, final int style) {
        // Style 0 draws a 6-pixel-wide outline from three nested rectangles and places frame 29
        // inside it as the thumb.
        if (style == 0) {
            g.setColor(5251333);
            g.drawRect(x, y, 5, height - 1);
            g.drawRect(x + 2, y + 2, 1, height - 5);
            g.setColor(15384917);
            g.drawRect(x + 1, y + 1, 3, height - 3);
            int last = maximum;
            int current = position;
            if (last < 0) {
                last = 0;
            }
            if (current < 0) {
                current = 0;
            }
            if (last != 0) {
                // The thumb moves height / (last + 1) per step, for example 60 / 5 = 12. The last
                // position is pinned to the bottom so rounding leaves no gap. When the maximum is
                // 0, no thumb is drawn.
                final int step = height / (last + 1);
                if (current == last) {
                    GameMenu.actorPanel.drawMappedFrame(g, 29, x + 1, y + height - 6 - 2, false);
                } else {
                    GameMenu.actorPanel.drawMappedFrame(g, 29, x + 1, y + 3 + step * current, false);
                }
            }
        } else if (style == 1) {
            // Style 1 fills a 7-wide track, outlines it and puts frame 27 at the top and frame 28
            // seven pixels above the lower end; its thumb, frame 39, starts at y + 6 and is pinned
            // at y + height - 13 for the last position.
            g.setColor(3615505);
            g.fillRect(x, y, 7, height - 1);
            g.setColor(0);
            g.drawRect(x, y, 7, height - 1);
            int current = position;
            int last = maximum;
            if (current < 0) {
                current = 0;
            }
            if (last < 0) {
                last = 0;
            }
            GameMenu.actorPanel.drawMappedFrame(g, 27, x, y, false);
            GameMenu.actorPanel.drawMappedFrame(g, 28, x, y + height - 7, false);
            if (last != 0) {
                final int step = height / (last + 1);
                if (current == last) {
                    GameMenu.actorPanel.drawMappedFrame(g, 39, x + 1, y + height - 6 - 7, false);
                } else {
                    GameMenu.actorPanel.drawMappedFrame(g, 39, x + 1, y + 6 + step * current, false);
                }
            }
        }
    }

    /** 简易滚动条 */
    public static void drawHorizontalScrollbar(final Graphics g, final int trackColor, final int thumbColor, final int x, final int y, final int height, final int position, final int maximum) {
        // Draws a 6-pixel-wide vertical track at (x, y); the thumb is (height - 2) / (maximum + 1)
        // pixels tall and moves that far per position. For example, height 62 and maximum 4 give a
        // 12-pixel thumb at y + 1 + 12 * current, and position 4 is pinned at y + 49 so it ends on
        // the inner bottom edge.
        int current = position;
        int last = maximum;
        if (current < 0) {
            current = 0;
        }
        if (last < 0) {
            last = 0;
        }
        final int step = (height - 2) / (last + 1);
        g.setColor(5251333);
        g.fillRect(x, y, 6, height);
        if (last != 0) {
            g.setColor(13343040);
            if (current == last) {
                g.fillRect(x + 1, y + height - step - 1, 4, step);
            } else {
                g.fillRect(x + 1, y + 1 + step * current, 4, step);
            }
        }
    }

    /**
     * Splits a 6-pixel-wide strip of the given height at (x, y) into maximum + 1 equal segments
     * and returns the index of the segment under the pointer. For example, height 60 and maximum 3
     * give segments 15 high. Outside the strip, or exactly on a segment edge, it returns current
     * clamped to 0 or more.
     */
    public static int hitTestSegment(final int x, final int y, final int height, final int current, final int maximum) {
        int last = maximum;
        if (last < 0) {
            last = 0;
        }
        int fallback = current;
        if (fallback < 0) {
            fallback = 0;
        }
        if (Display.pointerX > x && Display.pointerX < x + 6 && Display.pointerY > y && Display.pointerY < y + height) {
            for (int k = 0; k <= last; ++k) {
                // The lower bound multiplies before dividing and the upper bound divides before
                // multiplying; with height 60 and maximum 3, segment 1 takes pointer rows strictly
                // between y + 15 and y + 30.
                if (Display.pointerY > y + k * height / (last + 1) && Display.pointerY < y + height / (last + 1) * (k + 1)) {
                    return k;
                }
            }
            return fallback;
        }
        return fallback;
    }

    /* 游戏画框 */
    public static void drawBox(final Graphics g, final int color, final int x, final int y, final int width, final int height, final int style) {
        // Style 0 fills with color, outlines the full size in color 0 and adds a second outline
        // one pixel inside; the -1 and -3 are needed because drawRect covers width + 1 by height +
        // 1 pixels.
        if (style == 0) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
            g.setColor(0);
            g.drawRect(x, y, width - 1, height - 1);
            g.setColor(16753152);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
        } else if (style == 1) {
            // Styles 1, 2, 3 and 5 share the same three nested outlines and corner frames 32, 33,
            // 30 and 31; all four corners are placed with the size of frame 30, so they line up
            // only if the four frames share that size.
            g.setColor(color);
            g.fillRect(x, y, width, height);
            g.setColor(5251333);
            g.drawRect(x, y, width - 1, height - 1);
            g.drawRect(x + 2, y + 2, width - 5, height - 5);
            g.setColor(15384917);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
            // 左上->右上->左下->右下
            GameMenu.actorPanel.computeBounds(iconMetrics, 30);
            // 角点
            GameMenu.actorPanel.drawMappedFrame(g, 32, x, y, false);
            GameMenu.actorPanel.drawMappedFrame(g, 33, x + width - iconMetrics[2], y, false);
            GameMenu.actorPanel.drawMappedFrame(g, 30, x, y + height - iconMetrics[3], false);
            GameMenu.actorPanel.drawMappedFrame(g, 31, x + width - iconMetrics[2], y + height - iconMetrics[3], false);
        } else if (style == 2) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
            g.setColor(5251333);
            g.drawRect(x, y, width - 1, height - 1);
            g.drawRect(x + 2, y + 2, width - 5, height - 5);
            g.setColor(15384917);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
            // 左上->右上->左下->右下
            GameMenu.actorPanel.computeBounds(iconMetrics, 30);
            // 角点
            GameMenu.actorPanel.drawMappedFrame(g, 32, x, y, false);
            GameMenu.actorPanel.drawMappedFrame(g, 33, x + width - iconMetrics[2], y, false);
            GameMenu.actorPanel.drawMappedFrame(g, 30, x, y + height - iconMetrics[3], false);
            GameMenu.actorPanel.drawMappedFrame(g, 31, x + width - iconMetrics[2], y + height - iconMetrics[3], false);
            // 右上
            GameMenu.actorPanel.computeBounds(iconMetrics, 9);
            // Style 2 adds frame 9, inset 3 pixels from the top right corner, and then refills
            // iconMetrics from frame 37 for the edge tiles.
            GameMenu.actorPanel.drawMappedFrame(g, 9, x + width - iconMetrics[2] - 3, y + 3, false);
            GameMenu.actorPanel.computeBounds(iconMetrics, 37);
            // 上下边界
            final int tiles = (width - 4 * iconMetrics[2] - 10) / iconMetrics[2];
            // The tile count is (width - 4w - 10) / w for a frame 37 width w, which leaves two
            // tile widths plus 5 pixels free at each end. For example, width 100 and w 8 give 7
            // tiles at x + 21 through x + 69, each drawn 5 pixels inside the top and the bottom
            // edge.
            for (int s = 0; s < tiles; ++s) {
                GameMenu.actorPanel.drawMappedFrame(g, 37, x + 5 + iconMetrics[2] * (s + 2), y + 5, false);
                GameMenu.actorPanel.drawMappedFrame(g, 37, x + 5 + iconMetrics[2] * (s + 2), y + height - iconMetrics[3] - 5, false);
            }
        } else if (style == 3) {
            g.setColor(color);
            g.fillRect(x, y, width, height);
            g.setColor(5251333);
            g.drawRect(x, y, width - 1, height - 1);
            g.drawRect(x + 2, y + 2, width - 5, height - 5);
            g.setColor(15384917);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
            // 左上->右上->左下->右下
            GameMenu.actorPanel.computeBounds(iconMetrics, 30);
            GameMenu.actorPanel.drawMappedFrame(g, 32, x, y, false);
            GameMenu.actorPanel.drawMappedFrame(g, 33, x + width - iconMetrics[2], y, false);
            GameMenu.actorPanel.drawMappedFrame(g, 30, x, y + height - iconMetrics[3], false);
            GameMenu.actorPanel.drawMappedFrame(g, 31, x + width - iconMetrics[2], y + height - iconMetrics[3], false);
            // 左上 - 右上
            GameMenu.actorPanel.computeBounds(iconMetrics, 9);
            GameMenu.actorPanel.drawMappedFrame(g, 9, x + width - iconMetrics[2] - 3, y + 3, false);
            // Style 3 also places frame 9 with the flag set at x + w + 3, the mirror distance of
            // the unflagged copy at the right.
            GameMenu.actorPanel.drawMappedFrame(g, 9, x + iconMetrics[2] + 3, y + 3, true);
            GameMenu.actorPanel.computeBounds(iconMetrics, 37);
            // 边界绘制 - 上下
            final int tiles = (width - 4 * iconMetrics[2] - 10) / iconMetrics[2];
            for (int t = 0; t < tiles; ++t) {
                GameMenu.actorPanel.drawMappedFrame(g, 37, x + 5 + iconMetrics[2] * (t + 2), y + 5, false);
                GameMenu.actorPanel.drawMappedFrame(g, 37, x + 5 + iconMetrics[2] * (t + 2), y + height - iconMetrics[3] - 5, false);
            }
        } else if (style == 4) {
            // 游戏窗口背景
            GameMenu.actorPanel.computeBounds(tileMetrics, 0);
            // 边的长度和宽,作为单元拼接
            GameMenu.actorPanel.computeBounds(marginMetrics, 42);
            GameMenu.actorPanel.computeBounds(edgeMetrics, 43);
            int cx;
            int row;
            // The background is tiled with frame 0 between top and bottom bands the height of
            // frame 42 and side bands the width of frame 43. On the last row and column an extra
            // tile is drawn flush against the far band to cover the remainder. For example, height
            // 100, band 8 and tile 16 give rows at y + 8 to y + 72, then one at y + 76 that
            // reaches y + 92. An inner area smaller than one tile gets no background.
            for (row = 0; row < (height - (marginMetrics[3] << 1)) / tileMetrics[3]; ++row) {
                for (cx = 0; cx < (width - (edgeMetrics[2] << 1)) / tileMetrics[2]; ++cx) {
                    GameMenu.actorPanel.drawMappedFrame(g, 0, x + cx * tileMetrics[2] + edgeMetrics[2], y + row * tileMetrics[3] + marginMetrics[3], false);
                    if (cx == (width - (edgeMetrics[2] << 1)) / tileMetrics[2] - 1 && cx * tileMetrics[2] < width - (edgeMetrics[2] << 1)) {
                        GameMenu.actorPanel.drawMappedFrame(g, 0, x + width - tileMetrics[2] - edgeMetrics[2], y + row * tileMetrics[3] + marginMetrics[3], false);
                    }
                }
                if (row == (height - (marginMetrics[3] << 1)) / tileMetrics[3] - 1 && row * tileMetrics[3] < height) {
                    for (cx = 0; cx < (width - (edgeMetrics[2] << 1)) / tileMetrics[2]; ++cx) {
                        GameMenu.actorPanel.drawMappedFrame(g, 0, x + cx * tileMetrics[2] + edgeMetrics[2], y + height - marginMetrics[3] - tileMetrics[3], false);
                        if (cx == (width - (edgeMetrics[2] << 1)) / tileMetrics[2] - 1 && cx * tileMetrics[2] < width - (edgeMetrics[2] << 1)) {
                            GameMenu.actorPanel.drawMappedFrame(g, 0, x + width - tileMetrics[2] - edgeMetrics[2], y + height - marginMetrics[3] - tileMetrics[3], false);
                        }
                    }
                }
            }
            // 上下边界
            for (int u = 0; u < width / marginMetrics[2]; ++u) {
                // The top band uses frame 42 and the bottom band frame 44, both stepped by frame
                // 42's width; the extra right-aligned tile on the last pass covers a width that is
                // not a multiple, and a width below one tile draws no band.
                GameMenu.actorPanel.drawMappedFrame(g, 42, x + marginMetrics[2] * u, y, false);
                GameMenu.actorPanel.drawMappedFrame(g, 44, x + marginMetrics[2] * u, y + height - marginMetrics[3], false);
                if (u == width / marginMetrics[2] - 1 && u * marginMetrics[2] < width) {
                    GameMenu.actorPanel.drawMappedFrame(g, 42, x + width - marginMetrics[2], y, false);
                    GameMenu.actorPanel.drawMappedFrame(g, 44, x + width - marginMetrics[2], y + height - marginMetrics[3], false);
                }
            }
            // 左右边界
            for (int v = 0; v < height / edgeMetrics[3]; ++v) {
                // Both sides use frame 43; the right one is passed x + width with the flag set,
                // the same way as the right corners below.
                GameMenu.actorPanel.drawMappedFrame(g, 43, x, y + edgeMetrics[3] * v, false);
                GameMenu.actorPanel.drawMappedFrame(g, 43, x + width, y + edgeMetrics[3] * v, true);
                if (v == height / edgeMetrics[3] - 1 && height / edgeMetrics[3] < height) {
                    GameMenu.actorPanel.drawMappedFrame(g, 43, x, y + height - edgeMetrics[3], false);
                    GameMenu.actorPanel.drawMappedFrame(g, 43, x + width, y + height - edgeMetrics[3], true);
                }
            }
            // 角点通用绘制
            GameMenu.actorPanel.computeBounds(iconMetrics, 40);
            // 左上
            GameMenu.actorPanel.drawMappedFrame(g, 40, x, y, false);
            // 右上
            GameMenu.actorPanel.drawMappedFrame(g, 40, x + width, y, true);
            // 左下
            GameMenu.actorPanel.drawMappedFrame(g, 41, x, y + height - iconMetrics[3], false);
            // 右下
            GameMenu.actorPanel.drawMappedFrame(g, 41, x + width, y + height - iconMetrics[3], true);
        } else if (style == 5) {
            // Style 5 draws the outlines and corners without any fill, so whatever was drawn
            // inside beforehand stays visible; drawListBox relies on this to keep its rows.
            g.setColor(5251333);
            g.drawRect(x, y, width - 1, height - 1);
            g.drawRect(x + 2, y + 2, width - 5, height - 5);
            g.setColor(15384917);
            g.drawRect(x + 1, y + 1, width - 3, height - 3);
            GameMenu.actorPanel.computeBounds(iconMetrics, 30);
            GameMenu.actorPanel.drawMappedFrame(g, 32, x, y, false);
            GameMenu.actorPanel.drawMappedFrame(g, 33, x + width - iconMetrics[2], y, false);
            GameMenu.actorPanel.drawMappedFrame(g, 30, x, y + height - iconMetrics[3], false);
            GameMenu.actorPanel.drawMappedFrame(g, 31, x + width - iconMetrics[2], y + height - iconMetrics[3], false);
        }
    }
    /* 列表框 */
    public static void drawListBox(final Graphics g, final String[] labels, final int x, 
        final int y, final int width, final int rowHeight, final int rows, final int selected) {
        // Fills rows * rowHeight, then highlights the selected row at the same rowHeight - 1 step
        // the row borders use; selected is not range-checked, so an index past the rows paints
        // below the box.
        g.setColor(15384917);
        g.fillRect(x, y, width, rowHeight * rows);
        // 选中颜色
        g.setColor(16580532);
        // 选中行高亮
        g.fillRect(x, y + (rowHeight - 1) * selected, width, rowHeight);
        // 行格
        g.setColor(13409101);
        for (int i = 0; i < rows; ++i) {
            // Rows step by rowHeight - 1, so the borders of neighbouring rows share one pixel line.
            g.drawRect(x + 1, y + 1 + (rowHeight - 1) * i, width - 2, rowHeight);
        }
        // 外框
        g.setColor(0);
        g.drawRect(x, y, width, rowHeight * rows);

        // The style 5 box is drawn after the rows and the color 0 outline, so its outlines and
        // corners lie on top of them.
        drawBox(g, 15384917, x, y, width, rowHeight * rows, 5);

        // 数据, 在每行中居中
        g.setColor(7292440);
        for (int j = 0; j < rows; ++j) {
            // Labels past rows are not drawn, and rows past labels.length stay blank. Text is
            // centred vertically by (rowHeight - 1 - fontHeight) / 2 inside each row step.
            if (j < labels.length) {
                // Centring multiplies the string length by charWidth, which assumes every
                // character has that width. For example, width 80 and two 12-pixel characters
                // start the text at x + 28.
                g.drawString(labels[j], x + 1 + (width - 2 - labels[j].length() * charWidth) / 2, y + 1 + (rowHeight - 1) * j + (rowHeight - 1 - fontHeight) / 2, 0);
            }
        }
    }

    /**
     * Draws buttonLabels[0] and buttonLabels[1] side by side in a style 1 box centred in the 200
     * by 220 area, with the label at index selected in the highlight colour. Values above 1 are
     * treated as 0, and a negative value highlights neither.
     */
    public static void drawConfirmDialog(final Graphics g, final int selected) {
        int choice = selected;
        if (choice > 1) {
            choice = 0;
        }
        // The box is 2 * len * charWidth + 10 * spacing wide and is sized from the first label
        // only. For example, two-character labels with charWidth 12 and spacing 2 give a 68-pixel
        // box at originX + 66, with label 0 at originX + 72 and label 1 at originX + 104, both
        // inside it.
        drawBox(g, 16580532, originX + (200 - (buttonLabels[0].length() << 1) * charWidth - spacing * 10) / 2,
                originY + (220 - fontHeight - (spacing << 2)) / 2,
                (buttonLabels[0].length() << 1) * charWidth + spacing * 10, fontHeight + (spacing << 2),
                1);
        for (int i = 0; i < 2; ++i) {
            if (choice == i) {
                g.setColor(16711680);
            } else {
                g.setColor(5251333);
            }
            g.drawString(buttonLabels[i], originX + (200 - (buttonLabels[i].length() << 1) * charWidth - (spacing << 2)) / 2
                    + (buttonLabels[i].length() * charWidth + (spacing << 2)) * i, originY + (220 - fontHeight) / 2
                    , 0);
        }
    }
    
    /** 单位状态面板: 名称 + 两条数值条 */
    static void drawProgressPanel(final Graphics g, final Unit unit) {
        // The panel is 64 + labelHeight tall and 160 wide at originX + 20, centred vertically in
        // the 200 by 220 area and then raised 20 pixels. The frames, name and bars below are
        // placed from the unraised top, originY + (220 - panelHeight) / 2, so they sit 20 pixels
        // further down inside the box than their offsets show.
        final int panelHeight = 14 + labelHeight + 50;
        drawBox(g, 13343040, originX + 20, originY + (220 - panelHeight) / 2 - 20, 160, panelHeight, 1);
        // 装饰、单位名
        GameMenu.actorPanel.drawMappedFrame(g, 4, originX + 20 + (spacing << 2), originY + (220 - panelHeight) / 2 + 5, false);
        GameMenu.actorPanel.drawMappedFrame(g, 4, originX + 20 + 160 - (spacing << 2), originY + (220 - panelHeight) / 2 + 5, true);
        // The name is GameMenu.labels[unit.stats[7]], centred by its length times labelCharWidth.
        GameMenu.fonts[3].drawString(GameMenu.labels[unit.stats[7]], g, originX + (200 - GameMenu.labels[unit.stats[7]].length() * labelCharWidth) / 2,
                originY + (220 - panelHeight) / 2 + (spacing << 1), 0);
                
        // 第一条数值条
        drawProgressBar(g, 11274259, originX + 70, originY + (220 - panelHeight) / 2 + spacing * 3 + labelHeight, 60, 7, unit.stats[9] * 100 / unit.stats[10]);
        // 第二条数值条
        drawProgressBar(g, 761584, originX + 70, originY + (220 - panelHeight) / 2 + spacing * 3 + labelHeight + 7, 60, 7, unit.stats[13] * 100 / unit.stats[14]);
        
        // The bars above show stats[9] of stats[10] and stats[13] of stats[14] as integer
        // percentages, so stats[10] and stats[14] must not be 0, or the division throws
        // ArithmeticException; for example, 30 of 120 gives 25, a 15-pixel fill in the 60-pixel
        // bar. The value text is drawn over each bar at its top left in fonts[4].
        GameMenu.fonts[4].drawString(unit.stats[9] + "/" + unit.stats[10], g, originX + 70, originY + (220 - panelHeight) / 2 + spacing * 3 + labelHeight, 0);
        GameMenu.fonts[4].drawString(unit.stats[13] + "/" + unit.stats[14], g, originX + 70, originY + (220 - panelHeight) / 2 + spacing * 3 + labelHeight + 7, 0);
    }

    
    /** 进度条 */
    public static void drawProgressBar(final Graphics g, final int color, final int x, final int y, final int width, final int height, final int percent) {
        // The inside is filled in color 0 first, then the value part from x, so the fill also
        // covers the left edge; the outlines come last so they sit on top. percent is not clamped:
        // 25 with width 60 fills 15 pixels, while values over 100 run past the right edge.
        g.setColor(0);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
        g.setColor(color);
        g.fillRect(x, y, percent * width / 100, height);
        g.setColor(5251333);
        g.drawRect(x, y, width - 1, height - 1);
        g.drawRect(x + 2, y + 2, width - 5, height - 5);
        g.setColor(15384917);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }


    /**
     * Rounds up only for a positive remainder. Java's % keeps the sign of the value, so a negative
     * value still rounds toward zero: 7 and 3 give 3, while -7 and 3 give -2. A zero divisor
     * throws ArithmeticException.
     */
    public static int ceilDiv(final int value, final int divisor) {
        if (value % divisor > 0) {
            return value / divisor + 1;
        }
        return value / divisor;
    }


    /** 画格子 */
    public static void drawItemGrid(Graphics g, int[] items, final int count, int startX, int startY, final int width, final int height, final int rows, final int columns, final int rowOffset, final int cursorCell) {
        // rows 行, columns 列
        // 列间距
        final int columnGap = (width - columns * cellMetrics[2]) / (columns + 1);
        // 行间距
        final int rowGap = (height - rows * cellMetrics[3]) / (rows + 1);
        // The gaps split the space left after the cells evenly, both outer margins included. For
        // example, width 160, 4 columns and 24-pixel cells give a 12-pixel column gap, so column c
        // starts at startX + 12 * (c + 1) + 24 * c - 2. Cell j sits at column j % columns and row
        // j / columns, with a 2-pixel frame around the cell size from cellMetrics.
        for (int j = 0; j < rows * columns; ++j) {
            // 边框底色
            g.setColor(5251333);
            int itemX;
            int itemY;
            // 边框背景
            g.fillRect(itemX = startX + columnGap * (1 + j % columns) + cellMetrics[2] * (j % columns) - 2,
                       itemY = startY + rowGap * (1 + j / columns) + cellMetrics[3] * (j / columns) - 2,
                       cellMetrics[2] + 3, cellMetrics[3] + 3);
            
            // 边框颜色
            g.setColor(15384917);
            g.drawRect(itemX, itemY, cellMetrics[2] + 1, cellMetrics[3] + 1);
            
            // Items are read at j + rowOffset * columns, so rowOffset scrolls by whole rows. Cells
            // past the item count are drawn empty. itemData has 14 entries per item, and entry 11 is
            // used as the frame index.
            if (j + rowOffset * columns < count) {
                // 图标
                GameMenu.headPanel.drawMappedFrame(g, GameData.itemData[items[j + rowOffset * columns] * 14 + 11], itemX + 1, itemY + 1, false);
                // Over the icon, the count for that item id from Unit.itemCounts is drawn from
                // itemX + 10, halfway down the cell.
                GameMenu.fonts[4].drawString(Unit.itemCounts[items[j + rowOffset * columns]] + "", g, itemX + 10, itemY + cellMetrics[3] / 2, 0);
            }
        }
        // cursorCell counts visible cells from 0, not items, so it does not include rowOffset. The
        // cursor sits one pixel above and left of the cell frame, and its position is kept in
        // lastCursorX and lastCursorY. Nothing is drawn for a negative cursorCell or an empty
        // list.
        if (cursorCell >= 0 && count > 0) {
            // 指针在哪个格子
            cursor.setPosition(lastCursorX = startX + columnGap * (1 + cursorCell % columns) + cellMetrics[2] * (cursorCell % columns) - 3,
                    lastCursorY = startY + rowGap * (1 + cursorCell / columns) + cellMetrics[3] * (cursorCell / columns) - 3, false);
            cursor.draw(g);
        }
    }


    //  选中格子
    public static int findGridCell(final int x, final int y, final int width, final int height, final int rows, final int columns) {
        // Uses the same gap formulas as drawItemGrid, so both calls need the same width, height,
        // rows and columns to agree. Cells are tested only while Display.pressed is false. Each
        // hit rectangle goes into the shared hitRect as left, top, right, bottom and spans the
        // cell size from the frame's top left. The result is the first matching visible cell, from
        // 0 to rows * columns - 1, or -1; a caller wanting an item must add rowOffset * columns as
        // drawItemGrid does.
        final int columnGap = (width - columns * cellMetrics[2]) / (columns + 1);
        final int rowGap = (height - rows * cellMetrics[3]) / (rows + 1);
        if (!Display.pressed) {
            for (int cell = 0; cell < rows * columns; ++cell) {
                fillMetrics(hitRect, x + columnGap * (1 + cell % columns) + cellMetrics[2] * (cell % columns) - 2, y + rowGap * (1 + cell / columns) + cellMetrics[3] * (cell / columns) - 2, x + columnGap * (1 + cell % columns) + cellMetrics[2] * (cell % columns) - 2 + cellMetrics[2], y + rowGap * (1 + cell / columns) + cellMetrics[3] * (cell / columns) - 2 + cellMetrics[3]);
                if (Display.isTapped(hitRect)) {
                    return cell;
                }
            }
        }
        return -1;
    }

    /**
     * Only the first four slots are written, so rect needs a length of at least 4.
     */
    public static void fillMetrics(final int[] rect, final int left, final int top, final int right, final int bottom) {
        rect[0] = left;
        rect[1] = top;
        rect[2] = right;
        rect[3] = bottom;
    }

    public static void nop() {
    }
    
    /** 部分方框 */
    public static void drawSlotFrame(final Graphics g, final int x, final int y, final int width, final int height) {
        // Refills the shared borderMetrics from frame 53, replacing what the constructor stored
        // there, and uses its width as the corner width; iconMetrics from frame 55 sizes both the
        // top tiles, frame 58, and the bottom tiles, frame 55.
        GameMenu.actorPanel.computeBounds(borderMetrics, 53);
        final int cornerWidth = borderMetrics[2];
        
        GameMenu.actorPanel.computeBounds(iconMetrics, 55);
        // The <= bound draws one tile past the whole count, and the right-aligned tile after the
        // loop closes the remaining gap. cornerWidth is taken from frame 53.
        for (int i = 0; i <= (width - cornerWidth - cornerWidth) / iconMetrics[2]; ++i) {
            // 框体
            GameMenu.actorPanel.drawMappedFrame(g, 58, x + cornerWidth + iconMetrics[2] * i, y, false);
            GameMenu.actorPanel.drawMappedFrame(g, 55, x + cornerWidth + iconMetrics[2] * i, y + height - iconMetrics[3], false);
        }
        // With width 100, corner 10 and tile 16, the loop places tiles at x + 10 through x + 90,
        // and this pair adds one at x + 74; the corners drawn afterwards cover the tile ends.
        GameMenu.actorPanel.drawMappedFrame(g, 58, x + width - cornerWidth - iconMetrics[2], y, false);
        GameMenu.actorPanel.drawMappedFrame(g, 55, x + width - cornerWidth - iconMetrics[2], y + height - iconMetrics[3], false);
        
        // 上框
        GameMenu.actorPanel.drawMappedFrame(g, 53, x, y, false);
        GameMenu.actorPanel.drawMappedFrame(g, 53, x + width, y, true);
        // 下框
        GameMenu.actorPanel.drawMappedFrame(g, 54, x, y + height - borderMetrics[3], false);
        GameMenu.actorPanel.drawMappedFrame(g, 54, x + width, y + height - borderMetrics[3], true);
        // 两个按钮
        GameMenu.actorPanel.drawMappedFrame(g, 8, x + 25, y + height - 20, false);
        // Like frame 8 above, frame 7 is placed at a fixed offset, 40 pixels in from the right and
        // 20 up from the bottom, whatever the frame sizes.
        GameMenu.actorPanel.drawMappedFrame(g, 7, x + width - 40, y + height - 20, false);
    }

    /**
     * 绘制按钮
     */
    public static void drawButton(final Graphics g, final String text, int x, final int y, int width, final int height, final int style) {
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so text at x + width / 2 is centred on the
        // button, and (height - fontHeight) / 2 places it vertically. drawRect(x, y, width,
        // height) covers width + 1 by height + 1 pixels, so most outlines here reach one pixel
        // past the fill at the right and bottom.
        if (style == 0) {
            // 空背景
            g.setColor(13343040);
            g.fillRect(x, y, width, height);
            // 边框
            g.setColor(5251333);
            g.drawRect(x, y, width, height);
            g.drawString(text, x + width / 2, y + (height - fontHeight) / 2, 17);
        } else if (style == 1) {
            g.setColor(7292440);
            g.fillRect(x, y, width, height);
            g.setColor(5251333);
            g.drawRect(x, y, width, height);
            // Styles 1, 3 and 9 draw with GameMenu.fonts[3] one pixel below the top instead of
            // centring by fontHeight, and they set no text colour.
            GameMenu.fonts[3].drawString(text, g, x + width / 2, y + 1, 17);
        } else if (style == 2) {
            g.setColor(3011823);
            g.fillRect(x, y, width, height);
            g.setColor(31639);
            g.drawRect(x, y, width, height);
            g.setColor(5251333);
            g.drawString(text, x + width / 2, y + (height - fontHeight) / 2, 17);
        } else if (style == 3) {
            g.setColor(13343040);
            g.fillRect(x, y, width, height);
            g.setColor(5251333);
            g.drawRect(x, y, width, height);
            GameMenu.fonts[3].drawString(text, g, x + width / 2, y + 1, 17);
        } else if (style == 4) {
            g.setColor(7292440);
            g.fillRect(x, y, width, height);
            g.setColor(5251333);
            g.drawRect(x, y, width, height);
            g.setColor(16580532);
            g.drawString(text, x + width / 2, y + (height - fontHeight) / 2, 17);
        } else if (style == 5) {
            g.setColor(357577);
            g.fillRect(x, y, width, height);
            g.setColor(5251333);
            g.drawRect(x, y, width, height);
            g.setColor(16777215);
            // Styles 5 and 6 add a second outline one pixel inside before the text is drawn.
            g.drawRect(x + 1, y + 1, width - 2, height - 2);
            g.setColor(5251333);
            g.drawString(text, x + width / 2, y + (height - fontHeight) / 2, 17);
        } else if (style == 6) {
            g.setColor(52479);
            g.fillRect(x, y, width, height);
            g.setColor(5251333);
            g.drawRect(x, y, width, height);
            g.setColor(16777215);
            g.drawRect(x + 1, y + 1, width - 2, height - 2);
            g.setColor(5251333);
            g.drawString(text, x + width / 2, y + (height - fontHeight) / 2, 17);
        } else if (style == 7) {
            // 设置背景及绘制区域
            g.setColor(1865398);
            g.fillRect(x, y, width, height);
            
            // Style 7 tiles the top with frame 63 and the bottom with frame 64, both stepped by
            // frame 64's width, and adds a right-aligned tile on the last pass. For example, width
            // 70 and a 16-pixel tile give 4 tiles up to x + 64 and one more at x + 54. A width
            // below one tile draws no edge.
            GameMenu.actorPanel.computeBounds(marginMetrics, 64);
            // 绘制顶边和底边
            for (int i = 0; i < width / marginMetrics[2]; ++i) {
                GameMenu.actorPanel.drawMappedFrame(g, 63, x + marginMetrics[2] * i, y, false);
                GameMenu.actorPanel.drawMappedFrame(g, 64, x + marginMetrics[2] * i, y + height - marginMetrics[3], false);
                if (i == width / marginMetrics[2] - 1 && i * marginMetrics[2] < width) {
                    GameMenu.actorPanel.drawMappedFrame(g, 63, x + width - marginMetrics[2], y, false);
                    GameMenu.actorPanel.drawMappedFrame(g, 64, x + width - marginMetrics[2], y + height - marginMetrics[3], false);
                }
            }
            // 绘制左边和右边
            GameMenu.actorPanel.computeBounds(edgeMetrics, 66);
            // The sides use frame 65 on the left and frame 66 flush with the right edge, stepped
            // by frame 66's height, with the same extra bottom-aligned tile.
            for (int i = 0; i < height / edgeMetrics[3]; ++i) {
                GameMenu.actorPanel.drawMappedFrame(g, 65, x, y + edgeMetrics[3] * i, false);
                GameMenu.actorPanel.drawMappedFrame(g, 66, x + width - edgeMetrics[2], y + edgeMetrics[3] * i, false);
                if (i == height / edgeMetrics[3] - 1 && height / edgeMetrics[3] < height) {
                    GameMenu.actorPanel.drawMappedFrame(g, 65, x, y + height - edgeMetrics[3], false);
                    GameMenu.actorPanel.drawMappedFrame(g, 66, x + width - edgeMetrics[2], y + height - edgeMetrics[3], false);
                }
            }
            
            // 左上
            // 右上
            // 左下
            // 右下 - 角点
            GameMenu.actorPanel.computeBounds(iconMetrics, 62);
            // All four corners, frames 59 to 62, are placed with the size of frame 62.
            GameMenu.actorPanel.drawMappedFrame(g, 59, x, y, false);
            GameMenu.actorPanel.drawMappedFrame(g, 61, x + width - iconMetrics[2], y, false);
            GameMenu.actorPanel.drawMappedFrame(g, 60, x, y + height - iconMetrics[3], false);
            GameMenu.actorPanel.drawMappedFrame(g, 62, x + width - iconMetrics[2], y + height - iconMetrics[3], false);
            g.setColor(16777215);
            g.drawString(text, x + width / 2, y + (height - fontHeight) / 2, 17);
        
        } else if (style == 8) {
            // 左移 7, 加宽 14
            x = x - 7;
            // Only the local copies change, so the caller's values are untouched; x 50 and width
            // 60 become x 43 and width 74, and the text stays centred on the same point, x + 80.
            width = width + 14;

            // bg绘制
            g.setColor(4963114);
            g.fillRect(x, y, width, height);
            // Style 8 repeats the style 7 layout over its own fill, with frames 49 and 50 for top
            // and bottom sized by frame 50, frames 56 and 57 for the sides sized by frame 56, and
            // frames 45 to 48 for the corners sized by frame 46.
            GameMenu.actorPanel.computeBounds(marginMetrics, 50);
            for (int i = 0; i < width / marginMetrics[2]; ++i) {
                // 上边框
                GameMenu.actorPanel.drawMappedFrame(g, 49, x + marginMetrics[2] * i, y, false);
                // 下边框
                GameMenu.actorPanel.drawMappedFrame(g, 50, x + marginMetrics[2] * i, y + height - marginMetrics[3], false);
                if (i == width / marginMetrics[2] - 1 && i * marginMetrics[2] < width) {
                    GameMenu.actorPanel.drawMappedFrame(g, 49, x + width - marginMetrics[2], y, false);
                    GameMenu.actorPanel.drawMappedFrame(g, 50, x + width - marginMetrics[2], y + height - marginMetrics[3], false);
                }
            }
                            
            GameMenu.actorPanel.computeBounds(edgeMetrics, 56);
            for (int i = 0; i < height / edgeMetrics[3]; ++i) {
                GameMenu.actorPanel.drawMappedFrame(g, 56, x, y + edgeMetrics[3] * i, false);
                GameMenu.actorPanel.drawMappedFrame(g, 57, x + width - edgeMetrics[2], y + edgeMetrics[3] * i, false);
                if (i == height / edgeMetrics[3] - 1 && height / edgeMetrics[3] < height) {
                    GameMenu.actorPanel.drawMappedFrame(g, 56, x, y + height - edgeMetrics[3], false);
                    GameMenu.actorPanel.drawMappedFrame(g, 57, x + width - edgeMetrics[2], y + height - edgeMetrics[3], false);
                }
            }
            GameMenu.actorPanel.computeBounds(iconMetrics, 46);
            // 左上
            GameMenu.actorPanel.drawMappedFrame(g, 45, x, y, false);
            // 右上
            GameMenu.actorPanel.drawMappedFrame(g, 48, x + width - iconMetrics[2], y, false);
            // 左下
            GameMenu.actorPanel.drawMappedFrame(g, 46, x, y + height - iconMetrics[3], false);
            // 右下
            GameMenu.actorPanel.drawMappedFrame(g, 47, x + width - iconMetrics[2], y + height - iconMetrics[3], false);
            g.setColor(16777215);
            g.drawString(text, x + width / 2, y + (height - fontHeight) / 2, 17);
        } else if (style == 9) {
            g.setColor(13480837);
            g.fillRect(x, y, width, height);
            g.setColor(5251333);
            g.drawRect(x, y, width, height);
            GameMenu.fonts[3].drawString(text, g, x + width / 2, y + 1, 17);
        } else {
            // Any other style draws only an outline in the current colour and centres the text by
            // its length times charWidth, using anchor 0, which MIDP treats as TOP | LEFT.
            g.drawRect(x, y, width, height);
            
            g.drawString(text, x + (width - text.length() * charWidth) / 2, y + (height - fontHeight) / 2, 0);
        }
    }
    
    /**
     * 小按钮
     */
    public static void drawSmallButton(final Graphics g, final int x, final int y, final int icon) {
        // The button is a fixed 50 pixels wide and as tall as frame 67. Frame 67 is tiled across,
        // and the last pass adds one right-aligned copy at x + 50 - w to cover the remainder; a
        // 16-pixel frame gives copies at x, x + 16, x + 32 and x + 34.
        GameMenu.actorPanel.computeBounds(iconMetrics, 67);
        final int height = iconMetrics[3];
        for (int i = 0; i < 50 / iconMetrics[2]; ++i) {
            // 框体
            GameMenu.actorPanel.drawMappedFrame(g, 67, x + i * iconMetrics[2], y, false);
            if (i == 50 / iconMetrics[2] - 1) {
                GameMenu.actorPanel.drawMappedFrame(g, 67, x + 50 - iconMetrics[2], y, false);
            }
        }
        // 边框
        g.setColor(5251333);
        // The three outlines and the corner frames match drawBox style 1 at width 50, drawn over
        // the tiles without a fill.
        g.drawRect(x, y, 49, height - 1);
        g.drawRect(x + 2, y + 2, 45, height - 5);
        g.setColor(15384917);
        g.drawRect(x + 1, y + 1, 47, height - 3);
        GameMenu.actorPanel.computeBounds(iconMetrics, 30);
        GameMenu.actorPanel.drawMappedFrame(g, 32, x, y, false);
        GameMenu.actorPanel.drawMappedFrame(g, 33, x + 50 - iconMetrics[2], y, false);
        GameMenu.actorPanel.drawMappedFrame(g, 30, x, y + height - iconMetrics[3], false);
        GameMenu.actorPanel.drawMappedFrame(g, 31, x + 50 - iconMetrics[2], y + height - iconMetrics[3], false);
        // icon must be from 0 to 3. The sprites are only created by the constructor, so one instance
        // must be built before this is called.
        sprites[icon].setPosition(x + 25, y + height - 6, false);
        // The sprite is placed at x + 25, half of the 50-pixel width, and 6 pixels above the
        // bottom.
        sprites[icon].drawAt(g, 0, 0);
    }
}
