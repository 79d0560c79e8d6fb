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
        labelCharWidth = GameMenu.fonts[3].getCharWidth('\u653b');
        labelHeight = GameMenu.fonts[3].getCharHeight('\u653b');
        // These run once at class load, so Display.font and GameMenu.fonts must already be set up
        // before this class is first used.
        charWidth = Display.font.charWidth('\u6e38');
        fontHeight = Display.font.getHeight();
        // Centres a 200 by 220 layout area. For example, a 240 by 320 screen gives an origin of
        // 20, 50. All layout in this class is relative to this origin.
        originX = (Display.screenWidth - 200) / 2;
        originY = (Display.screenHeight - 220) / 2;
        marginMetrics = new int[6];
        edgeMetrics = new int[6];
        tileMetrics = new int[6];
    }

    /**
     * The sprites are static and only created when they are still null, so every instance shares
     * them. The cursor is recreated each time an instance is built.
     */
    public GuiRenderer() {
        // 头部
        GameMenu.headPanel.computeBounds(cellMetrics, 0);
        GameMenu.actorPanel.computeBounds(panelMetrics, 27);
        GameMenu.actorPanel.computeBounds(borderMetrics, 0);
        // 图标精灵初始化
        if (sprites[0] == null) {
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
        cursor.setOffset(0, 0);
    }

    // ========== 调试打印 ==========

    /** 调试打印 */
    public static void log(String msg) {
        // Output is printed only while debugEnabled is true.
        if (debugEnabled) {
            System.out.println(msg);
        }
    }

    /**
     * Style n6 is 0 or 1, and any other value draws nothing. Negative position n4 and maximum n5
     * are clamped to 0.
     */
    public static void drawVerticalScrollbar(final Graphics g, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        if (n6 == 0) {
            g.setColor(5251333);
            g.drawRect(n, n2, 5, n3 - 1);
            g.drawRect(n + 2, n2 + 2, 1, n3 - 5);
            g.setColor(15384917);
            g.drawRect(n + 1, n2 + 1, 3, n3 - 3);
            int n9 = n5;
            int n10 = n4;
            if (n9 < 0) {
                n9 = 0;
            }
            if (n10 < 0) {
                n10 = 0;
            }
            if (n9 != 0) {
                // The thumb moves n3 / (n9 + 1) per step, for example 60 / 5 = 12. The last
                // position is pinned to the bottom so rounding leaves no gap. When the maximum is
                // 0, no thumb is drawn.
                final int n11 = n3 / (n9 + 1);
                if (n10 == n9) {
                    GameMenu.actorPanel.drawMappedFrame(g, 29, n + 1, n2 + n3 - 6 - 2, false);
                } else {
                    GameMenu.actorPanel.drawMappedFrame(g, 29, n + 1, n2 + 3 + n11 * n10, false);
                }
            }
        } else if (n6 == 1) {
            g.setColor(3615505);
            g.fillRect(n, n2, 7, n3 - 1);
            g.setColor(0);
            g.drawRect(n, n2, 7, n3 - 1);
            int i = n4;
            int j = n5;
            if (i < 0) {
                i = 0;
            }
            if (j < 0) {
                j = 0;
            }
            GameMenu.actorPanel.drawMappedFrame(g, 27, n, n2, false);
            GameMenu.actorPanel.drawMappedFrame(g, 28, n, n2 + n3 - 7, false);
            if (j != 0) {
                final int i2 = n3 / (j + 1);
                if (i == j) {
                    GameMenu.actorPanel.drawMappedFrame(g, 39, n + 1, n2 + n3 - 6 - 7, false);
                } else {
                    GameMenu.actorPanel.drawMappedFrame(g, 39, n + 1, n2 + 6 + i2 * i, false);
                }
            }
        }
    }

    /** 简易滚动条 */
    public static void drawHorizontalScrollbar(final Graphics g, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        int i = n6;
        int j = n7;
        if (i < 0) {
            i = 0;
        }
        if (j < 0) {
            j = 0;
        }
        final int i2 = (n5 - 2) / (j + 1);
        g.setColor(5251333);
        g.fillRect(n3, n4, 6, n5);
        if (j != 0) {
            g.setColor(13343040);
            if (i == j) {
                g.fillRect(n3 + 1, n4 + n5 - i2 - 1, 4, i2);
            } else {
                g.fillRect(n3 + 1, n4 + 1 + i2 * i, 4, i2);
            }
        }
    }

    /**
     * Splits a 6-pixel-wide strip of height n3 at (n, n2) into n5 + 1 equal segments and returns
     * the index of the segment under the pointer. For example, n3 = 60 and n5 = 3 give segments 15
     * high. Outside the strip, or exactly on a segment edge, it returns n4 clamped to 0 or more.
     */
    public static int hitTestSegment(final int n, final int n2, final int n3, final int n4, final int n5) {
        int n10 = n5;
        if (n10 < 0) {
            n10 = 0;
        }
        int n11 = n4;
        if (n11 < 0) {
            n11 = 0;
        }
        // All comparisons are strict, so a pointer on any border pixel does not count as a hit.
        if (Display.pointerX > n && Display.pointerX < n + 6 && Display.pointerY > n2 && Display.pointerY < n2 + n3) {
            for (int k = 0; k <= n10; ++k) {
                if (Display.pointerY > n2 + k * n3 / (n10 + 1) && Display.pointerY < n2 + n3 / (n10 + 1) * (k + 1)) {
                    return k;
                }
            }
            return n11;
        }
        return n11;
    }

    /* 游戏画框 */
    public static void drawBox(final Graphics g, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        if (n6 == 0) {
            g.setColor(n);
            g.fillRect(n2, n3, n4, n5);
            g.setColor(0);
            g.drawRect(n2, n3, n4 - 1, n5 - 1);
            g.setColor(16753152);
            g.drawRect(n2 + 1, n3 + 1, n4 - 3, n5 - 3);
        } else if (n6 == 1) {
            g.setColor(n);
            g.fillRect(n2, n3, n4, n5);
            g.setColor(5251333);
            g.drawRect(n2, n3, n4 - 1, n5 - 1);
            g.drawRect(n2 + 2, n3 + 2, n4 - 5, n5 - 5);
            g.setColor(15384917);
            g.drawRect(n2 + 1, n3 + 1, n4 - 3, n5 - 3);
            // 左上->右上->左下->右下
            GameMenu.actorPanel.computeBounds(iconMetrics, 30);
            // 角点
            GameMenu.actorPanel.drawMappedFrame(g, 32, n2, n3, false);
            GameMenu.actorPanel.drawMappedFrame(g, 33, n2 + n4 - iconMetrics[2], n3, false);
            GameMenu.actorPanel.drawMappedFrame(g, 30, n2, n3 + n5 - iconMetrics[3], false);
            GameMenu.actorPanel.drawMappedFrame(g, 31, n2 + n4 - iconMetrics[2], n3 + n5 - iconMetrics[3], false);
        } else if (n6 == 2) {
            g.setColor(n);
            g.fillRect(n2, n3, n4, n5);
            g.setColor(5251333);
            g.drawRect(n2, n3, n4 - 1, n5 - 1);
            g.drawRect(n2 + 2, n3 + 2, n4 - 5, n5 - 5);
            g.setColor(15384917);
            g.drawRect(n2 + 1, n3 + 1, n4 - 3, n5 - 3);
            // 左上->右上->左下->右下
            GameMenu.actorPanel.computeBounds(iconMetrics, 30);
            // 角点
            GameMenu.actorPanel.drawMappedFrame(g, 32, n2, n3, false);
            GameMenu.actorPanel.drawMappedFrame(g, 33, n2 + n4 - iconMetrics[2], n3, false);
            GameMenu.actorPanel.drawMappedFrame(g, 30, n2, n3 + n5 - iconMetrics[3], false);
            GameMenu.actorPanel.drawMappedFrame(g, 31, n2 + n4 - iconMetrics[2], n3 + n5 - iconMetrics[3], false);
            // 右上
            GameMenu.actorPanel.computeBounds(iconMetrics, 9);
            GameMenu.actorPanel.drawMappedFrame(g, 9, n2 + n4 - iconMetrics[2] - 3, n3 + 3, false);
            GameMenu.actorPanel.computeBounds(iconMetrics, 37);
            // 上下边界
            final int n11 = (n4 - 4 * iconMetrics[2] - 10) / iconMetrics[2];
            for (int s = 0; s < n11; ++s) {
                GameMenu.actorPanel.drawMappedFrame(g, 37, n2 + 5 + iconMetrics[2] * (s + 2), n3 + 5, false);
                GameMenu.actorPanel.drawMappedFrame(g, 37, n2 + 5 + iconMetrics[2] * (s + 2), n3 + n5 - iconMetrics[3] - 5, false);
            }
        } else if (n6 == 3) {
            g.setColor(n);
            g.fillRect(n2, n3, n4, n5);
            g.setColor(5251333);
            g.drawRect(n2, n3, n4 - 1, n5 - 1);
            g.drawRect(n2 + 2, n3 + 2, n4 - 5, n5 - 5);
            g.setColor(15384917);
            g.drawRect(n2 + 1, n3 + 1, n4 - 3, n5 - 3);
            // 左上->右上->左下->右下
            GameMenu.actorPanel.computeBounds(iconMetrics, 30);
            GameMenu.actorPanel.drawMappedFrame(g, 32, n2, n3, false);
            GameMenu.actorPanel.drawMappedFrame(g, 33, n2 + n4 - iconMetrics[2], n3, false);
            GameMenu.actorPanel.drawMappedFrame(g, 30, n2, n3 + n5 - iconMetrics[3], false);
            GameMenu.actorPanel.drawMappedFrame(g, 31, n2 + n4 - iconMetrics[2], n3 + n5 - iconMetrics[3], false);
            // 左上 - 右上
            GameMenu.actorPanel.computeBounds(iconMetrics, 9);
            GameMenu.actorPanel.drawMappedFrame(g, 9, n2 + n4 - iconMetrics[2] - 3, n3 + 3, false);
            GameMenu.actorPanel.drawMappedFrame(g, 9, n2 + iconMetrics[2] + 3, n3 + 3, true);
            GameMenu.actorPanel.computeBounds(iconMetrics, 37);
            // 边界绘制 - 上下
            final int n12 = (n4 - 4 * iconMetrics[2] - 10) / iconMetrics[2];
            for (int t = 0; t < n12; ++t) {
                GameMenu.actorPanel.drawMappedFrame(g, 37, n2 + 5 + iconMetrics[2] * (t + 2), n3 + 5, false);
                GameMenu.actorPanel.drawMappedFrame(g, 37, n2 + 5 + iconMetrics[2] * (t + 2), n3 + n5 - iconMetrics[3] - 5, false);
            }
        } else if (n6 == 4) {
            // 游戏窗口背景
            GameMenu.actorPanel.computeBounds(tileMetrics, 0);
            // 边的长度和宽,作为单元拼接
            GameMenu.actorPanel.computeBounds(marginMetrics, 42);
            GameMenu.actorPanel.computeBounds(edgeMetrics, 43);
            int cx;
            int row;
            // The interior, minus the margins, is covered with whole tiles. On the last column and
            // the last row an extra tile is aligned to the inner right or bottom edge so the
            // remainder is covered. For example, a 50-pixel span with 16-pixel tiles gets tiles at
            // 0, 16, 32 and then 34. A tile size of 0 would throw ArithmeticException.
            for (row = 0; row < (n5 - (marginMetrics[3] << 1)) / tileMetrics[3]; ++row) {
                for (cx = 0; cx < (n4 - (edgeMetrics[2] << 1)) / tileMetrics[2]; ++cx) {
                    GameMenu.actorPanel.drawMappedFrame(g, 0, n2 + cx * tileMetrics[2] + edgeMetrics[2], n3 + row * tileMetrics[3] + marginMetrics[3], false);
                    if (cx == (n4 - (edgeMetrics[2] << 1)) / tileMetrics[2] - 1 && cx * tileMetrics[2] < n4 - (edgeMetrics[2] << 1)) {
                        GameMenu.actorPanel.drawMappedFrame(g, 0, n2 + n4 - tileMetrics[2] - edgeMetrics[2], n3 + row * tileMetrics[3] + marginMetrics[3], false);
                    }
                }
                if (row == (n5 - (marginMetrics[3] << 1)) / tileMetrics[3] - 1 && row * tileMetrics[3] < n5) {
                    for (cx = 0; cx < (n4 - (edgeMetrics[2] << 1)) / tileMetrics[2]; ++cx) {
                        GameMenu.actorPanel.drawMappedFrame(g, 0, n2 + cx * tileMetrics[2] + edgeMetrics[2], n3 + n5 - marginMetrics[3] - tileMetrics[3], false);
                        if (cx == (n4 - (edgeMetrics[2] << 1)) / tileMetrics[2] - 1 && cx * tileMetrics[2] < n4 - (edgeMetrics[2] << 1)) {
                            GameMenu.actorPanel.drawMappedFrame(g, 0, n2 + n4 - tileMetrics[2] - edgeMetrics[2], n3 + n5 - marginMetrics[3] - tileMetrics[3], false);
                        }
                    }
                }
            }
            // 上下边界
            for (int u = 0; u < n4 / marginMetrics[2]; ++u) {
                GameMenu.actorPanel.drawMappedFrame(g, 42, n2 + marginMetrics[2] * u, n3, false);
                GameMenu.actorPanel.drawMappedFrame(g, 44, n2 + marginMetrics[2] * u, n3 + n5 - marginMetrics[3], false);
                if (u == n4 / marginMetrics[2] - 1 && u * marginMetrics[2] < n4) {
                    GameMenu.actorPanel.drawMappedFrame(g, 42, n2 + n4 - marginMetrics[2], n3, false);
                    GameMenu.actorPanel.drawMappedFrame(g, 44, n2 + n4 - marginMetrics[2], n3 + n5 - marginMetrics[3], false);
                }
            }
            // 左右边界
            for (int v = 0; v < n5 / edgeMetrics[3]; ++v) {
                GameMenu.actorPanel.drawMappedFrame(g, 43, n2, n3 + edgeMetrics[3] * v, false);
                GameMenu.actorPanel.drawMappedFrame(g, 43, n2 + n4, n3 + edgeMetrics[3] * v, true);
                if (v == n5 / edgeMetrics[3] - 1 && n5 / edgeMetrics[3] < n5) {
                    GameMenu.actorPanel.drawMappedFrame(g, 43, n2, n3 + n5 - edgeMetrics[3], false);
                    GameMenu.actorPanel.drawMappedFrame(g, 43, n2 + n4, n3 + n5 - edgeMetrics[3], true);
                }
            }
            // 角点通用绘制
            GameMenu.actorPanel.computeBounds(iconMetrics, 40);
            // 左上
            GameMenu.actorPanel.drawMappedFrame(g, 40, n2, n3, false);
            // 右上
            GameMenu.actorPanel.drawMappedFrame(g, 40, n2 + n4, n3, true);
            // 左下
            GameMenu.actorPanel.drawMappedFrame(g, 41, n2, n3 + n5 - iconMetrics[3], false);
            // 右下
            GameMenu.actorPanel.drawMappedFrame(g, 41, n2 + n4, n3 + n5 - iconMetrics[3], true);
        } else if (n6 == 5) {
            g.setColor(5251333);
            g.drawRect(n2, n3, n4 - 1, n5 - 1);
            g.drawRect(n2 + 2, n3 + 2, n4 - 5, n5 - 5);
            g.setColor(15384917);
            g.drawRect(n2 + 1, n3 + 1, n4 - 3, n5 - 3);
            GameMenu.actorPanel.computeBounds(iconMetrics, 30);
            GameMenu.actorPanel.drawMappedFrame(g, 32, n2, n3, false);
            GameMenu.actorPanel.drawMappedFrame(g, 33, n2 + n4 - iconMetrics[2], n3, false);
            GameMenu.actorPanel.drawMappedFrame(g, 30, n2, n3 + n5 - iconMetrics[3], false);
            GameMenu.actorPanel.drawMappedFrame(g, 31, n2 + n4 - iconMetrics[2], n3 + n5 - iconMetrics[3], false);
        }
    }
    /* 列表框 */
    public static void drawListBox(final Graphics g, final String[] array, final int n, 
        final int n2, final int n3, final int n4, final int n5, final int n6) {
        g.setColor(15384917);
        g.fillRect(n, n2, n3, n4 * n5);
        // 选中颜色
        g.setColor(16580532);
        // 选中行高亮
        g.fillRect(n, n2 + (n4 - 1) * n6, n3, n4);
        // 行格
        g.setColor(13409101);
        for (int i = 0; i < n5; ++i) {
            // Rows step by n4 - 1, so the borders of neighbouring rows share one pixel line.
            g.drawRect(n + 1, n2 + 1 + (n4 - 1) * i, n3 - 2, n4);
        }
        // 外框
        g.setColor(0);
        g.drawRect(n, n2, n3, n4 * n5);

        drawBox(g, 15384917, n, n2, n3, n4 * n5, 5);

        // 数据, 在每行中居中
        g.setColor(7292440);
        for (int j = 0; j < n5; ++j) {
            if (j < array.length) {
                // Centring multiplies the string length by charWidth, which assumes every
                // character has that width. For example, width 80 and two 12-pixel characters
                // start the text at n + 28.
                g.drawString(array[j], n + 1 + (n3 - 2 - array[j].length() * charWidth) / 2, n2 + 1 + (n4 - 1) * j + (n4 - 1 - fontHeight) / 2, 0);
            }
        }
    }

    /**
     * Any selection above 1 falls back to 0. A negative value passes through and highlights
     * neither label.
     */
    public static void drawConfirmDialog(final Graphics g, final int n) {
        int n2 = n;
        if (n2 > 1) {
            n2 = 0;
        }
        // The box is 2 * length * charWidth + 10 * spacing wide and is centred in the 200-pixel
        // area. With 2-character labels, charWidth 12 and spacing 2, that is 68 wide at originX +
        // 66, with the labels at originX + 72 and originX + 104.
        drawBox(g, 16580532, originX + (200 - (buttonLabels[0].length() << 1) * charWidth - spacing * 10) / 2,
                originY + (220 - fontHeight - (spacing << 2)) / 2,
                (buttonLabels[0].length() << 1) * charWidth + spacing * 10, fontHeight + (spacing << 2),
                1);
        for (int i = 0; i < 2; ++i) {
            if (n2 == i) {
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
        // The panel height is 14 + labelHeight + 50, centred vertically and then raised by 20. The
        // two bars are 7 apart, the same as their height, so they touch. The value text is drawn
        // over each bar at the same spot.
        final int n = 14;
        final int n2 = n + labelHeight + 50;
        drawBox(g, 13343040, originX + 20, originY + (220 - n2) / 2 - 20, 160, n2, 1);
        // 装饰、单位名
        GameMenu.actorPanel.drawMappedFrame(g, 4, originX + 20 + (spacing << 2), originY + (220 - n2) / 2 + 5, false);
        GameMenu.actorPanel.drawMappedFrame(g, 4, originX + 20 + 160 - (spacing << 2), originY + (220 - n2) / 2 + 5, true);
        GameMenu.fonts[3].drawString(GameMenu.labels[unit.stats[7]], g, originX + (200 - GameMenu.labels[unit.stats[7]].length() * labelCharWidth) / 2,
                originY + (220 - n2) / 2 + (spacing << 1), 0);
                
        // 第一条数值条
        drawProgressBar(g, 11274259, originX + 70, originY + (220 - n2) / 2 + spacing * 3 + labelHeight, 60, 7, unit.stats[9] * 100 / unit.stats[10]);
        // 第二条数值条
        drawProgressBar(g, 761584, originX + 70, originY + (220 - n2) / 2 + spacing * 3 + labelHeight + 7, 60, 7, unit.stats[13] * 100 / unit.stats[14]);
        
        GameMenu.fonts[4].drawString(unit.stats[9] + "/" + unit.stats[10], g, originX + 70, originY + (220 - n2) / 2 + spacing * 3 + labelHeight, 0);
        GameMenu.fonts[4].drawString(unit.stats[13] + "/" + unit.stats[14], g, originX + 70, originY + (220 - n2) / 2 + spacing * 3 + labelHeight + 7, 0);
    }

    
    /** 进度条 */
    public static void drawProgressBar(final Graphics g, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        g.setColor(0);
        g.fillRect(n2 + 1, n3 + 1, n4 - 2, n5 - 2);
        g.setColor(n);
        g.fillRect(n2, n3, n6 * n4 / 100, n5);
        g.setColor(5251333);
        g.drawRect(n2, n3, n4 - 1, n5 - 1);
        g.drawRect(n2 + 2, n3 + 2, n4 - 5, n5 - 5);
        g.setColor(15384917);
        g.drawRect(n2 + 1, n3 + 1, n4 - 3, n5 - 3);
    }


    /**
     * Rounds up only for a positive remainder. Java's % keeps the sign of n, so a negative n still
     * rounds toward zero: 7 and 3 give 3, while -7 and 3 give -2. A zero divisor throws
     * ArithmeticException.
     */
    public static int ceilDiv(final int n, final int n2) {
        if (n % n2 > 0) {
            return n / n2 + 1;
        }
        return n / n2;
    }


    /** 画格子 */
    public static void drawItemGrid(Graphics g, int[] items, final int n3, int startX, int startY, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9) {
        // n6行,n7列
        // 列间距
        final int n10 = (n4 - n7 * cellMetrics[2]) / (n7 + 1);
        // 行间距
        final int n11 = (n5 - n6 * cellMetrics[3]) / (n6 + 1);
        int gridX = 0;
        int gridY = 0;
        for (int j = 0; j < n6 * n7; ++j) {
            // 边框底色
            g.setColor(5251333);
            int itemX;
            int itemY;
            // 边框背景
            g.fillRect(itemX = startX + n10 * (1 + j % n7) + cellMetrics[2] * (j % n7) - 2,
                       itemY = startY + n11 * (1 + j / n7) + cellMetrics[3] * (j / n7) - 2,
                       cellMetrics[2] + 3, cellMetrics[3] + 3);
            
            // 边框颜色
            g.setColor(15384917);
            g.drawRect(itemX, itemY, cellMetrics[2] + 1, cellMetrics[3] + 1);
            
            // Items are read at j + n8 * n7, so n8 scrolls by whole rows. Cells past the item
            // count are drawn empty. itemData has 14 entries per item, and entry 11 is used as the
            // frame index.
            if (j + n8 * n7 < n3) {
                // 图标
                GameMenu.headPanel.drawMappedFrame(g, GameData.itemData[items[j + n8 * n7] * 14 + 11], itemX + 1, itemY + 1, false);
                GameMenu.fonts[4].drawString(Unit.itemCounts[items[j + n8 * n7]] + "", g, itemX + 10, itemY + cellMetrics[3] / 2, 0);
            }
        }
        // The cursor is only drawn for a non-negative cell when there is at least one item.
        // lastCursorX and lastCursorY are updated as a side effect, 3 pixels outside the cell
        // corner.
        if (n9 >= 0 && n3 > 0) {
            // 指针在哪个格子
            cursor.setPosition(lastCursorX = startX + n10 * (1 + n9 % n7) + cellMetrics[2] * (n9 % n7) - 3,
                    lastCursorY = startY + n11 * (1 + n9 / n7) + cellMetrics[3] * (n9 / n7) - 3, false);
            cursor.draw(g);
        }
    }


    //  选中格子
    public static int findGridCell(final int p, final int n3, final int n4, final int n5, final int n6, final int n7) {
        final int n8 = (n4 - n7 * cellMetrics[2]) / (n7 + 1);
        final int n9 = (n5 - n6 * cellMetrics[3]) / (n6 + 1);
        int gridX = 0;
        int gridY = 0;
        if (!Display.pressed) {
            for (int n10 = 0; n10 < n6 * n7; ++n10) {
                // hitRect holds left, top, right and bottom as corners, not a width and height.
                // Each box starts at the same -2 corner as the drawn cell and spans one cell size.
                fillMetrics(hitRect, p + n8 * (1 + n10 % n7) + cellMetrics[2] * (n10 % n7) - 2, n3 + n9 * (1 + n10 / n7) + cellMetrics[3] * (n10 / n7) - 2, p + n8 * (1 + n10 % n7) + cellMetrics[2] * (n10 % n7) - 2 + cellMetrics[2], n3 + n9 * (1 + n10 / n7) + cellMetrics[3] * (n10 / n7) - 2 + cellMetrics[3]);
                if (Display.isTapped(hitRect)) {
                    return n10;
                }
            }
        }
        return -1;
    }

    /**
     * Only the first four slots are written, so the array needs a length of at least 4.
     */
    public static void fillMetrics(final int[] array, final int n, final int n2, final int n3, final int n4) {
        array[0] = n;
        array[1] = n2;
        array[2] = n3;
        array[3] = n4;
    }

    public static void nop() {
    }
    
    /** 部分方框 */
    public static void drawSlotFrame(final Graphics g, final int n, final int n2, final int n3, final int n4) {
        GameMenu.actorPanel.computeBounds(borderMetrics, 53);
        final int n5 = borderMetrics[2];
        
        GameMenu.actorPanel.computeBounds(iconMetrics, 55);
        // The <= bound draws one tile past the whole count, and the right-aligned tile after the
        // loop closes the remaining gap. n5 is the corner width taken from frame 53.
        for (int n6 = 0; n6 <= (n3 - n5 - n5) / iconMetrics[2]; ++n6) {
            // 框体
            GameMenu.actorPanel.drawMappedFrame(g, 58, n + n5 + iconMetrics[2] * n6, n2, false);
            GameMenu.actorPanel.drawMappedFrame(g, 55, n + n5 + iconMetrics[2] * n6, n2 + n4 - iconMetrics[3], false);
        }
        GameMenu.actorPanel.drawMappedFrame(g, 58, n + n3 - n5 - iconMetrics[2], n2, false);
        GameMenu.actorPanel.drawMappedFrame(g, 55, n + n3 - n5 - iconMetrics[2], n2 + n4 - iconMetrics[3], false);
        
        // 上框
        GameMenu.actorPanel.drawMappedFrame(g, 53, n, n2, false);
        GameMenu.actorPanel.drawMappedFrame(g, 53, n + n3, n2, true);
        // 下框
        GameMenu.actorPanel.drawMappedFrame(g, 54, n, n2 + n4 - borderMetrics[3], false);
        GameMenu.actorPanel.drawMappedFrame(g, 54, n + n3, n2 + n4 - borderMetrics[3], true);
        // 两个按钮
        GameMenu.actorPanel.drawMappedFrame(g, 8, n + 25, n2 + n4 - 20, false);
        GameMenu.actorPanel.drawMappedFrame(g, 7, n + n3 - 40, n2 + n4 - 20, false);
    }

    /**
     * 绘制按钮
     */
    public static void drawButton(final Graphics g, final String s, int n, final int n5, int n6, final int n7, final int n8) {
        // Styles 0 to 9 are listed, and anything else only draws an outline and text in whatever
        // colour was set before. Anchor 17 is HCENTER | TOP, so the x position passed is the text
        // centre.
        if (n8 == 0) {
            // 空背景
            g.setColor(13343040);
            g.fillRect(n, n5, n6, n7);
            // 边框
            g.setColor(5251333);
            g.drawRect(n, n5, n6, n7);
            g.drawString(s, n + n6 / 2, n5 + (n7 - fontHeight) / 2, 17);
        } else if (n8 == 1) {
            g.setColor(7292440);
            g.fillRect(n, n5, n6, n7);
            g.setColor(5251333);
            g.drawRect(n, n5, n6, n7);
            GameMenu.fonts[3].drawString(s, g, n + n6 / 2, n5 + 1, 17);
        } else if (n8 == 2) {
            g.setColor(3011823);
            g.fillRect(n, n5, n6, n7);
            g.setColor(31639);
            g.drawRect(n, n5, n6, n7);
            g.setColor(5251333);
            g.drawString(s, n + n6 / 2, n5 + (n7 - fontHeight) / 2, 17);
        } else if (n8 == 3) {
            g.setColor(13343040);
            g.fillRect(n, n5, n6, n7);
            g.setColor(5251333);
            g.drawRect(n, n5, n6, n7);
            GameMenu.fonts[3].drawString(s, g, n + n6 / 2, n5 + 1, 17);
        } else if (n8 == 4) {
            g.setColor(7292440);
            g.fillRect(n, n5, n6, n7);
            g.setColor(5251333);
            g.drawRect(n, n5, n6, n7);
            g.setColor(16580532);
            g.drawString(s, n + n6 / 2, n5 + (n7 - fontHeight) / 2, 17);
        } else if (n8 == 5) {
            g.setColor(357577);
            g.fillRect(n, n5, n6, n7);
            g.setColor(5251333);
            g.drawRect(n, n5, n6, n7);
            g.setColor(16777215);
            g.drawRect(n + 1, n5 + 1, n6 - 2, n7 - 2);
            g.setColor(5251333);
            g.drawString(s, n + n6 / 2, n5 + (n7 - fontHeight) / 2, 17);
        } else if (n8 == 6) {
            g.setColor(52479);
            g.fillRect(n, n5, n6, n7);
            g.setColor(5251333);
            g.drawRect(n, n5, n6, n7);
            g.setColor(16777215);
            g.drawRect(n + 1, n5 + 1, n6 - 2, n7 - 2);
            g.setColor(5251333);
            g.drawString(s, n + n6 / 2, n5 + (n7 - fontHeight) / 2, 17);
        } else if (n8 == 7) {
            // 设置背景及绘制区域
            g.setColor(1865398);
            g.fillRect(n, n5, n6, n7);
            
            GameMenu.actorPanel.computeBounds(marginMetrics, 64);
            // 绘制顶边和底边
            for (int n9 = 0; n9 < n6 / marginMetrics[2]; ++n9) {
                GameMenu.actorPanel.drawMappedFrame(g, 63, n + marginMetrics[2] * n9, n5, false);
                GameMenu.actorPanel.drawMappedFrame(g, 64, n + marginMetrics[2] * n9, n5 + n7 - marginMetrics[3], false);
                if (n9 == n6 / marginMetrics[2] - 1 && n9 * marginMetrics[2] < n6) {
                    GameMenu.actorPanel.drawMappedFrame(g, 63, n + n6 - marginMetrics[2], n5, false);
                    GameMenu.actorPanel.drawMappedFrame(g, 64, n + n6 - marginMetrics[2], n5 + n7 - marginMetrics[3], false);
                }
            }
            // 绘制左边和右边
            GameMenu.actorPanel.computeBounds(edgeMetrics, 66);
            for (int n10 = 0; n10 < n7 / edgeMetrics[3]; ++n10) {
                GameMenu.actorPanel.drawMappedFrame(g, 65, n, n5 + edgeMetrics[3] * n10, false);
                GameMenu.actorPanel.drawMappedFrame(g, 66, n + n6 - edgeMetrics[2], n5 + edgeMetrics[3] * n10, false);
                if (n10 == n7 / edgeMetrics[3] - 1 && n7 / edgeMetrics[3] < n7) {
                    GameMenu.actorPanel.drawMappedFrame(g, 65, n, n5 + n7 - edgeMetrics[3], false);
                    GameMenu.actorPanel.drawMappedFrame(g, 66, n + n6 - edgeMetrics[2], n5 + n7 - edgeMetrics[3], false);
                }
            }
            
            // 左上
            // 右上
            // 左下
            // 右下 - 角点
            GameMenu.actorPanel.computeBounds(iconMetrics, 62);
            GameMenu.actorPanel.drawMappedFrame(g, 59, n, n5, false);
            GameMenu.actorPanel.drawMappedFrame(g, 61, n + n6 - iconMetrics[2], n5, false);
            GameMenu.actorPanel.drawMappedFrame(g, 60, n, n5 + n7 - iconMetrics[3], false);
            GameMenu.actorPanel.drawMappedFrame(g, 62, n + n6 - iconMetrics[2], n5 + n7 - iconMetrics[3], false);
            g.setColor(16777215);
            g.drawString(s, n + n6 / 2, n5 + (n7 - fontHeight) / 2, 17);
        
        } else if (n8 == 8) {
            // 左移 7, 加宽 14
            n = n - 7;
            n6 = n6 + 14;

            // bg绘制
            g.setColor(4963114);
            g.fillRect(n, n5, n6, n7);
            GameMenu.actorPanel.computeBounds(marginMetrics, 50);
            for (int n11 = 0; n11 < n6 / marginMetrics[2]; ++n11) {
                // 上边框
                GameMenu.actorPanel.drawMappedFrame(g, 49, n + marginMetrics[2] * n11, n5, false);
                // 下边框
                GameMenu.actorPanel.drawMappedFrame(g, 50, n + marginMetrics[2] * n11, n5 + n7 - marginMetrics[3], false);
                if (n11 == n6 / marginMetrics[2] - 1 && n11 * marginMetrics[2] < n6) {
                    GameMenu.actorPanel.drawMappedFrame(g, 49, n + n6 - marginMetrics[2], n5, false);
                    GameMenu.actorPanel.drawMappedFrame(g, 50, n + n6 - marginMetrics[2], n5 + n7 - marginMetrics[3], false);
                }
            }
                            
            GameMenu.actorPanel.computeBounds(edgeMetrics, 56);
            for (int n12 = 0; n12 < n7 / edgeMetrics[3]; ++n12) {
                GameMenu.actorPanel.drawMappedFrame(g, 56, n, n5 + edgeMetrics[3] * n12, false);
                GameMenu.actorPanel.drawMappedFrame(g, 57, n + n6 - edgeMetrics[2], n5 + edgeMetrics[3] * n12, false);
                if (n12 == n7 / edgeMetrics[3] - 1 && n7 / edgeMetrics[3] < n7) {
                    GameMenu.actorPanel.drawMappedFrame(g, 56, n, n5 + n7 - edgeMetrics[3], false);
                    GameMenu.actorPanel.drawMappedFrame(g, 57, n + n6 - edgeMetrics[2], n5 + n7 - edgeMetrics[3], false);
                }
            }
            GameMenu.actorPanel.computeBounds(iconMetrics, 46);
            // 左上
            GameMenu.actorPanel.drawMappedFrame(g, 45, n, n5, false);
            // 右上
            GameMenu.actorPanel.drawMappedFrame(g, 48, n + n6 - iconMetrics[2], n5, false);
            // 左下
            GameMenu.actorPanel.drawMappedFrame(g, 46, n, n5 + n7 - iconMetrics[3], false);
            // 右下
            GameMenu.actorPanel.drawMappedFrame(g, 47, n + n6 - iconMetrics[2], n5 + n7 - iconMetrics[3], false);
            g.setColor(16777215);
            g.drawString(s, n + n6 / 2, n5 + (n7 - fontHeight) / 2, 17);
        } else if (n8 == 9) {
            g.setColor(13480837);
            g.fillRect(n, n5, n6, n7);
            g.setColor(5251333);
            g.drawRect(n, n5, n6, n7);
            GameMenu.fonts[3].drawString(s, g, n + n6 / 2, n5 + 1, 17);
        } else {
            g.drawRect(n, n5, n6, n7);
            
            // Anchor 0 is top-left, so the text is centred by hand using the string length times
            // charWidth.
            g.drawString(s, n + (n6 - s.length() * charWidth) / 2, n5 + (n7 - fontHeight) / 2, 0);
        }
    }
    
    /**
     * 小按钮
     */
    public static void drawSmallButton(final Graphics g, final int n, final int n22, final int n2) {
        // The button is always 50 pixels wide, and its height comes from frame 67. For example, a
        // 16-pixel tile repeats at 0, 16 and 32, and then again at 34.
        GameMenu.actorPanel.computeBounds(iconMetrics, 67);
        final int n52 = iconMetrics[3];
        for (int n3 = 0; n3 < 50 / iconMetrics[2]; ++n3) {
            // 框体
            GameMenu.actorPanel.drawMappedFrame(g, 67, n + n3 * iconMetrics[2], n22, false);
            if (n3 == 50 / iconMetrics[2] - 1) {
                GameMenu.actorPanel.drawMappedFrame(g, 67, n + 50 - iconMetrics[2], n22, false);
            }
        }
        // 边框
        g.setColor(5251333);
        g.drawRect(n, n22, 49, n52 - 1);
        g.drawRect(n + 2, n22 + 2, 45, n52 - 5);
        g.setColor(15384917);
        g.drawRect(n + 1, n22 + 1, 47, n52 - 3);
        GameMenu.actorPanel.computeBounds(iconMetrics, 30);
        GameMenu.actorPanel.drawMappedFrame(g, 32, n, n22, false);
        GameMenu.actorPanel.drawMappedFrame(g, 33, n + 50 - iconMetrics[2], n22, false);
        GameMenu.actorPanel.drawMappedFrame(g, 30, n, n22 + n52 - iconMetrics[3], false);
        GameMenu.actorPanel.drawMappedFrame(g, 31, n + 50 - iconMetrics[2], n22 + n52 - iconMetrics[3], false);
        // n2 must be from 0 to 3. The sprites are only created by the constructor, so one instance
        // must be built before this is called.
        sprites[n2].setPosition(n + 25, n22 + n52 - 6, false);
        sprites[n2].drawAt(g, 0, 0);
    }
}
