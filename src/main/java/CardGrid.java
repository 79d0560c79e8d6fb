/*
 * Lists every owned item whose 14-entry record in GameData.itemData has 4 in field 10, and shows
 * it as a card in a three-row, six-column grid. A footer panel holds the selected card's labels,
 * and a scrollbar on the right tracks scrolling. paint rebuilds cardIds only while needsRefresh is
 * set, then draws the grid and calls handleTouch. Scrolling moves one row of six cards at a time.
 * cursorIndex is the visible cell, 0 to 17, and pageIndex is the number of rows scrolled past, so
 * the chosen card is always cardIds[cursorIndex + pageIndex * 6]. handleInput and handleTouch
 * change this pair, and clicked marks a second tap on the selected cell.
 */
import javax.microedition.lcdui.Graphics;

// 3x6 card inventory grid with paging, description panel, counts badge, and right scrollbar
public final class CardGrid {

    /**
     * Set this to make the next paint rebuild cardIds and the cell metrics; the rebuild clears it
     * again.
     */
    static boolean needsRefresh = true;

    /**
     * Holds card ids in itemCounts order, followed by zeros; an id of 0 marks an empty cell, and
     * the scan never stores one.
     */
    private static int cardIds[] = new int[50];

    /**
     * Filled by computeBounds; entries 2 and 3 are used as cell width and height.
     */
    private static int cellSize[] = new int[6];

    private static int pageIndex = 0;

    private static int cursorIndex = 0;

    private static int cardCount = 0;

    private static int padding = 5;

    private static int pageCount = 0;

    private static int gridWidth = 160;

    private static int gridHeight = 100;

    private static int footerHeight = 66;

    /**
     * Worked out once, when the class loads, from the Display size, so the grid and footer stay
     * centred.
     */
    private static int gridX = (Display.screenWidth - gridWidth) / 2;

    private static int gridY = (Display.screenHeight - gridHeight - footerHeight) / 2;

    /**
     * Set by a second tap on the selected cell; nothing in this class clears it.
     */
    static boolean clicked = false;

    // Draws the grid: refreshes owned card list when needsRefresh, paints 3x6 cells with sprites and counts,
    // shows description panel for selected card and a scrollbar for the pages
    public static void paint(Graphics g) {
        g.setFont(Display.font);
        if (needsRefresh) {
            cardCount = 0;
            for (int i = 0; i < cardIds.length; i++) {
                cardIds[i] = 0;
            }

            // Index 0 is skipped, so a card id is never 0 and 0 can stay the empty marker.
            for (int j = 1; j < Unit.itemCounts.length; j++) {
                if (Unit.itemCounts[j] != 0 && GameData.itemData[j * 14 + 10] == 4) {
                    cardIds[cardCount++] = j;
                }
            }

            // Splits the list into rows of six; the row count drives the scrollbar range.
            pageCount = GuiRenderer.ceilDiv(cardCount, 6);
            GameMenu.headPanel.computeBounds(cellSize, 0);
            needsRefresh = false;
        }
        GuiRenderer.drawBox(g, 0xeac155, gridX, (padding << 1) + gridY, gridWidth, gridHeight, 1);
        // The footer box starts 2 px above the grid box's bottom edge, so their borders overlap.
        GuiRenderer.drawBox(g, 0xeac155, gridX, ((padding << 1) + gridY + gridHeight) - 2, gridWidth, footerHeight, 1);
        g.setColor(0x6f4618);
        g.fillRect(gridX + (padding << 1), (padding << 2) + gridY, gridWidth - (padding << 2), gridHeight - (padding << 2));
        g.fillRect(gridX + padding * 3, ((padding << 2) + gridY + gridHeight) - 2, gridWidth - padding * 6, footerHeight - (padding << 2));
        int j = 0;
        int k = 0;
        for (int l = 0; l <= 17; l++) {
            g.setColor(0x502105);
            // Cell l sits in column l % 6 and row l / 6; with padding 5, cell 7 lands at x = gridX
            // + 20 + width and y = gridY + 40 + height.
            g.fillRect(j = gridX + padding * (3 + l % 6) + cellSize[2] * (l % 6), k = padding * (6 + ((l / 6) << 1)) + gridY + cellSize[3] * (l / 6), cellSize[2], cellSize[3]);
            g.setColor(0xeac155);
            g.drawRect(j, k, cellSize[2], cellSize[3]);
            // Adds the scrolled rows to the cell index to get the list position.
            if (cardIds[l + pageIndex * 6] > 0) {
                GameMenu.headPanel.drawMappedFrame(g, GameData.itemData[cardIds[l + pageIndex * 6] * 14 + 11], j, k, false);
                // Redraws the border green for the cursor cell and gold for the others.
                g.setColor(l != cursorIndex ? 0xeac155 : 0xff00);
                g.drawRect(j, k, cellSize[2], cellSize[3]);
                g.setColor(0xffffff);
                // Draws the owned count two-thirds of the way across the cell and halfway down.
                GameMenu.fonts[4].drawString((new StringBuffer()).append(Unit.itemCounts[cardIds[l + pageIndex * 6]]).toString(), g, j + ((cellSize[2] << 1) / 3), k + cellSize[3] / 2, 0);
            }
        }
        // With no cards every cell is empty, so no description is drawn.
        if (cardCount > 0) {
            g.setColor(0xffffff);
            // Label ids come from fields 6 and 7 of the selected card's record.
            GameMenu.drawWrappedText(g, (new StringBuffer("r")).append(GameMenu.labels[GameData.itemData[cardIds[cursorIndex + pageIndex * 6] * 14 + 6]]).append(":g").append(GameMenu.labels[GameData.itemData[cardIds[cursorIndex + pageIndex * 6] * 14 + 7]]).toString(), gridX + (padding << 2), (padding << 2) + gridY + gridHeight - 2, gridWidth - padding * 6, footerHeight - (padding << 2), 0xffffff, true);
        }
        // Three rows are visible at once, so the scroll position can go up to pageCount - 3.
        GuiRenderer.drawHorizontalScrollbar(g, 0x502105, 0xcb9940, gridX + gridWidth - (padding << 2), (padding << 2) + gridY, gridHeight - (padding << 2), pageIndex, pageCount - 3);
        // Hit testing runs during paint, so the tap rectangles match the cells just drawn.
        handleTouch(g);
    }

