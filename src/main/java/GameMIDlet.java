/*
 * Starts the game once. The first startApp loads GameMenu's resources, builds the canvas and
 * starts its frame thread; later calls only show the same canvas again.
 */
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

// 程序入口: 读入资源, 显示游戏画布并开始逐帧重绘
public final class GameMIDlet extends MIDlet {

    static Display canvas;

    protected void startApp() {
        if (canvas == null) {
            try {
                GameMenu.load();
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
            canvas = new Display();
            new Thread(canvas).start();
        }
        // Fully qualified because the game's own Display class hides the LCDUI one.
        javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
