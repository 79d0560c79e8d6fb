/*
 * Holds one sprite sheet's layout: source regions of an image in GameMenu.images, frames that
 * place region pieces at signed offsets, and mapped entries whose byte 1 picks a frame. readFrames
 * must fill these tables before anything else runs. drawMappedFrame resolves an entry to a frame
 * and drawFrame blits its pieces, while computeBounds measures the same pieces. drawAligned
 * combines the two to centre a frame in a rectangle. The static scratch arrays are shared by every
 * instance.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 真正被使用的帧批次 贴图
public final class SpriteFrames {

    int imageIndex; // 当前资源
    private short[] regions;  // 主图资源 代表碎图
    private int frameCount;
    byte[][] frames;
    byte[] points;
    private int mapCount;
    byte[][] frameMap;
    short[] offsets;

    private static int[] boxBuf = new int[32];
    // 对齐后的绘制区域 x y w h
    private static int[] clipBox = new int[4];
    private static int[] offsetBuf = new int[4];// 碎图边界 left top right bottom

    // 读取全部 贴图 所需的信息 最主要的是碎图信息
    public final void readFrames(DataInputStream in) throws IOException {
        imageIndex = in.readShort();
        short n = in.readShort();
        // Each region takes four shorts, source x, y, width and height, in the order drawFrame
        // reads them.
        regions = new short[n << 2];
        for (int i = 0; i < n; i++) {
            regions[i << 2] = in.readShort();
            regions[(i << 2) + 1] = in.readShort();
            regions[(i << 2) + 2] = in.readShort();
            regions[(i << 2) + 3] = in.readShort();
        }
        frameCount = in.readShort(); // 读取帧信息
        frames = new byte[frameCount][];
        for (int i = 0x0; i < frameCount; i++) {
            // A frame is a 2-byte header that the readers skip, then 4 bytes per piece: a
            // little-endian region word with two flip bits, followed by signed x and y offsets.
            frames[i] = new byte[((in.readByte() & 0xff) << 2) + 2]; // 帧细节信息
            in.readFully(frames[i]);
        }
        points = new byte[(in.readByte() & 0xff) << 2]; // 点信息
        in.readFully(points);
        mapCount = in.readShort();// 根据动作 调度 帧信息
        frameMap = new byte[mapCount][];
        for (int i = 0x0; i < mapCount; i++) {
            frameMap[i] = new byte[((in.readByte() & 0xff) << 1) + 1];
            in.readFully(frameMap[i]);
        }
        offsets = new short[(in.readByte() & 0xff) << 2]; // 偏移信息
        for (int i = 0x0; i < offsets.length; i++) {
            offsets[i] = in.readShort();
        }
    }

    // 通过帧信息 绘画帧 核心
    public final void drawFrame(Graphics g, // 画笔
            int frameIndex, // 帧信息 对应关联的碎图信息
            int anchorX, int anchorY, boolean transformFlag) {
        // 代表这么一个大图
        Image image = GameMenu.images[imageIndex];
        // 代表坐标和碎图的绑定
        byte[] detail = frames[frameIndex];
        // 每4个数值 为一张碎片图的信息
        int length = detail.length;
        int i = 2;
        while (i < length) {
            // 连续读两个字节 低位在前
            int info = detail[i++] & 0xff;
            info |= (detail[i++] & 0xff) << 8;

            int transform = 0;
            // Bit 15 gives Sprite transform 2 (TRANS_MIRROR) and bit 14 gives 1
            // (TRANS_MIRROR_ROT180, a vertical flip). Both bits together make 3 (TRANS_ROT180).
            // The low 14 bits index the regions.
            if ((info & 32768) != 0) {
                transform = 2;
            }
            if ((info & 16384) != 0) {
                transform |= 1;
            }
            int regionIndex = (info & 16383) << 2;
            int srcX = this.regions[regionIndex];
            int srcY = this.regions[regionIndex + 1];
            short srcWidth = this.regions[regionIndex + 2];
            short srcHeight = this.regions[regionIndex + 3];
            int offsetX = detail[i++];
            int offsetY = detail[i++];
            // Mirroring the whole frame toggles the horizontal flip and reflects each piece about
            // the anchor. A piece at offset 5 with width 10 covers 5..15 and moves to -15..-5.
            if (transformFlag) { // 调整方向
                transform ^= 2;
                offsetX = -offsetX - srcWidth;
            }
            g.drawRegion(image, srcX, srcY, // 碎图坐标
                    srcWidth, srcHeight, // 宽高信息
                    transform, // 转换操作
                    offsetX + anchorX, // 目标位置
                    offsetY + anchorY,
                    20); // 对齐原点
        }
    }

    // 根据帧批次 进行绘制
    public final void drawMappedFrame(Graphics g, int frameIndex,
                                      int x, int y, boolean mirror) {
        int v = frameMap[frameIndex][1];
        drawFrame(g, v & 255, x, y, mirror);
    }

    protected final void computeBounds(int[] bounds, int frameIndex) {
        // Frame -1 has nothing to measure and yields an empty box.
        if (frameIndex == -1) {
            bounds[0] = bounds[1] = bounds[2] = bounds[3] = 0;
            return;
        }

        bounds[0] = 0x0;
        bounds[2] = -1;
        byte[] frameData = frames[frameMap[frameIndex][1] & 0xff];
        int i = 2;
        int length = frameData.length;

        while (i < length) {
            int res = frameData[i++] & 0xff;
            res |= (frameData[i++] & 0xff) << 0x8;
            int regionIndex = (res & 16383) << 2;
            // offsetBuf holds the piece's left, top, right and bottom, relative to the frame
            // origin.
            offsetBuf[0] = frameData[i++];
            offsetBuf[1] = frameData[i++];
            offsetBuf[2] = offsetBuf[0] + regions[regionIndex + 2];
            offsetBuf[3] = offsetBuf[1] + regions[regionIndex + 3];

            Geometry.union(bounds, offsetBuf);
        }

        // Right and bottom become width and height, so callers read x, y, w and h; a left edge of
        // -4 and a right edge of 4 give width 8.
        bounds[2] -= bounds[0];
        bounds[3] -= bounds[1];
    }

    public final void drawAligned(Graphics g, // 上下文
                                  int frameIndex,
                                  int[] rect, // 基准区域
                                  int refMode,
                                  int[] info)
    {
        computeBounds(boxBuf, frameIndex);
        rect[4] = boxBuf[2];
        rect[5] = boxBuf[3];
        // 水平和垂直都居中对齐
        int anchor = 3;
        System.arraycopy(rect, 0, clipBox, 0, 4);
        // If the frame has no positive size in a direction, the rectangle's own width or height is
        // used for centring.
        if (rect[4] > 0) {
            clipBox[2] = rect[4];
        }
        if (rect[5] > 0) {
            clipBox[3] = rect[5];
        }
        if ((anchor & 1) != 0) {
            // Only centring applies, since anchor is 3. With rect x 10, width 100 and a frame 40
            // wide, clipBox[0] becomes 10+30=40.
            clipBox[0] += rect[2] - clipBox[2] >> 1;
        } else if ((anchor & 8) != 0) {
            clipBox[0] += rect[2] - clipBox[2];
        }
        if ((anchor & 2) != 0) {
            clipBox[1] += rect[3] - clipBox[3] >> 1;
        } else if ((anchor & 0x20) != 0) {
            clipBox[1] += rect[3] - clipBox[3];
        }

        // Subtracting the frame's left and top edges places the measured box at the centred spot,
        // not the frame's origin. With a left edge of -20 the draw x is 60, and the frame spans
        // 40..80.
        clipBox[0] -= boxBuf[0];
        clipBox[1] -= boxBuf[1];

        drawMappedFrame(g, frameIndex, clipBox[0], clipBox[1], false);
    }
}
