/*
 * Pairs one sheet entry with a position. Drawing adds position, offset and any extra shift; for
 * example, x 10, offset 3 and dx 2 draw at 15, mirrored if setPosition asked for it.
 */
import javax.microedition.lcdui.Graphics;

// 放置好的精灵: 一个贴图组的一个帧批次及其位置
public final class Registry {

    private SpriteFrames sheet;
    private int entry;
    private int x;
    private int y;
    private int offsetX;
    private int offsetY;
    private boolean mirror;

    static Registry create(int set, int entry, int x, int y) {
        Registry sprite = new Registry();
        // Reads GameMenu.sheets, so GameMenu.load must have run first.
        sprite.sheet = GameMenu.sheets[set];
        sprite.entry = entry;
        sprite.x = x;
        sprite.y = y;
        return sprite;
    }

    void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    void setPosition(int x, int y, boolean mirror) {
        this.x = x;
        this.y = y;
        this.mirror = mirror;
    }

    void draw(Graphics g) {
        drawAt(g, 0, 0);
    }

    void drawAt(Graphics g, int dx, int dy) {
        sheet.drawMappedFrame(g, entry, x + offsetX + dx, y + offsetY + dy, mirror);
    }
}
