import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Scrolling text box: wraps text into width-limited lines, supports a selected item,
// inline 'z' color switches, and vertical scrolling.
public class ScrollText {

    int viewX;

    int viewY;

    int viewWidth;

    int viewHeight;

    int marginWidth;

    int contentHeight;

    int scrollOffset;

    int maxScroll;

    int selectedIndex;

    private boolean hasScrollbar;

    int lineHeight;

    int alignFlags;

    private Font font;

    private boolean dirty;

    char fillChar;

    boolean centered;

    int pageStep;

    char[][] lines;

    private int maxLines;

    int lineCount;

    char[] buffer;

    private int bufferLength;

    private int[] cells;

    private int columns;

    private static boolean highlighted = false;

    private static char colorCode;

    // maxLines: entry slot limit; columns: cells per entry; line height is font height * 11/10 + 1
    public ScrollText(int maxLines, int columns, Font font) {
        buffer = new char[0x100];
        this.maxLines = maxLines;
        lines = new char[this.maxLines << 1][];
        this.columns = columns;
        cells = new int[this.columns * maxLines];
        this.font = font;
        lineHeight = (font.getHeight() * 11) / 10 + 1;
        reset();
    }

    // Zeros all layout state and restores the default alignment flags
    public final void reset() {
        lineCount = 0;
        bufferLength = 0;
        contentHeight = scrollOffset = maxScroll = pageStep = 0;
        alignFlags = 0x14;
        dirty = true;
        centered = true;
        fillChar = '\0';
    }

    // Viewport rectangle plus right-hand padding used when wrapping text
    public final void setBounds(int i, int j, int k, int l, int i1) {
        marginWidth = i1;
        viewX = i;
        viewY = j;
        viewWidth = k;
        viewHeight = l;
    }

    // Sets viewport from {x,y,w,h} with a fixed margin; second arg ignored
    public final void setBoundsArray(int ai[], int i) {
        marginWidth = 27;
        viewX = ai[0];
        viewY = ai[1];
        viewWidth = ai[2];
        viewHeight = ai[3];
    }

    // Adjusts scroll position by a pixel delta
    public final void scrollBy(int i) {
        setScrollOffset(scrollOffset + i);
    }

    // Adjusts scroll by one page distance (pageStep)
    public final void scrollPage(int i) {
        setScrollOffset(scrollOffset + pageStep);
    }

    // Clamps scrollOffset into [0, maxScroll]
    public final void setScrollOffset(int i) {
        if (i < 0) {
            scrollOffset = 0;
            return;
        }
        if (i > maxScroll) {
            scrollOffset = maxScroll;
            return;
        } else {
            scrollOffset = i;
            return;
        }
    }

    // True when the offset lies within 0..maxScroll inclusive
    public final boolean isValidScroll(int i) {
        return i >= 0 && i <= maxScroll;
    }

    // True when already scrolled to the bottom
    public final boolean isAtEnd() {
        return scrollOffset == maxScroll;
    }

