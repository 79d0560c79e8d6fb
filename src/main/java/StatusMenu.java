/*
 * Runs the status menu. While state is -1, draw paints five centred rows labelled from menuLabels,
 * moves the selection on keys and taps, and on confirm stores the chosen row in state. From then
 * on, draw passes painting and input on each call to the matching sub-screen, until setState
 * changes state again. init must run before draw, because it fetches the sub-screen instances and
 * measures the GameMenu.actorPanel frames and label width that the layout uses. All fields are
 * static and shared by the whole class.
 */
import javax.microedition.lcdui.Graphics;

public final class StatusMenu {
    private static int itemCount = 5,
            state = -1,
            selected = 0;

    /**
     * itemSize, iconBox, rowBox and padBox receive x, y, w, h from computeBounds, while hitBox
     * receives left, top, right, bottom from fillMetrics.
     */
    private static int[] itemSize = new int[6],
            hitBox = new int[4],
            iconBox = new int[6],
            rowBox = new int[6],
            padBox = new int[6];
    private static StatusScreen statusScreen;
    private static EquipPanel equipPanel; // 装备背包
    static BagScreen bagScreen;
    private static SkillPanel skillPanel;
    private static TaskListPanel taskScreen; // 任务界面

    private static int labelWidth;

    private static String[] menuLabels = new String[]{"状态", "装备", "行囊",
            "技能", "任务",};
    private static final int ITEM_NUM = 5;

    public static void init() {
        new Unit();
        statusScreen = StatusScreen.getInstance();
        equipPanel = EquipPanel.getInstance();
        bagScreen = BagScreen.getInstance();
        skillPanel = SkillPanel.getInstance();

        taskScreen = TaskListPanel.getInstance();

        GameMenu.actorPanel.computeBounds(iconBox, 2); // 获取 一个图片的 bound
        GameMenu.actorPanel.computeBounds(rowBox, 7);
        GameMenu.actorPanel.computeBounds(padBox, 0);
        selected = 0;
        // Every label is two characters long, so draw centres labels on twice this width.
        labelWidth = GameMenu.fonts[3].getCharWidth('状');
        GameMenu.fonts[3].getCharHeight('状');
    }

    public static void draw(Graphics g) {

        Backdrop.draw(g);
        int i = 0;
        switch (state) {
            case -1:
                GuiRenderer.drawBox(g, 0, 50, 50, Display.screenWidth - 100, Display.screenHeight
                        - 100, 4);

                // Frame 5 sets the row size. Each row takes its height plus 5 pixels, and the five
                // rows are centred vertically. With a screen height of 320 and a row height of 30,
                // the pitch is 35, the block 175, the top 72, and row 2 sits at 142.
                GameMenu.actorPanel.computeBounds(itemSize, 5); // 定位
                for (i = 0; i < StatusMenu.ITEM_NUM; i++) {// 0--4
                    if (StatusMenu.selected != i) {
                        GameMenu.actorPanel.drawMappedFrame(g, 6, (Display.screenWidth - itemSize[2]) / 2, (Display.screenHeight - (itemSize[3]
                                + 5)
                                * StatusMenu.ITEM_NUM)
                                / 2 + (itemSize[3] + 5) * i, false);
                    } else {

                        // The selected row uses frame 5 instead of frame 6. Frame 4 is drawn
                        // mirrored on one side and plain on the other, 30 pixels either side of
                        // centre.
                        GameMenu.actorPanel.drawMappedFrame(g, 5, (Display.screenWidth - itemSize[2]) / 2, (Display.screenHeight - (itemSize[3]
                                + 5)
                                * StatusMenu.ITEM_NUM)
                                / 2 + (itemSize[3] + 5) * selected, false);
                        GameMenu.actorPanel.drawMappedFrame(g, 5, (Display.screenWidth - itemSize[2]) / 2, (Display.screenHeight - (itemSize[3]
                                + 5)
                                * StatusMenu.ITEM_NUM)
                                / 2 + (itemSize[3] + 5) * selected, false);
                        GameMenu.actorPanel.drawMappedFrame(g, 4, Display.centerX - 30, (Display.screenHeight - (itemSize[3]
                                + 5)
                                * StatusMenu.ITEM_NUM)
                                / 2 + (itemSize[3] + 5) * i + 10, true
                        );
                        GameMenu.actorPanel.drawMappedFrame(g, 4, Display.centerX + 30, (Display.screenHeight - (itemSize[3]
                                + 5)
                                * StatusMenu.ITEM_NUM)
                                / 2 + (itemSize[3] + 5) * i + 10, false
                        );
                    }
                    GameMenu.fonts[3].drawString(menuLabels[i], g, (Display.screenWidth - (labelWidth << 1)) / 2,
                            (Display.screenHeight - (itemSize[3] + 5) * StatusMenu.ITEM_NUM) / 2 + (itemSize[3] + 5) * i
                                    + 5, // 5 代表 偏移量
                            20);
                }

                // Frames 2 and 3 go in the bottom corners, and both are placed using the size of
                // frame 2.
                GameMenu.actorPanel.drawMappedFrame(g, 2, 0, Display.screenHeight - iconBox[3], false);
                GameMenu.actorPanel.drawMappedFrame(g, 3, Display.screenWidth - iconBox[2], Display.screenHeight - iconBox[3], false);
                // Key codes 32768 and 32769 step the selection and wrap around: stepping back from
                // 0 lands on itemCount-1, which is 4.
                if (Display.isKeyPressed(32768) && --selected < 0) {
                    selected = itemCount - 1;
                }
                if (Display.isKeyPressed(32769) && ++selected > itemCount - 1) {
                    selected = 0;
                }
                // Confirming sets state, so the chosen sub-screen is drawn from the next call on.
                // Key 16390 leaves for GameMenu.nextScene.
                if (Display.isKeyPressed(32772) || Display.isKeyPressed(16389)) {
                    state = selected;
                }
                if (Display.isKeyPressed(16390)) {
                    GameMenu.setScreen(GameMenu.nextScene);
                }
                // Taps are checked after keys, so a tap in the same call overrides a key's change
                // to selected or state.
                handleInput();
                break;

            case 0:
                statusScreen.paint(g);
                StatusScreen.handleInput();
                break;

            case 1:
                equipPanel.paint(g);
                equipPanel.handleKey();
                break;

            case 2:
                bagScreen.render(g);
                bagScreen.handleKeys();
                break;

            case 3:
                skillPanel.paint(g);
                skillPanel.handleInput();
                break;

            case 4:
                // Unlike the other cases, only paint is called for the task list.
                taskScreen.paint(g);
                break;

        }
    }

