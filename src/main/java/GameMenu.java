/*
 * Loads all resources once and owns the shared drawing state. load must run before
 * Registry.create, any font or labels is used. paint picks one screen's drawer per frame from
 * screen, which setScreen changes. drawWrappedText keeps a single scrolling text box whose state
 * carries over between frames while its text and box stay the same.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏资源与画面: 贴图, 字体, 文字表, 当前画面
public final class GameMenu {

    /** 画面: 状态菜单, 场景, 出售列表, 卡片格 */
    static final int STATUS_MENU = 0, SCENE = 7, SELL_LIST = 8, CARD_GRID = 9;

    static Image[] images;
    /** 全部贴图组, 字体表的 charKeys[0] 和 Registry 按编号取用 */
    static SpriteFrames[] sheets = new SpriteFrames[10];
    static SpriteFrames actorPanel;
    static SpriteFrames headPanel;
    static SpriteFrames frameSprite;
    static BitmapFont[] fonts = new BitmapFont[5];
    static String[] labels;

    static int screen = SCENE;
    /** 菜单关闭后回到的画面 */
    static int nextScene = SCENE;
    static boolean showDialog;
    static boolean gameEnded;

    private static ScrollText textBox;
    private static String boxText;
    private static int boxX, boxY, boxWidth, boxHeight;
    private static int scrollTick;

    static void load() throws IOException {
        images = new Image[] { Image.createImage("/ui.png"), Image.createImage("/glyphs.png") };
        for (int i = 0; i < sheets.length; i++) {
            DataInputStream in = open("/sprites" + i + ".dat");
            sheets[i] = new SpriteFrames();
            sheets[i].readFrames(in);
            in.close();
        }
        actorPanel = sheets[0];
        headPanel = sheets[5];
        frameSprite = sheets[6];
        DataInputStream in = open("/fonts.dat");
        for (int i = 0; i < fonts.length; i++) {
            // All five fonts come from one stream in turn, so each read must consume exactly its
            // own font, and this order fixes fonts[0] to fonts[4].
            fonts[i] = BitmapFont.read(in, sheets);
        }
        in.close();
        labels = readLines("/labels.txt");
        textBox = new ScrollText(1, 1, Display.font);
    }

    static DataInputStream open(String name) {
        // A missing resource gives null from getResourceAsStream, so the failure shows at the
        // first read, not here.
        return new DataInputStream(GameMenu.class.getResourceAsStream(name));
    }

    static String[] readLines(String name) throws IOException {
        InputStreamReader reader = new InputStreamReader(GameMenu.class.getResourceAsStream(name), "UTF-8");
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = reader.read()) != -1) {
            // Splits on '\n' and drops '\r', so CRLF files read the same. Text after the last
            // newline is never added, so the file must end with one.
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            } else if (c != '\r') {
                line.append((char) c);
            }
        }
        reader.close();
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    static void setScreen(int s) {
        screen = s;
        // Every screen change starts the wrapped text again from the top.
        resetScroll();
    }

    static void paint(Graphics g) {
        switch (screen) {
            case STATUS_MENU:
                StatusMenu.draw(g);
                break;
            case SELL_LIST:
                BagScreen.getInstance().renderBagList(g);
                break;
            case CARD_GRID:
                Scene.paintCards(g);
                break;
            default:
                Scene.paint(g);
                break;
        }
    }

    /** 在 x, y, w, h 内折行画 text (colourCodes 时开头的 r 画成红色, 到 g 为止); 比框高时逐帧向上滚动, 到底后从头再来 */
    static void drawWrappedText(Graphics g, String text, int x, int y, int w, int h, int colour, boolean colourCodes) {
        // Rebuilds the box only when the text or bounds differ from the previous call, so the same
        // text keeps scrolling across frames.
        if (!text.equals(boxText) || x != boxX || y != boxY || w != boxWidth || h != boxHeight) {
            boxText = text;
            boxX = x;
            boxY = y;
            boxWidth = w;
            boxHeight = h;
            textBox.reset();
            textBox.setBounds(x, y, w, h, 0);
            // With colour codes on, a leading r becomes z1, which selects Unit.colors[1].
            textBox.addLine(colourCodes && text.startsWith("r") ? "z1" + text.substring(1) : text);
            scrollTick = 0;
        }
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.setColor(colour);
        textBox.paint(g, colourCodes);
        // Puts back the clip read above, since textBox.paint may narrow it.
        g.setClip(clipX, clipY, clipW, clipH);
        scrollTick++;
        // Trace: the tick counts frames. The first scroll waits until tick 11; setting it back to
        // 10 then makes it scroll one step every frame. At the end the tick climbs from 11 to 31,
        // a pause of about 20 frames, before resetScroll starts over.
        if (!textBox.isAtEnd()) {
            if (scrollTick > 10) {
                textBox.scrollBy(1);
                scrollTick = 10;
            }
        } else if (scrollTick > 30) {
            resetScroll();
        }
    }

    /** 折行文字回到顶部 */
    static void resetScroll() {
        // The guard lets this run before load has created textBox.
        if (textBox != null) {
            textBox.setScrollOffset(0);
        }
        scrollTick = 0;
    }

    static void drawButton(Graphics g, int x, int y, int w, int h, int colour, int style) {
        GuiRenderer.drawBox(g, colour, x, y, w, h, style);
    }
}