    // Sets selection; -2 means last, out-of-range clamps, then scrolls the item into view; returns the previous selection
    public final int selectItem(int i) {
        int j = selectedIndex;
        if (lineCount == 0) {
            selectedIndex = -1;
        } else if (i == -2) {
            selectedIndex = lineCount - 1;
        } else if (i < 0) {
            selectedIndex = 0;
        } else if (i >= lineCount) {
            selectedIndex = lineCount - 1;
        } else {
            selectedIndex = i;
        }
        if (lineCount == 0) {
            return j;
        }
        if (selectedIndex == -1) {
            setScrollOffset(0);
            return j;
        }
        int k = -scrollOffset;
        for (int l = 0; l < selectedIndex; l++) {
            k += lines[l][0];
        }
        if (k < 0) {
            scrollBy(k);
        } else {
            int i1;
            if ((i1 = k - (viewHeight - lines[selectedIndex][0])) > 0) {
                scrollBy(i1);
            }
        }
        return j;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setCell(int i, int j, int k) {
        cells[i * columns + j] = k;
    }

    public final int getCell(int i, int j) {
        return cells[i * columns + j];
    }

    // Ignores its argument and always selects alignment 0x11
    public final void setAlignment(int i) {
        alignFlags = 0x11;
    }

    // Appends a line (overwriting the last slot when full), wraps it to viewWidth - marginWidth,
    // stores its segments in buffer[] and its pixel height in line[0]; returns its row index
    public final int addLine(String s) {
        int i = s != null ? s.length() : 0;
        i += 6;
        if (i > 512) {
            i = 512;
        }
        int j;
        if (lineCount == maxLines) {
            j = lineCount - 1;
            // the last slot's segments are the last in buffer[], so their room is taken again
            bufferLength = lines[j][3];
        } else {
            j = lineCount++;
        }
        if (lines[j] == null || lines[j].length < i) {
            lines[j] = new char[i];
        }
        i -= 6;
        char ac[] = lines[j];
        ac[1] = '\0';
        ac[0] = '\0';
        ac[3] = '\0';
        ac[4] = '\0';
        ac[5] = fillChar;
        ac[2] = (char) i;
        dirty = true;
        int k = lineCount - 1;
        if (i > 0) {
            s.getChars(0, i, lines[k], 6);
        }
        int l = viewWidth - marginWidth;
        char ac1[] = lines[k];
        ac1[1] = (char) l;
        char c = ac1[2];
        int i1;
        // a line has at most one segment per character, plus one
        if (bufferLength + (c + 1 << 1) > buffer.length) {
            char grown[] = new char[bufferLength + (c + 1 << 1) << 1];
            System.arraycopy(buffer, 0, grown, 0, bufferLength);
            buffer = grown;
        }
        if (ac1[5] != '\0' && ac1[5] == '\001') {
            buffer[bufferLength] = '\006';
            buffer[bufferLength + 1] = c;
            i1 = 1;
        } else {
            i1 = wrapLine(l, k, 6, c, buffer, bufferLength);
        }
        // wrapLine may have replaced lines[k], so both arrays are updated
        lines[k][3] = (char) bufferLength;
        ac1[3] = (char) bufferLength;
        bufferLength += i1 << 1;
        lines[k][4] = (char) bufferLength;
        ac1[4] = (char) bufferLength;
        char c1 = (char) (((ac1[4] - ac1[3]) >> 1) * lineHeight);
        ac1[0] = c1;
        lines[k][0] = c1;
        return k;
    }

    // Sets the flag char stored with new lines; '\001' disables wrapping
    public final void setFillChar(char c) {
        fillChar = c;
    }

    // Sums line heights, sets maxScroll (page-aligned when pageStep>0), re-clamps offset, and flags scrollbar
    protected final void updateLayout() {
        contentHeight = 0;
        for (int i = 0; i < lineCount; i++) {
            contentHeight += lines[i][0];
        }
        maxScroll = contentHeight - viewHeight;
        if (pageStep > 0) {
            maxScroll = (((contentHeight + pageStep) - 1) / pageStep - 1) * pageStep;
        }
        if (maxScroll < 0) {
            maxScroll = 0;
        }
        setScrollOffset(scrollOffset);
        hasScrollbar = contentHeight > 0 && maxScroll > 0;
        dirty = false;
    }

    // Wraps a raw line into width-limited segments (start, length pairs in ac), carrying an active
    // color switch over to the next segment; returns segment count
    private int wrapLine(int i, int j, int k, int l, char ac[], int i1) {
        int textLength = l;
        int j1 = 0;
        int k1 = i1;
        l += 6;
        k1++;
        ac[i1] = '\006';
        char ac1[] = lines[j];
        while (k < l) {
            char c;
            if ((c = ac1[k]) == '\r' || c == '+') {
                ac[k1] = (char) (k++ - ac[k1 - 1]);
                k1++;
                if (k < l) {
                    if ((c = ac1[k]) == '+' && c != ac1[k - 1]) {
                        k++;
                    }
                    ac[k1++] = (char) k;
                    j1 = 0;
                }
            } else if (c != 'z' && c != 'g') {
                int l1;
                if ((j1 += l1 = font.charWidth(c)) > i) {
                    if (highlighted && textLength + 3 < 0x100) {
                        char ac2[] = new char[l + 3];
                        System.arraycopy(ac1, 0, ac2, 0, l);
                        ac2[k++] = 'g';
                        ac2[k++] = 'z';
                        ac2[k++] = colorCode;
                        System.arraycopy(ac1, k - 3, ac2, k, l - k + 3);
                        l += 3;
                        textLength += 3;
                        lines[j] = ac2;
                        ac1 = ac2;
                        ac[k1] = (char) ((k - 2) - ac[k1 - 1]);
                        ac[++k1] = (char) (k - 2);
                        k1++;
                        j1 = l1;
                    } else {
                        ac[k1] = (char) (k - ac[k1 - 1]);
                        ac[++k1] = (char) k;
                        k1++;
                        j1 = l1;
                    }
                }
                k++;
            } else {
                if (c == 'z') {
                    colorCode = ac1[k + 1];
                    k += 2;
                    highlighted = true;
                } else {
                    k++;
                    highlighted = false;
                }
            }
        }
        if (((k1 - i1) & 1) != 0) {
            ac[k1] = (char) (l - ac[k1 - 1]);
            k1++;
        }
        int i2;
        return (i2 = k1 - i1) >> 1;
    }

    // Draws visible lines and the scrollbar; viewMode enables color escapes in lines
    public final void paint(Graphics g, boolean viewMode) {
        if (dirty) {
            updateLayout();
        }
        g.setClip(viewX, viewY, viewWidth, viewHeight + 10);
        int k = hasScrollbar ? viewX : viewX + (marginWidth >> 1);
        int l = viewWidth - marginWidth;
        if ((alignFlags & 1) != 0) {
            k += l >> 1;
        } else if ((alignFlags & 8) != 0) {
            k += l;
        }
        int i2 = viewY - scrollOffset;
        if (centered && viewHeight > contentHeight) {
            i2 += viewHeight - contentHeight >> 1;
        }
        for (int j2 = 0; j2 < lineCount; j2++) {
            char c1;
            if (i2 + (c1 = lines[j2][0]) > viewY) {
                paintLine(j2, g, k, i2, alignFlags, selectedIndex == j2, viewMode);
            }
            i2 += c1;
        }

        if (hasScrollbar && marginWidth > 0) {
            paintScrollbar(g);
        }
    }

    // Draws the scrollbar track and thumb at the right edge
    protected void paintScrollbar(Graphics g) {
        if (contentHeight == 0) {
            return;
        }
        int i = viewX + viewWidth - 4;
        int j = viewHeight * viewHeight / contentHeight;
        int k = scrollOffset * viewHeight / contentHeight;
        g.setColor(0xeeeeee);
        g.drawLine(i, viewY, i, viewY + viewHeight);
        g.setColor(0xffffff);
        g.fillRect(i - 2, viewY + k, 4, j);
    }

    // Renders one logical line's segments; with flag1 set, interprets 'z'<digit> color and 'g' reset escapes
    protected void paintLine(int i, Graphics g, int j, int k, int l, boolean flag, boolean flag1) {
        char ac[];
        int i2 = (ac = lines[i])[3];
        for (int i1 = ac[4]; i2 < i1 && k < viewY + viewHeight; k += lineHeight) {
            if (k >= viewY) {
                if (flag1) {
                    int i4 = 0;
                    for (int j1 = buffer[i2]; j1 < buffer[i2] + buffer[i2 + 1]; j1++) {
                        char c2;
                        if ((c2 = ac[j1]) == 'z') {
                            int j3 = Integer.parseInt(new StringBuffer(String.valueOf(ac[j1 + 1])).toString());
                            g.setColor(Unit.colors[j3]);
                            j1++;
                        } else if (c2 == 'g') {
                            g.setColor(0);
                        } else {
                            g.drawChar(c2, j + i4, k, l);
                            i4 += Display.font.charWidth(c2);
                        }
                    }

                } else {
                    g.drawChars(ac, buffer[i2], buffer[i2 + 1], j, k + 10, l);
                }
            }
            i2 += 2;
        }

    }

}