    /**
     * Passing -1 returns draw to the menu list, and 0 to 4 open a sub-screen directly.
     */
    public static void setState(int i) {
        state = i;
    }

    // 触屏点选菜单项和左右软键
    private static void handleInput() {
        if (!Display.pointerDisabled) {
            // Hit boxes are widened by padBox's width and centred on it. They use the same row
            // pitch as draw, so each box covers one row's height.
            int menuLeft = (Display.screenWidth - itemSize[2] - padBox[2]) / 2;
            int menuTop = (Display.screenHeight - (itemSize[3] + 5) * StatusMenu.ITEM_NUM) / 2;
            for (int i = 0; i < ITEM_NUM; i++) {
                // left top right bottom
                GuiRenderer.fillMetrics(StatusMenu.hitBox, menuLeft, menuTop + (itemSize[3] + 5) * i, (menuLeft + itemSize[2] + padBox[2]),
                        (menuTop + (itemSize[3] + 5) * i + itemSize[3]));
                // A first tap selects a row, and a second tap on the selected row opens it.
                if (Display.isTapped(StatusMenu.hitBox)) {
                    if (StatusMenu.selected != i) {
                        StatusMenu.selected = i;
                    } else {
                        StatusMenu.state = i;
                    }
                }
            }

            // The soft-key areas in the bottom corners are about two characters wide and reach
            // past the screen edges. The left one opens the selected row and the right one leaves
            // the menu.
            GuiRenderer.fillMetrics(StatusMenu.hitBox, -5, Display.screenHeight - (GuiRenderer.fontHeight + 2), (-5 + (GuiRenderer.charWidth << 1) + 10), Display.screenHeight - 2 + 10);
            if (Display.isTapped(StatusMenu.hitBox)) {
                StatusMenu.state = StatusMenu.selected;
            }
            GuiRenderer.fillMetrics(StatusMenu.hitBox, Display.screenWidth - ((GuiRenderer.charWidth << 1) + 5), Display.screenHeight - (GuiRenderer.fontHeight + 2), (Display.screenWidth + 5), Display.screenHeight - 2 + 10);
            if (Display.isTapped(StatusMenu.hitBox)) {
                GameMenu.setScreen(GameMenu.nextScene);
            }
        }
    }
}
