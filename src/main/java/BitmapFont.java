/*
 * Draws text with glyph frames from a SpriteFrames sheet. read builds a font from a table of
 * shorts: entry 0 picks the sheet, entry 1 is the glyph count, then come the sorted characters and
 * then their frame indices in the same order. findGlyph binary-searches that table, and
 * getCharWidth turns the match into a width through SpriteFrames.computeBounds. drawString
 * measures every character first, then aligns and draws the row. The buffers and glyph fields are
 * static, so every font shares them and each measuring call overwrites them.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {

    SpriteFrames sheet;

    private static int[] tmpMetrics = new int[4];
    char[] charKeys;

    private int lineHeight;

    private static short[] glyphBuf = new short[64];
    private static int writePos;
    private static int glyphIndex;
    private static int glyphWidth;
    private static int glyphHeight;

    public static BitmapFont read(DataInputStream in, SpriteFrames[] spriteFrames) throws IOException {
        // The count is read unsigned and covers every entry of the table, not just the glyphs; a
        // count of 0 gives null.
        int charCount = in.readShort() & 0xffff;
        if (charCount <= 0) {
            return null;
        }

        BitmapFont font = new BitmapFont();
        font.charKeys = new char[charCount]; // 第一个数字为贴图编号 第二个数字为字符个数

        for (int i = 0; i < charCount; i++) {
            font.charKeys[i] = (char) in.readShort();
        }

        boolean sheetSet = true;
        // 检查对应的贴图是否存在
        if (spriteFrames == null || font.charKeys[0] >= spriteFrames.length || spriteFrames[font.charKeys[0]] == null) {
            sheetSet = false;
        }

        if (sheetSet) {
            font.setSheet(spriteFrames[font.charKeys[0]]);
        }

        return font;
    }

    // 根据此 分片贴图 获得对应的高度
    public final void setSheet(SpriteFrames sheet) {
        this.sheet = sheet;
        this.sheet.computeBounds(tmpMetrics, 0x0);
        // lineHeight is the height of mapped frame 0, which drawString uses for vertical
        // anchoring.
        this.lineHeight = tmpMetrics[3];
    }

    // 二分查找字符对应的帧
    private int findGlyph(char ch) {
        int glyphCount;
        // lo starts at the first key and hi one past the last. The first key is tested on its own
        // because the loop stops once mid equals lo and never compares lo itself. With three keys
        // at 2..4: hi=5 and mid=3, then mid=4, and the loop ends when (4+5)>>1 equals lo=4. A
        // character that is not found maps to frame 0.
        int lo = 2;
        int hi, mid;

        if (this.charKeys[2] != ch) {
            hi = 2 + this.charKeys[1]; // charKeys[1] 为字符个数
            mid = (hi + 2) >> 0x1;
            glyphIndex = 0x0; // 未找到则返回0

            while (mid != lo) {
                glyphCount = this.charKeys[mid];
                if (glyphCount > ch) {
                    hi = mid;
                } else if (glyphCount < ch) {
                    lo = mid;
                } else {
                    glyphIndex = this.charKeys[mid + this.charKeys[1]];
                    break;
                }

                mid = (lo + hi) >> 0x1;
            }
        } else {
            glyphIndex = this.charKeys[2 + this.charKeys[1]];
        }

        return glyphIndex;
    }

    public final int getCharWidth(char ch) {
        sheet.computeBounds(tmpMetrics, findGlyph(ch));
        return (glyphWidth = tmpMetrics[2]);
    }

    public final int getCharHeight(char ch) {
        sheet.computeBounds(tmpMetrics, findGlyph(ch));
        return (glyphHeight = tmpMetrics[3]);
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    public final void drawString(String text, Graphics g, int x,
                                 int y, int anchor) {
        int stringWidth = 0x0;

        int length = text.length();
        int i = 0x0;
        writePos = 0x0;

        // Each character takes two shorts in glyphBuf, its frame and then its width. The initial
        // 64 fit 32 characters, and longer text replaces the buffer with a larger one that later
        // calls keep.
        if (length > 32) {
            glyphBuf = new short[length << 1];
        }

        while (i < length) {
            char ch = text.charAt(i);
            int width = getCharWidth(ch); // 获取宽度信息
            stringWidth += width;
            i++;
            glyphBuf[writePos++] = (short) glyphIndex;
            glyphBuf[writePos++] = (short) glyphWidth;
        }

        i = 0x0;

        // The anchor bits are the Graphics constants. HCENTER moves x left by half the measured
        // width and RIGHT by all of it, so 60 pixels centred starts at x-30. VCENTER and BOTTOM
        // use lineHeight instead.
        if ((anchor & 0x1) != 0) {
            x -= stringWidth >> 0x1;
        } else if ((anchor & 0x8) != 0) {
            x -= stringWidth;
        }

        if ((anchor & 0x2) != 0) {
            y -= this.lineHeight >> 0x1;
        } else if ((anchor & 0x20) != 0)
        {
            y -= this.lineHeight;
        }

        length = text.length();

        // Each stored frame is drawn with its origin at x, then x advances by the stored width.
        for (int j = 0x0; j < length; j++) {
            sheet.drawMappedFrame(g, glyphBuf[i++],
                    x, y, false);
            x += glyphBuf[i++];
        }
    }
}
