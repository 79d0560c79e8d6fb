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
    public final void setBounds(int x, int y, int width, int height, int margin) {
        marginWidth = margin;
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
    }

    // Sets viewport from {x,y,w,h} with a fixed margin; second arg ignored
    public final void setBoundsArray(int bounds[], int ignored) {
        marginWidth = 27;
        viewX = bounds[0];
        viewY = bounds[1];
        viewWidth = bounds[2];
        viewHeight = bounds[3];
    }

    // Adjusts scroll position by a pixel delta
    public final void scrollBy(int delta) {
        setScrollOffset(scrollOffset + delta);
    }

    // Adjusts scroll by one page distance (pageStep)
    public final void scrollPage(int ignored) {
        setScrollOffset(scrollOffset + pageStep);
    }

    // Clamps scrollOffset into [0, maxScroll]
    public final void setScrollOffset(int offset) {
        if (offset < 0) {
            scrollOffset = 0;
            return;
        }
        if (offset > maxScroll) {
            scrollOffset = maxScroll;
            return;
        } else {
            scrollOffset = offset;
            return;
        }
    }

    // True when the offset lies within 0..maxScroll inclusive
    public final boolean isValidScroll(int offset) {
        return offset >= 0 && offset <= maxScroll;
    }

    // True when already scrolled to the bottom
    public final boolean isAtEnd() {
        return scrollOffset == maxScroll;
    }

    // Sets selection; -2 means last, out-of-range clamps, then scrolls the item into view; returns the previous selection
    public final int selectItem(int index) {
        int previous = selectedIndex;
        if (lineCount == 0) {
            selectedIndex = -1;
        } else if (index == -2) {
            selectedIndex = lineCount - 1;
        } else if (index < 0) {
            selectedIndex = 0;
        } else if (index >= lineCount) {
            selectedIndex = lineCount - 1;
        } else {
            selectedIndex = index;
        }
        if (lineCount == 0) {
            return previous;
        }
        if (selectedIndex == -1) {
            setScrollOffset(0);
            return previous;
        }
        int top = -scrollOffset;
        for (int row = 0; row < selectedIndex; row++) {
            top += lines[row][0];
        }
        if (top < 0) {
            scrollBy(top);
        } else {
            int overflow;
            if ((overflow = top - (viewHeight - lines[selectedIndex][0])) > 0) {
                scrollBy(overflow);
            }
        }
        return previous;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setCell(int row, int column, int value) {
        cells[row * columns + column] = value;
    }

    public final int getCell(int row, int column) {
        return cells[row * columns + column];
    }

    // Ignores its argument and always selects alignment 0x11
    public final void setAlignment(int ignored) {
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
        int x = hasScrollbar ? viewX : viewX + (marginWidth >> 1);
        int textWidth = viewWidth - marginWidth;
        if ((alignFlags & 1) != 0) {
            x += textWidth >> 1;
        } else if ((alignFlags & 8) != 0) {
            x += textWidth;
        }
        int y = viewY - scrollOffset;
        if (centered && viewHeight > contentHeight) {
            y += viewHeight - contentHeight >> 1;
        }
        for (int row = 0; row < lineCount; row++) {
            char rowPixels;
            if (y + (rowPixels = lines[row][0]) > viewY) {
                paintLine(row, g, x, y, alignFlags, selectedIndex == row, viewMode);
            }
            y += rowPixels;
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
        int x = viewX + viewWidth - 4;
        int thumbHeight = viewHeight * viewHeight / contentHeight;
        int thumbY = scrollOffset * viewHeight / contentHeight;
        g.setColor(0xeeeeee);
        g.drawLine(x, viewY, x, viewY + viewHeight);
        g.setColor(0xffffff);
        g.fillRect(x - 2, viewY + thumbY, 4, thumbHeight);
    }

    // Renders one logical line's segments; with colourCodes set, interprets 'z'<digit> color and 'g' reset escapes
    protected void paintLine(int row, Graphics g, int x, int y, int anchor, boolean selected, boolean colourCodes) {
        char text[];
        int segment = (text = lines[row])[3];
        for (int end = text[4]; segment < end && y < viewY + viewHeight; y += lineHeight) {
            if (y >= viewY) {
                if (colourCodes) {
                    int dx = 0;
                    for (int pos = buffer[segment]; pos < buffer[segment] + buffer[segment + 1]; pos++) {
                        char c;
                        if ((c = text[pos]) == 'z') {
                            int colour = Integer.parseInt(String.valueOf(text[pos + 1]));
                            g.setColor(Unit.colors[colour]);
                            pos++;
                        } else if (c == 'g') {
                            g.setColor(0);
                        } else {
                            g.drawChar(c, x + dx, y, anchor);
                            dx += Display.font.charWidth(c);
                        }
                    }

                } else {
                    g.drawChars(text, buffer[segment], buffer[segment + 1], x, y + 10, anchor);
                }
            }
            segment += 2;
        }

    }

}
