/*
 * Checks BitmapFont and SpriteFrames by drawing into off-screen images and reading pixels back.
 * blank gives a 120 by 60 black image, and lit counts a pixel as set when its colour, ignoring
 * alpha, is not black. glyphFor reads the glyph index that getCharWidth leaves in a static field
 * of BitmapFont.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FontAndSpriteTest {

    @BeforeClass
    public static void startGame() {
        GameDriver.start();
    }

    private static Image blank() {
        Image image = Image.createImage(120, 60);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 120, 60);
        return image;
    }

    private static boolean lit(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return (rgb[0] & 0xffffff) != 0;
    }

    private static int glyphFor(char ch) {
        GameMenu.fonts[3].getCharWidth(ch);
        return (Integer) GameDriver.read(BitmapFont.class, "glyphIndex");
    }

    @Test
    public void glyphLookupFindsTheFirstAMiddleAndTheLastCharacterAndGivesZeroForAnUnknownOne() {
        char[] keys = GameMenu.fonts[3].charKeys;
        // charKeys holds the character count at index 1, the characters from index 2, and their
        // glyph numbers right after them in the same order.
        int count = keys[1];
        assertEquals(keys[2 + count], glyphFor(keys[2]));
        assertEquals(keys[2 + count + 5], glyphFor(keys[2 + 5]));
        assertEquals(keys[2 + count + count - 1], glyphFor(keys[2 + count - 1]));
        // A character absent from the table maps to 0.
        assertEquals(0, glyphFor('A'));
    }

    @Test
    public void drawStringShiftsByTheWidthAndTheLineHeightForItsAnchor() {
        // font 4 glyphs are 6 by 8: "12" is 12 wide
        int[][] anchorsAndCorners = { { 0, 50, 20 }, { 1, 44, 20 }, { 8, 38, 20 }, { 2, 50, 16 }, { 32, 50, 12 } };
        for (int[] c : anchorsAndCorners) {
            Image image = blank();
            GameMenu.fonts[4].drawString("12", image.getGraphics(), 50, 20, c[0]);
            // Lit at the corner, dark just left of and above it, lit at the far corner 11 and 7
            // away, and dark one pixel past it, so both size and place are checked.
            assertTrue("anchor " + c[0], lit(image, c[1], c[2]));
            assertFalse("anchor " + c[0], lit(image, c[1] - 1, c[2]));
            assertFalse("anchor " + c[0], lit(image, c[1], c[2] - 1));
            assertTrue("anchor " + c[0], lit(image, c[1] + 11, c[2] + 7));
            assertFalse("anchor " + c[0], lit(image, c[1] + 12, c[2] + 7));
        }
    }

    /**
     * One frame of two pieces: a 10 x 4 region at 4, -3 and a 6 x 8 region at -2, 5, read from a
     * stream that hands over one byte a call, as a stream may.
     */
    private static SpriteFrames twoPieceSet() throws IOException {
        byte[] data = {
            0, 0, 0, 2, 0, 0, 0, 0, 0, 10, 0, 4, 0, 0, 0, 0, 0, 6, 0, 8,
            0, 1, 2, 0, 0, 0, 0, 4, -3, 1, 0, -2, 5,
            0,
            0, 1, 1, 0, 0, 0,
            0 };
        SpriteFrames set = new SpriteFrames();
        // The wrapper returns at most one byte per bulk read, so readFrames has to cope with short
        // reads.
        set.readFrames(new DataInputStream(new FilterInputStream(new ByteArrayInputStream(data)) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        }));
        return set;
    }

    @Test
    public void boundsAreTheUnionOfThePiecesAndMinusOneIsEmpty() throws IOException {
        SpriteFrames set = twoPieceSet();
        int[] bounds = { 7, 7, 7, 7 };
        set.computeBounds(bounds, 0);
        // Left comes from the 6-wide piece at -2 and top from the piece at -3, whatever the array
        // held before.
        assertArrayEquals(new int[] { -2, -3, 16, 16 }, bounds);
        set.computeBounds(bounds, -1);
        assertArrayEquals(new int[] { 0, 0, 0, 0 }, bounds);
    }

    @Test
    public void aMirroredFrameReflectsEachPieceAboutTheAnchor() throws IOException {
        SpriteFrames set = twoPieceSet();
        Image image = blank();
        set.drawFrame(image.getGraphics(), 0, 50, 20, true);
        // the 10 wide piece at x 4 covers 36..45, the 6 wide one at x -2 covers 46..51
        assertTrue(lit(image, 36, 17));
        assertTrue(lit(image, 45, 17));
        assertFalse(lit(image, 35, 17));
        assertFalse(lit(image, 46, 17));
        assertTrue(lit(image, 46, 25));
        assertTrue(lit(image, 51, 25));
        assertFalse(lit(image, 52, 25));
        assertFalse(lit(image, 45, 25));
    }
}