    public static void resetPaging() {
        pageIndex = cursorIndex = 0;
    }

    /**
     * Returns 0 when the cursor is on an empty cell.
     */
    public static int getSelectedCard() {
        return cardIds[cursorIndex + pageIndex * 6];
    }

    // Moves cursor ±6/±1 and pages when crossing top/bottom; clamps at list ends; resets menu scroll after each move
    public static void handleInput() {
        if (Display.isKeyPressed(0x8002)) {
            // At cell 0 with rows above, scrolls up one row and moves to cell 5; list position p*6
            // becomes (p-1)*6+5, the card just before it.
            if (pageIndex > 0 && cursorIndex == 0) {
                pageIndex--;
                cursorIndex = 5;
            } else if (--cursorIndex < 0) {
                cursorIndex = 0;
            }
            GameMenu.resetScroll();
        } else if (Display.isKeyPressed(0x8003)) {
            // At cell 17 with cards beyond the visible 18, scrolls down one row and moves to cell
            // 12, which is list position p*6+18, the next card.
            if ((18 + 6 * pageIndex) < cardCount && cursorIndex == 17) {
                pageIndex++;
                cursorIndex = 12;
            } else if ((++cursorIndex + 6 * pageIndex) > cardCount - 1) {
                cursorIndex--;
            }
            GameMenu.resetScroll();
        } else if (Display.isKeyPressed(0x8000)) {
            // In the top row, scrolling up one row keeps the cell, so the selection moves up six
            // cards.
            if (pageIndex > 0 && cursorIndex < 6) {
                pageIndex--;
            } else if ((cursorIndex -= 6) < 0) {
                cursorIndex += 6;
            }
            GameMenu.resetScroll();
        } else if (Display.isKeyPressed(0x8001)) {
            if (cursorIndex >= 12) {
                // Down on the bottom row scrolls one row, and the page is put back if the cursor
                // would then point past the last card.
                if ((18 + 6 * pageIndex) < cardCount) {
                    pageIndex++;
                }
                if (cursorIndex + 6 * pageIndex > cardCount - 1) {
                    pageIndex--;
                }
            } else if ((cursorIndex += 6) + 6 * pageIndex > cardCount - 1) {
                cursorIndex -= 6;
            }
            GameMenu.resetScroll();
        }
    }

    // Touch: selects the tapped cell, or sets 'clicked' when the tapped cell is already selected
    private static void handleTouch(Graphics g) {
        if (Display.pointerDisabled) {
            return;
        }
        g.setColor(0xff0000);
        int k = 0;
        int l = 0;
        for (int i1 = 0; i1 <= 17; i1++) {
            // Only cells holding a card can be tapped.
            if (cardIds[i1 + pageIndex * 6] > 0) {
                // Uses the same cell geometry as paint; the rectangle is given as left, top,
                // right, bottom.
                GuiRenderer.fillMetrics(GuiRenderer.hitRect, k = gridX + padding * (3 + i1 % 6) + cellSize[2] * (i1 % 6), l = padding * (6 + ((i1 / 6) << 1)) + gridY + cellSize[3] * (i1 / 6), k + cellSize[2], l + cellSize[3]);
                if (Display.isTapped(GuiRenderer.hitRect)) {
                    // A first tap moves the cursor, and a tap on the cell already selected sets
                    // clicked.
                    if (cursorIndex != i1) {
                        cursorIndex = i1;
                        GameMenu.resetScroll();
                    } else {
                        clicked = true;
                    }
                }
            }
        }
    }

}
