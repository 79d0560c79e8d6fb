/*
 * Runs the full-screen game canvas. run repaints about every 50 ms until interrupted. Key and
 * pointer callbacks only record input under the keys lock. Each paint first latches that input
 * into per-frame state and then hands drawing to GameMenu.paint, so any press or tap is seen for
 * exactly one frame. Screen code reads input through isKeyPressed and isTapped, and layout through
 * the static size fields that sizeChanged keeps current.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 游戏画布: 全屏, 线程逐帧重绘, 每帧由 GameMenu 决定画什么
public final class Display extends Canvas implements Runnable {

    static int screenWidth;
    static int screenHeight;
    /** 屏幕中心 */
    static int centerX;
    static int midY;
    static Font font = Font.getDefaultFont();
    /** 触点位置, 无触点时为 -1 */
    static int pointerX = -1;
    static int pointerY = -1;
    /** 触点按下中 */
    static boolean pressed;
    /** 没有触屏输入 */
    static boolean pointerDisabled;
    /** 已画的帧数 */
    static int frames;

    // 按键 0x8000..0x8004 为游戏动作 0..4, 0x4000..0x4006 为设备键 -1..-7
    private static boolean[] keysDown = new boolean[16];
    /**
     * Snapshot of keysDown taken at the start of paint. Only paint writes it, so the screen code
     * it calls sees one stable set of keys for the whole frame.
     */
    private static boolean[] keys = new boolean[16];
    private static boolean releaseDown;
    private static boolean tapped;

    Display() {
        setFullScreenMode(true);
        // Called once here so the static sizes are set before the first paint, whatever size
        // full-screen mode gives.
        sizeChanged(getWidth(), getHeight());
        pointerDisabled = !hasPointerEvents();
    }

    protected void sizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        centerX = w / 2;
        midY = h / 2;
    }

    public void run() {
        while (true) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        // 本帧的按键与点击只在这一帧有效
        synchronized (keys) {
            System.arraycopy(keysDown, 0, keys, 0, 16);
            for (int i = 0; i < 16; i++) {
                keysDown[i] = false;
            }
            // A tap lasts one frame: the frame after it forgets the pointer, unless a new press
            // has arrived in the meantime.
            if (tapped && !pressed) {
                pointerX = pointerY = -1;
            }
            // Trace: press then release sets releaseDown. On this frame tapped becomes true and
            // pressed clears. On the next frame the check above resets pointerX and pointerY to
            // -1.
            tapped = releaseDown;
            if (releaseDown) {
                pressed = releaseDown = false;
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        GameMenu.paint(g);
        frames++;
    }

    protected void keyPressed(int keyCode) {
        synchronized (keys) {
            if (keyCode < 0 && keyCode >= -7) {
                // Device keys -1 to -7 go to indexes 8 to 14. For example, -7 gives 8 + 6 = 14,
                // which isKeyPressed reads as 0x4006.
                keysDown[8 + (-1 - keyCode)] = true;
            }
            int action = getGameAction(keyCode);
            if (action == UP || action == DOWN || action == LEFT || action == RIGHT || action == FIRE) {
                keysDown[action == UP ? 0 : action == DOWN ? 1 : action == LEFT ? 2 : action == RIGHT ? 3 : 4] = true;
            }
        }
    }

    protected void pointerPressed(int x, int y) {
        synchronized (keys) {
            pointerX = x;
            pointerY = y;
            pressed = true;
        }
    }

    protected void pointerDragged(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    protected void pointerReleased(int x, int y) {
        synchronized (keys) {
            pointerX = x;
            pointerY = y;
            releaseDown = true;
        }
    }

    static boolean isKeyPressed(int code) {
        // For example, 0x8004 gives index 4 (fire), and 0x4005 gives 13, the slot keyPressed fills
        // for key -6. Indexes outside 0..15 read false.
        int i = (code & 0x8000) != 0 ? code - 0x8000 : code - 0x4000 + 8;
        return i >= 0 && i < 16 && keys[i];
    }

    /** 触点在 r = 左, 上, 右, 下 之内抬起的那一帧 */
    static boolean isTapped(int[] r) {
        return tapped && pointerX >= r[0] && pointerX <= r[2] && pointerY >= r[1] && pointerY <= r[3];
    }
}
