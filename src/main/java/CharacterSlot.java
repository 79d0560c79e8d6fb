/*
 * Paints the whole screen, at the size Display last recorded, in one fixed colour.
 */
import javax.microedition.lcdui.Graphics;

// 出售列表后面的背景
public final class CharacterSlot {

    static void draw(Graphics g) {
        g.setColor(0x1a2a1a);
        g.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
    }
}
