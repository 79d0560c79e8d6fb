/*
 * Clears the whole screen, at the size Display last recorded, to one fixed dark colour.
 */
import javax.microedition.lcdui.Graphics;

// 状态菜单后面的背景
public final class Backdrop {

    static void draw(Graphics g) {
        g.setColor(0x2a1a0a);
        g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
    }
}
