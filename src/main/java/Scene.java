/*
 * Draws a three-row menu and, each frame, opens the row picked by tap, fire or device key -6. open
 * prepares the chosen screen's state before switching to it. paintCards hosts the card grid and
 * returns here with the chosen card, or with 0 on device key -7.
 */
import javax.microedition.lcdui.Graphics;

// 替身: 本程序之外的游戏 (地图, 商店, 战斗, 对话) 的简单代替, 菜单关闭后回到这里.
// 一个短列表, 打开状态菜单, 出售列表和卡片格, 并写出在卡片格选中的卡片.
public final class Scene {

    private static String[] entries = { "状态菜单", "出售物品", "卡片" };
    private static int selected;
    private static int[] rowBox = new int[4];
    /** 在卡片格选中的卡片, 0 为没有 */
    static int pickedCard;

    static void paint(Graphics g) {
        g.setColor(0x203040);
        g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
        g.setFont(Display.font);
        int rowHeight = Display.font.getHeight() + 10;
        for (int i = 0; i < entries.length; i++) {
            g.setColor(i == selected ? 0xffff00 : 0xffffff);
            g.drawString(entries[i], Display.centerX, 80 + rowHeight * i, Graphics.HCENTER | Graphics.TOP);
            // Each row's tap box runs from its own top to one pixel above the next row, since
            // isTapped includes both edges.
            GuiRenderer.fillMetrics(rowBox, 0, 80 + rowHeight * i, Display.screenWidth, 80 + rowHeight * (i + 1) - 1);
            if (Display.isTapped(rowBox)) {
                open(i);
            }
        }
        if (pickedCard > 0) {
            g.setColor(0xffffff);
            // Field 6 of the card's 14-entry item record indexes labels. The name sits one empty
            // row below the last entry.
            g.drawString("选中: " + GameMenu.labels[GameData.itemData[pickedCard * 14 + 6]], Display.centerX, 80 + rowHeight * 4, Graphics.HCENTER | Graphics.TOP);
        }
        // Up wraps from the first row to the last, and down wraps from the last row back to the
        // first.
        if (Display.isKeyPressed(0x8000) && --selected < 0) {
            selected = entries.length - 1;
        }
        if (Display.isKeyPressed(0x8001) && ++selected >= entries.length) {
            selected = 0;
        }
        if (Display.isKeyPressed(0x8004) || Display.isKeyPressed(0x4005)) {
            open(selected);
        }
    }

    private static void open(int entry) {
        selected = entry;
        if (entry == 0) {
            StatusMenu.init();
            StatusMenu.setState(-1);
            GameMenu.setScreen(GameMenu.STATUS_MENU);
        } else if (entry == 1) {
            GameMenu.setScreen(GameMenu.SELL_LIST);
        } else {
            // The grid is flagged for refresh, sent back to its first page and cleared of any
            // leftover click before it shows.
            CardGrid.needsRefresh = true;
            CardGrid.resetPaging();
            CardGrid.clicked = false;
            GameMenu.setScreen(GameMenu.CARD_GRID);
        }
    }

    static void paintCards(Graphics g) {
        g.setColor(0x203040);
        g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
        CardGrid.paint(g);
        CardGrid.handleInput();
        if (Display.isKeyPressed(0x8004) || CardGrid.clicked) {
            CardGrid.clicked = false;
            pickedCard = CardGrid.getSelectedCard();
            GameMenu.setScreen(GameMenu.SCENE);
        } else if (Display.isKeyPressed(0x4006)) {
            pickedCard = 0;
            GameMenu.setScreen(GameMenu.SCENE);
        }
    }
}
