/*
 * Draws and drives a single shared inventory screen with two modes. render shows the party member
 * chosen by currentIndex, a three-tab item grid, item detail text and stacked popups for using,
 * discarding and comparing items. renderBagList draws a selling list with a quantity picker and
 * applies sales to Unit.itemCounts and Unit.gold. Both modes share the cursor2/page grid position
 * and the usePending, confirmUse and popupOption dialog flags. Key handlers (handleKeys, the key
 * code inside renderBagList) and tap handlers only set flags, and a later render call acts on
 * them, so equipping, consuming and discarding happen while drawing. Item lists are rebuilt from
 * Unit.itemCounts, reading category and price fields from 14-short item records in
 * GameData.itemData.
 */
import javax.microedition.lcdui.Graphics;

public final class BagScreen extends GuiRenderer
{

    /**
     * Created on the first getInstance call; all cursor, tab and popup state lives in this one
     * object and persists between openings of the screen.
     */
    private static BagScreen instance = null;
    /**
     * Item ids listed by the current bag tab, filled from index 0 by filterItems with unused
     * entries zeroed. The highlighted entry is itemIndices[cursor2 + page * 5]. Being static, it
     * is shared by all users of the class.
     */
    private static int[] itemIndices = new int[100];
    /**
     * Entries 0 to 5 label the six attributes in the comparison panel, in the same order as
     * attrOffsets; entries 7 and 8 head the panel's upper and lower blocks.
     */
    private String[] statNames = {"\u4f53\u529b:", "\u771f\u6c14:", "\u653b\u51fb:", "\u9632\u5fa1:", "\u66b4\u51fb:", "\u653b\u901f:", "\u7b49\u7ea7\uff1a", "\u5f53\u524d\u5df2\u88c5\u5907\u5c5e\u6027", "\u5bf9\u6bd4\u88c5\u5907\u5c5e\u6027"};
    /**
     * Popup rows for equipment: row 0 leads to using the item, row 1 to the discard dialog and row
     * 2 to the comparison panel, as render routes popupRow in the confirm step.
     */
    private String[] useCompareLabels = {"\u4f7f\u7528", "\u4E22\u5f03", "\u6BD4\u8f83"};
    /**
     * Two-row popup for non-equipment items, so popupRow stays 0 or 1 for them.
     */
    private String[] useDiscardLabels = {"\u4f7f\u7528", "\u4E22\u5f03"};
    /**
     * Entry 0 is overwritten by render with the reason text before the message popup draws it;
     * yesNoFlag picks which entry is drawn.
     */
    private String[] useErrorMessages = {"\u4E0D\u80FD\u4F7F\u7528", "\u5DF2\u5B66\u8BE5\u6280\u80FD"};
    /**
     * Entry 1 is used when item field 13 exceeds stats[0], entry 2 when item field 12 names
     * another owner.
     */
    private String[] errorReasons = {"\u4E0D\u80FD\u4F7F\u7528\u8BE5\u7269\u54C1", "\u7B49\u7EA7\u4E0D\u8DB3", "\u82F1\u96C4\u4E0D\u7B26"};
    private String helpText = "\u5DE6\u3001\u53F3\u952E\u8FDB\u884C\u89D2\u8272\u9009\u62E9,\u4E0A\u3001\u4E0B\u952E\u8FDB\u884C\u7269\u54C1\u680F\u5207\u6362,\u6309\u786E\u5B9A\u952E\u9009\u62E9\u7269\u54C1\u3002";
    /**
     * Amounts shown in the effect popup after a consumable is used, clamped to stats[10] -
     * stats[9] and stats[14] - stats[13], so they can be smaller than what addStat receives.
     */
    private int addedHp = 0;
    private int addedQi = 0;
    /**
     * Frames the effect popup has been shown.
     */
    private int effectFrames = 0;
    private boolean showEffect = false;
    /**
     * Maps an equipment category (item field 10, values 0 to 3) to the stats entry holding the
     * equipped item id: category 0 uses stats[2], 1 uses stats[4], 2 uses stats[3] and 3 uses
     * stats[5].
     */
    private int[] statRowIndex = {2, 4, 3, 5};
    /**
     * Item record field offsets read for the six compared attributes.
     */
    private int[] attrOffsets = {0, 1, 2, 3, 4, 5};
    /**
     * Entries 0 to 2 are drawn for the highlighted tab row, entries 3 to 5 for the same rows when
     * not highlighted.
     */
    private String[] tabLabels = {"\u5986", "\u8ba4", "\u8981", "\u649e", "\u5203", "\u59da"};
    /**
     * First visible grid row; the first shown index is page * 5 in the bag and page * perPage in
     * the selling list.
     */
    private int page = 0;
    private int popupButtonWidth = 50;
    private int popupButtonHeight = 20;
    /**
     * Tab column width: two label characters plus 10 pixels of padding.
     */
    private int leftWidth = labelCharWidth * 2 + 10;
    /**
     * Grid width: what is left of the 200-pixel panel after the tab column and a 15-pixel strip
     * that also holds the scrollbar.
     */
    private int rightWidth = (200 - leftWidth) - 15;
    /**
     * Three tab rows of labelHeight + 4 plus 10 pixels of gaps; with labelHeight 12 this is 16 * 3
     * + 10 = 58.
     */
    private int detailHeight = (labelHeight + 4) * 3 + 4 + 6;
    /**
     * Description area below the grid; with detailHeight 58 it is 220 - 58 - 105 = 57 pixels tall.
     */
    private int bottomHeight = (220 - detailHeight) - 105;
    private int popupHeight;
    /**
     * Highlighted action popup row: 0 to 2 for equipment, 0 or 1 otherwise. The confirm step in
     * render also reads it to choose the action.
     */
    private int popupRow;
    /**
     * Number of five-item rows in the current tab, set by filterItems. The scrollbar range is
     * pageCount - 3 because three rows are visible.
     */
    private int pageCount;
    /**
     * Set when the bag is left, so the next render rebuilds itemIndices once.
     */
    private boolean dirty;
    /**
     * Bag popup chain: actionPopupOpen shows the row list, confirmPopupOpen records that a row was
     * chosen, errorPopupOpen makes render apply the use, and messagePopupOpen shows the refusal
     * text.
     */
    private boolean actionPopupOpen;
    private boolean confirmPopupOpen;
    private boolean errorPopupOpen;
    private boolean messagePopupOpen;
    /**
     * usePending shows the two-button dialog; confirmUse is set when option 0 is accepted and is
     * consumed by the next render.
     */
    private boolean usePending;
    private boolean confirmUse;
    private boolean yesNoFlag;
    /**
     * -1 while the tab column has focus, otherwise the tab whose grid has focus. Tabs 0 and 2 can
     * open the action popup; tab 1 only shows details.
     */
    private int selectedTab;
    /**
     * Highlighted tab, 0 to 2, which filterItems reads to choose the list.
     */
    private int tabIndex;
    /**
     * Cell within the visible grid: 0 to 14 in the bag (three rows of five) and 0 to 20 in the
     * selling list (three rows of seven).
     */
    private int cursor2;
    /**
     * Dialog button choice: 0 accepts and sets confirmUse, 1 cancels.
     */
    private int popupOption;
    private int itemCount;
    private int topOffset;
    /**
     * Sellable item ids for renderBagList, one slot per entry of Unit.itemCounts. Item id 0 is
     * never added, so zero marks an empty slot.
     */
    private int[] filteredIds;
    private int filteredCount;
    /**
     * Set whenever stock changes or the selling list is left, so the next renderBagList rebuilds
     * filteredIds.
     */
    private boolean needsRefresh;
    private boolean quantityPopupOpen;
    private int quantityBoxWidth;
    private int quantityBoxHeight;
    private int listHeight;
    /**
     * Units to sell, kept between 1 and the owned count by the arrow handlers.
     */
    private int quantity;
    /**
     * Selling grid geometry: perPage cells per row; columns is passed where the bag passes its row
     * count of 3; visibleSlots = 3 * 7 cells on screen.
     */
    private int perPage;
    private int columns;
    private int visibleSlots;
    private String emptyText;
    private String priceLabel;

    /**
     * Sets defaults. filteredIds is sized from Unit.itemCounts, so that array must exist before
     * the first getInstance call.
     */
    private BagScreen()
    {
        popupHeight = fontHeight * 2;
        popupRow = 0;
        pageCount = 0;
        dirty = true;
        actionPopupOpen = false;
        confirmPopupOpen = false;
        errorPopupOpen = false;
        messagePopupOpen = false;
        usePending = false;
        confirmUse = false;
        yesNoFlag = true;
        selectedTab = -1;
        tabIndex = 0;
        cursor2 = 0;
        popupOption = 0;
        itemCount = 0;
        filteredIds = new int[Unit.itemCounts.length];
        filteredCount = 0;
        needsRefresh = true;
        quantityPopupOpen = false;
        quantityBoxWidth = Display.screenWidth / 2;
        quantityBoxHeight = spacing * 6 + fontHeight * 3;
        listHeight = 60;
        quantity = 1;
        perPage = 7;
        columns = 3;
        visibleSlots = 21;
        emptyText = "\u8BF7\u9009\u62E9\u9700\u8981\u8D29\u5356\u7684\u7269\u54C1";
        priceLabel = "\u4EF7\u683C\uff1a";
        // The last assignment to popupHeight sizes the comparison panel: two blocks of three text
        // rows plus spacing.
        popupHeight = (fontHeight + spacing) * 6 + spacing * 6;
    }

    /**
     * Creates the screen on the first call and returns the same object afterwards.
     */
    public static BagScreen getInstance()
    {
        if(instance == null)
        {
            instance = new BagScreen();
        }
        return instance;
    }

    /**
     * Draws one bag frame and also carries out what the input handlers asked for, in this order:
     * confirm-step routing, discard, use or equip, effect popup, message popup. The order matters
     * because the confirm step sets errorPopupOpen and usePending, and the blocks below act on
     * them in the same frame. handleTouch runs last.
     */
    public final void render(Graphics graphics)
    {
        BagScreen bagScreen = this;
        graphics.setFont(Display.font);
        // currentIndex has to stay within 0 to Unit.unitCounts[0] - 1; the arrow handlers keep it
        // there by wrapping.
        currentState = Unit.units[0][currentIndex];
        GameMenu.actorPanel.computeBounds(borderMetrics, 53);
        // borderMetrics[3] from computeBounds becomes the inset used for every vertical position
        // on the panel.
        bagScreen.topOffset = borderMetrics[3];
        GuiRenderer.drawSlotFrame(graphics, originX - 7, originY, 214, 220);
        GameMenu.fonts[3].drawString("\u884C\u56CA", graphics, Display.centerX, originY, 17);
        GuiRenderer.drawBox(graphics, 7292440, originX, originY + bagScreen.topOffset, 200, 220 - bagScreen.topOffset * 2, 4);
        GameMenu.frameSprite.drawMappedFrame(graphics, currentState.ownerId, originX + 5, originY + bagScreen.topOffset + 5, false);
        // Bar fill percent is stats[9] * 100 / stats[10], so 45 of 90 gives 50; the second bar
        // uses stats[13] over stats[14].
        GuiRenderer.drawProgressBar(graphics, 11274259, originX + 22 + 4, originY + bagScreen.topOffset + 10, 60, 7, currentState.stats[9] * 100 / currentState.stats[10]);
        GuiRenderer.drawProgressBar(graphics, 761584, originX + 22 + 4, originY + bagScreen.topOffset + 10 + 7, 60, 7, currentState.stats[13] * 100 / currentState.stats[14]);
        GameMenu.fonts[4].drawString(new StringBuffer().append(currentState.stats[9]).append("/").append(currentState.stats[10]).toString(), graphics, originX + 22 + 4 + 4, originY + bagScreen.topOffset + 10, 0);
        GameMenu.fonts[4].drawString(new StringBuffer().append(currentState.stats[13]).append("/").append(currentState.stats[14]).toString(), graphics, originX + 22 + 4 + 4, originY + bagScreen.topOffset + 7 + 10, 0);
        graphics.setColor(13480837);
        graphics.fillRect(originX + 100, originY + bagScreen.topOffset + 6, 90, labelHeight + 4);
        graphics.setColor(0);
        graphics.drawRect(originX + 100, originY + bagScreen.topOffset + 6, 90, labelHeight + 4);
        // With only one party member the arrow counter is forced to 0 every frame, so the arrows
        // stay in their first position.
        if(Unit.unitCounts[0] == 1)
        {
            bagScreen.selection = 0;
        }
        // the character arrows wobble by one pixel every few frames
        if(bagScreen.selection < 2)
        {
            // Counter values 0 and 1 draw the arrows in place and 2 to 4 draw them one pixel
            // inward; after 4 the counter wraps to 0, a five-frame cycle.
            GameMenu.actorPanel.drawMappedFrame(graphics, 4, originX + 100 + 5, originY + bagScreen.topOffset + 8, false);
            GameMenu.actorPanel.drawMappedFrame(graphics, 4, originX + 200 - 10 - 5, originY + bagScreen.topOffset + 8, true);
            ++bagScreen.selection;
        } else
        {
            GameMenu.actorPanel.drawMappedFrame(graphics, 4, originX + 100 + 5 + 1, originY + bagScreen.topOffset + 8, false);
            GameMenu.actorPanel.drawMappedFrame(graphics, 4, originX + 200 - 10 - 5 - 1, originY + bagScreen.topOffset + 8, true);
            ++bagScreen.selection;
            if(bagScreen.selection > 4)
            {
                bagScreen.selection = 0;
            }
        }
        // Member name taken from the label table at stats[7].
        GameMenu.fonts[3].drawString(new StringBuffer().append(GameMenu.labels[currentState.stats[7]]).toString(), graphics, originX + 200 - 10 - 45, originY + bagScreen.topOffset + 8, 17);
        graphics.setColor(13343040);
        graphics.fillRoundRect(originX + 5, originY + bagScreen.topOffset + 7 + 21, bagScreen.leftWidth, bagScreen.detailHeight, 5, 5);
        // Top of the first tab row. Each row is labelHeight + 4 tall with a 2-pixel gap, the same
        // layout handleTouch uses for tab hit areas.
        int rowTop = originY + bagScreen.topOffset + 7 + 23;
        for(int row = 0; row < 3; ++row)
        {
            graphics.setColor(16440745);
            graphics.fillRect(originX + 7, rowTop + row * (labelHeight + 4 + 2), bagScreen.leftWidth - 5, labelHeight + 4);
            graphics.setColor(5251333);
            graphics.drawRect(originX + 7, rowTop + row * (labelHeight + 4 + 2), bagScreen.leftWidth - 5, labelHeight + 4);
            if(bagScreen.tabIndex == row)
            {
                GameMenu.fonts[3].drawString(new StringBuffer().append(bagScreen.tabLabels[row]).toString(), graphics, originX + 9, rowTop + row * (labelHeight + 4 + 2) + 2, 0);
            } else
            {
                GameMenu.fonts[3].drawString(new StringBuffer().append(bagScreen.tabLabels[row + 3]).toString(), graphics, originX + 9, rowTop + row * (labelHeight + 4 + 2) + 2, 0);
            }
        }
        graphics.setColor(9398825);
        graphics.fillRect(originX + bagScreen.leftWidth + 5, originY + bagScreen.topOffset + 7 + 21, bagScreen.rightWidth, bagScreen.detailHeight);
        graphics.setColor(3615505);
        graphics.fillRect(originX + 5, originY + bagScreen.topOffset + 7 + 23 + bagScreen.detailHeight, 188, bagScreen.bottomHeight);
        graphics.setColor(0);
        graphics.drawRect(originX + 5, originY + bagScreen.topOffset + 7 + 23 + bagScreen.detailHeight, 188, bagScreen.bottomHeight);
        // The list is rebuilt here only while dirty is set; tab changes call filterItems directly.
        if(bagScreen.dirty)
        {
            bagScreen.filterItems();
            bagScreen.dirty = false;
        }
        // This block also runs for an empty list. With itemCount 0 the cursor test below always
        // succeeds and cursor2 ends at 0.
        if(bagScreen.itemCount >= 0)
        {
            // Pulls the cursor back when the list has shrunk under it. With itemCount 7, page 1
            // and cursor2 4, index 9 is past the end, so cursor2 becomes 7 - 5 - 1 = 1, the last
            // item.
            if(bagScreen.cursor2 + bagScreen.page * 5 >= bagScreen.itemCount)
            {
                bagScreen.cursor2 = bagScreen.itemCount - bagScreen.page * 5 - 1;
                if(bagScreen.cursor2 < 0)
                {
                    bagScreen.cursor2 = 0;
                }
            }
            // Three rows of five cells starting at row page; the highlighted item is
            // itemIndices[cursor2 + page * 5].
            GuiRenderer.drawItemGrid(graphics, itemIndices, bagScreen.itemCount, originX + bagScreen.leftWidth + 5, originY + bagScreen.topOffset + 7 + 21, bagScreen.rightWidth, bagScreen.detailHeight, 3, 5, bagScreen.page, bagScreen.cursor2);
            // Once a grid has focus, the description shows the labels named by item fields 6 and
            // 7; the r and :g markers are passed through to drawWrappedText.
            if(bagScreen.selectedTab >= 0)
            {
                graphics.setColor(16580532);
                GameMenu.drawWrappedText(graphics, new StringBuffer("r").append(GameMenu.labels[GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 6]]).append(":g").append(GameMenu.labels[GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 7]]).toString(), originX + 8, originY + bagScreen.topOffset + 7 + 25 + bagScreen.detailHeight, 185, bagScreen.bottomHeight - 6, 16777215, true);
            } else
            {
                graphics.setColor(16777215);
                GameMenu.drawWrappedText(graphics, bagScreen.helpText, originX + 8, originY + bagScreen.topOffset + 7 + 25 + bagScreen.detailHeight, 185, bagScreen.bottomHeight - 6, 16777215, true);
            }
        }
        // Scroll range is pageCount - 3, the rows that do not fit in the three visible ones.
        GuiRenderer.drawVerticalScrollbar(graphics, originX + 200 - 15, originY + bagScreen.topOffset + 7 + 21, bagScreen.detailHeight, bagScreen.page, bagScreen.pageCount - 3, 1);
        // Tab 0 holds items of categories other than 4 and 5. It shows three rows for equipment
        // (category below 4) and two rows otherwise. Tab 2 holds category 4 and always shows two
        // rows. The handlers in this class open the popup only for tabs 0 and 2.
        if(bagScreen.actionPopupOpen)
        {
            int listX;
            int listY;
            if(bagScreen.selectedTab == 0)
            {
                listX = originX + (200 - bagScreen.popupButtonWidth) / 2;
                if(GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 10] < 4)
                {
                    listY = originY + (220 - bagScreen.popupButtonHeight * 3) / 2;
                    GuiRenderer.drawListBox(graphics, bagScreen.useCompareLabels, listX, listY, bagScreen.popupButtonWidth, bagScreen.popupButtonHeight, 3, bagScreen.popupRow);
                } else
                {
                    listY = originY + (220 - bagScreen.popupButtonHeight * 2) / 2;
                    GuiRenderer.drawListBox(graphics, bagScreen.useDiscardLabels, listX, listY, bagScreen.popupButtonWidth, bagScreen.popupButtonHeight, 2, bagScreen.popupRow);
                }
            }
            if(bagScreen.selectedTab == 2)
            {
                listX = originX + (200 - bagScreen.popupButtonWidth) / 2;
                listY = originY + (220 - bagScreen.popupButtonHeight * 2) / 2;
                GuiRenderer.drawListBox(graphics, bagScreen.useDiscardLabels, listX, listY, bagScreen.popupButtonWidth, bagScreen.popupButtonHeight, 2, bagScreen.popupRow);
            }
        }
        // popupRow decides the action. Row 0 raises errorPopupOpen, which the use block below
        // applies this same frame. Row 1 raises usePending for the discard dialog. Row 2 draws the
        // comparison panel, which stays until select or back clears confirmPopupOpen.
        if(bagScreen.confirmPopupOpen)
        {
            if(bagScreen.popupRow == 0)
            {
                bagScreen.errorPopupOpen = true;
            } else if(bagScreen.popupRow == 1)
            {
                bagScreen.usePending = true;
            } else
            {
                // Comparison panel, centred vertically: the upper block holds the equipped item
                // and the lower block the highlighted one, each with three text rows under a
                // header strip.
                GameMenu.drawButton(graphics, originX, originY + (220 - bagScreen.popupHeight) / 2, 200, bagScreen.popupHeight, 16580532, 1);
                graphics.setColor(13409101);
                graphics.fillRect(originX + spacing * 2, originY + (220 - bagScreen.popupHeight) / 2 + spacing * 2, 200 - spacing * 4, (fontHeight + spacing) * 3);
                graphics.fillRect(originX + spacing * 2, originY + (220 - bagScreen.popupHeight) / 2 + spacing * 4 + (fontHeight + spacing) * 3, 200 - spacing * 4, (fontHeight + spacing) * 3);
                graphics.setColor(7292440);
                graphics.fillRect(originX + spacing * 2, originY + (220 - bagScreen.popupHeight) / 2 + spacing * 2, 200 - spacing * 4, fontHeight + spacing);
                graphics.fillRect(originX + spacing * 2, originY + (220 - bagScreen.popupHeight) / 2 + spacing * 4 + (fontHeight + spacing) * 3, 200 - spacing * 4, fontHeight + spacing);
                graphics.setColor(16580532);
                graphics.drawString(new StringBuffer().append(bagScreen.statNames[7]).toString(), originX + spacing * 3, originY + (220 - bagScreen.popupHeight) / 2 + spacing * 3, 0);
                graphics.drawString(new StringBuffer().append(bagScreen.statNames[8]).toString(), originX + spacing * 3, originY + (220 - bagScreen.popupHeight) / 2 + spacing * 5 + (fontHeight + spacing) * 3, 0);
                for(int i = 0; i < bagScreen.attrOffsets.length; ++i)
                {
                    GameMenu.fonts[3].drawString(new StringBuffer().append(bagScreen.statNames[i]).toString(), graphics, originX + spacing * 3 + (200 - spacing * 4) / 3 * (i % 3), originY + (220 - bagScreen.popupHeight) / 2 + spacing * 4 + fontHeight * (1 + i / 3), 0);
                    // attribute of the item currently equipped in the matching slot
                    short equippedValue = GameData.itemData[currentState.stats[bagScreen.statRowIndex[GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 10]]] * 14 + bagScreen.attrOffsets[i]];
                    GameMenu.fonts[3].drawString(new StringBuffer().append(equippedValue).toString(), graphics, originX + spacing * 3 + (200 - spacing * 4) / 3 * (i % 3) + labelCharWidth * 3, originY + (220 - bagScreen.popupHeight) / 2 + spacing * 4 + fontHeight * (1 + i / 3) + 2, 0);
                    GameMenu.fonts[3].drawString(new StringBuffer().append(bagScreen.statNames[i]).toString(), graphics, originX + spacing * 3 + (200 - spacing * 4) / 3 * (i % 3), originY + (220 - bagScreen.popupHeight) / 2 + spacing * 6 + (fontHeight + spacing) * 3 + fontHeight * (1 + i / 3), 0);
                    short itemValue = GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + bagScreen.attrOffsets[i]];
                    // The lower block shows only the size of the difference, with no sign: an item
                    // attack of 30 against an equipped 45 shows 15.
                    GameMenu.fonts[3].drawString(new StringBuffer().append(Math.abs(itemValue - equippedValue)).toString(), graphics, originX + spacing * 3 + (200 - spacing * 4) / 3 * (i % 3) + labelCharWidth * 3, originY + (220 - bagScreen.popupHeight) / 2 + spacing * 6 + (fontHeight + spacing) * 3 + fontHeight * (1 + i / 3) + 2, 0);
                }
            }
            // Closing the list leaves only the confirm step visible; confirmPopupOpen stays set on
            // the following frames.
            bagScreen.actionPopupOpen = false;
        }
        // Discard dialog. Accepting sets the item's count to 0, which drops the whole stack rather
        // than one unit.
        if(bagScreen.usePending)
        {
            GuiRenderer.drawConfirmDialog(graphics, bagScreen.popupOption);
            if(bagScreen.confirmUse)
            {
                Unit.itemCounts[itemIndices[bagScreen.cursor2 + bagScreen.page * 5]] = 0;
                // After the count is zeroed only the last-item test decides: the cursor moves to
                // the previous cell, and if it was already on cell 0 it stays there and focus
                // returns to the tab column.
                if(bagScreen.cursor2 + bagScreen.page * 5 == bagScreen.itemCount - 1 && Unit.itemCounts[itemIndices[bagScreen.cursor2 + bagScreen.page * 5]] == 0)
                {
                    --bagScreen.cursor2;
                    if(bagScreen.cursor2 < 0)
                    {
                        bagScreen.cursor2 = 0;
                        bagScreen.selectedTab = -1;
                    }
                }
                bagScreen.confirmPopupOpen = false;
                bagScreen.usePending = false;
                bagScreen.confirmUse = false;
                // Rebuilds itemIndices at once, so the next grid drawn no longer lists the emptied
                // item.
                bagScreen.filterItems();
                bagScreen.popupRow = 0;
            }
        }
        // Applies the use chosen in the popup. Each branch ends by refiltering and resetting
        // cursor, page and popups, so after any attempt the grid starts again at its first item.
        if(bagScreen.errorPopupOpen)
        {
            // Category below 4 is equipment. It is refused when field 12 names another owner (-1
            // accepts any owner) or, unless GameMenu.gameEnded is set, when field 13 exceeds
            // stats[0].
            if(GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 10] < 4)
            {
                if(GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 12] != currentState.ownerId && GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 12] != -1 || !GameMenu.gameEnded && GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 13] > currentState.stats[0])
                {
                    // The three checks below pick the reason text, and the last match wins. The
                    // first covers a stats[0] failure alone, the second an owner failure alone,
                    // and the third both at once, joining the two reasons, in useErrorMessages[0].
                    if((GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 12] == currentState.ownerId || GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 12] == -1) && GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 13] > currentState.stats[0])
                    {
                        bagScreen.useErrorMessages[0] = bagScreen.errorReasons[1];
                    }
                    if(GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 13] <= currentState.stats[0] && GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 12] != currentState.ownerId && GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 12] != -1)
                    {
                        bagScreen.useErrorMessages[0] = bagScreen.errorReasons[2];
                    }
                    if(GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 12] != currentState.ownerId && GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 12] != -1 && GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 13] > currentState.stats[0])
                    {
                        bagScreen.useErrorMessages[0] = new StringBuffer(String.valueOf(bagScreen.errorReasons[1])).append("\uff0c").append(bagScreen.errorReasons[2]).toString();
                    }
                    bagScreen.messagePopupOpen = true;
                } else
                {
                    // The slot for this category is stats[statRowIndex[category]]. A value of 0 or
                    // below means nothing is equipped, so the item simply leaves the bag;
                    // otherwise the old item id goes back into the bag first.
                    if(currentState.stats[bagScreen.statRowIndex[GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 10]]] <= 0)
                    {
                        currentState.stats[bagScreen.statRowIndex[GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 10]]] = (short)itemIndices[bagScreen.cursor2 + bagScreen.page * 5];
                        --Unit.itemCounts[itemIndices[bagScreen.cursor2 + bagScreen.page * 5]];
                    } else
                    {
                        // put the previously equipped item back into the bag
                        ++Unit.itemCounts[currentState.stats[bagScreen.statRowIndex[GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 10]]]];
                        currentState.stats[bagScreen.statRowIndex[GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 10]]] = (short)itemIndices[bagScreen.cursor2 + bagScreen.page * 5];
                        --Unit.itemCounts[itemIndices[bagScreen.cursor2 + bagScreen.page * 5]];
                    }
                    // Derived stats are recomputed after either branch so they reflect the new
                    // item.
                    currentState.recalcStats(true, true);
                }
            } else if(GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 10] == 4 && GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 13] != 3)
            {
                if(GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 13] == 0)
                {
                    // Only the popup amounts are clamped to what is missing; addStat below gets
                    // the unclamped value.
                    bagScreen.addedHp = GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14];
                    bagScreen.addedQi = GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 1];
                    if(bagScreen.addedHp > currentState.stats[10] - currentState.stats[9])
                    {
                        bagScreen.addedHp = currentState.stats[10] - currentState.stats[9];
                    }
                    if(bagScreen.addedQi > currentState.stats[14] - currentState.stats[13])
                    {
                        bagScreen.addedQi = currentState.stats[14] - currentState.stats[13];
                    }
                    currentState.addStat(9, GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14]);
                    currentState.addStat(13, GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 1]);
                } else if(GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 13] == 1)
                {
                    bagScreen.addedHp = (GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14] * 9) / 100;
                    bagScreen.addedQi = (GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 1] * 13) / 100;
                    if(bagScreen.addedHp > currentState.stats[10] - currentState.stats[9])
                    {
                        bagScreen.addedHp = currentState.stats[10] - currentState.stats[9];
                    }
                    if(bagScreen.addedQi > currentState.stats[14] - currentState.stats[13])
                    {
                        bagScreen.addedQi = currentState.stats[14] - currentState.stats[13];
                    }
                    currentState.addStat(9, (GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14] * 9) / 100);
                    currentState.addStat(13, (GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 1] * 13) / 100);
                } else if(GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 13] == 2)
                {
                    bagScreen.addedHp = (GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14] * 9) / 100;
                    bagScreen.addedQi = (GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 1] * 13) / 100;
                    if(bagScreen.addedHp > currentState.stats[10] - currentState.stats[9])
                    {
                        bagScreen.addedHp = currentState.stats[10] - currentState.stats[9];
                    }
                    if(bagScreen.addedQi > currentState.stats[14] - currentState.stats[13])
                    {
                        bagScreen.addedQi = currentState.stats[14] - currentState.stats[13];
                    }
                    currentState.addStat(9, (GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14] * 9) / 100);
                    currentState.addStat(13, (GameData.itemData[itemIndices[bagScreen.cursor2 + bagScreen.page * 5] * 14 + 1] * 13) / 100);
                }
                // One unit is consumed whichever mode ran, and the effect popup starts.
                --Unit.itemCounts[itemIndices[bagScreen.cursor2 + bagScreen.page * 5]];
                bagScreen.showEffect = true;
            } else
            {
                bagScreen.useErrorMessages[0] = "\u4E0D\u80FD\u4F7F\u7528";
                bagScreen.messagePopupOpen = true;
            }
            bagScreen.filterItems();
            bagScreen.cursor2 = 0;
            bagScreen.popupRow = 0;
            bagScreen.page = 0;
            bagScreen.actionPopupOpen = false;
            bagScreen.confirmPopupOpen = false;
            bagScreen.errorPopupOpen = false;
        }
        // The effect popup lasts 51 frames: effectFrames counts up after each draw and resets once
        // it passes 50.
        if(bagScreen.showEffect)
        {
            GuiRenderer.drawBox(graphics, 16777215, originX + (200 - charWidth * 8 - spacing * 4) / 2, originY + (220 - fontHeight - spacing * 4) / 2, charWidth * 8 + spacing * 4, fontHeight * 2 + spacing * 5, 1);
            graphics.setColor(16711680);
            graphics.drawString(new StringBuffer().append(GameMenu.labels[currentState.stats[7]]).append("\u751F\u547D+").append(bagScreen.addedHp).toString(), Display.centerX, originY + (220 - fontHeight) / 2, 17);
            graphics.drawString(new StringBuffer().append(GameMenu.labels[currentState.stats[7]]).append("\u771F\u6C14+").append(bagScreen.addedQi).toString(), Display.centerX, originY + (220 - fontHeight) / 2 + fontHeight + spacing, 17);
            ++bagScreen.effectFrames;
            if(bagScreen.effectFrames > 50)
            {
                bagScreen.showEffect = false;
                bagScreen.effectFrames = 0;
            }
        }
        // While the message is open, every frame resets popupRow, the popups and currentIndex, so
        // the shown member returns to the first one. Select or back clears messagePopupOpen.
        if(bagScreen.messagePopupOpen)
        {
            GameMenu.drawButton(graphics, originX + 33, originY + 92, 133, 36, 16580532, 1);
            graphics.setColor(5251333);
            // yesNoFlag starts true in the constructor, which selects entry 0, the reason text.
            if(bagScreen.yesNoFlag)
            {
                graphics.drawString(bagScreen.useErrorMessages[0], originX + (200 - charWidth * bagScreen.useErrorMessages[0].length()) / 2, originY + (220 - fontHeight) / 2, 0);
            } else
            {
                graphics.drawString(bagScreen.useErrorMessages[1], originX + (200 - charWidth * bagScreen.useErrorMessages[1].length()) / 2, originY + (220 - fontHeight) / 2, 0);
            }
            bagScreen.popupRow = 0;
            currentIndex = 0;
            bagScreen.actionPopupOpen = false;
            bagScreen.confirmPopupOpen = false;
            bagScreen.errorPopupOpen = false;
        }
        GameMenu.actorPanel.drawMappedFrame(graphics, 26, originX + 200 - 95, originY + bagScreen.topOffset + 31 + bagScreen.detailHeight + bagScreen.bottomHeight, false);
        GuiRenderer.drawButton(graphics, Unit.gold + "", originX + 200 - 70, originY + bagScreen.topOffset + 33 + bagScreen.detailHeight + bagScreen.bottomHeight, 60, labelHeight - 2, 1);
        // Taps are tested after drawing, so their hit areas match this frame's layout. The flags
        // they set are acted on by the next render.
        bagScreen.handleTouch(graphics);
    }

    /**
     * Rebuilds itemIndices for tabIndex from Unit.itemCounts. Ids start at 1, so id 0 is not
     * listed and zero can mark an empty entry. Tab 0 takes each owned item whose category (field
     * 10) is neither 4 nor 5, tab 1 category 5 and tab 2 category 4, all in ascending id order.
     * pageCount is then derived from itemCount with a row width of 5.
     */
    private void filterItems()
    {
        itemCount = 0;
        for(int i = 0; i < itemIndices.length; ++i)
        {
            itemIndices[i] = 0;
        }
        int j;
        if(tabIndex == 0)
        {
            for(j = 1; j < Unit.itemCounts.length; ++j)
            {
                if(Unit.itemCounts[j] != 0 && GameData.itemData[j * 14 + 10] != 4 && Unit.itemCounts[j] != 0 && GameData.itemData[j * 14 + 10] != 5)
                {
                    itemIndices[itemCount++] = j;
                }
            }
        }else
        if(tabIndex == 1)
        {
            for(j = 1; j < Unit.itemCounts.length; ++j)
            {
                if(Unit.itemCounts[j] != 0 && GameData.itemData[j * 14 + 10] == 5)
                {
                    itemIndices[itemCount++] = j;
                }
            }
        }else
        if(tabIndex == 2)
        {
            for(j = 1; j < Unit.itemCounts.length; ++j)
            {
                if(Unit.itemCounts[j] != 0 && GameData.itemData[j * 14 + 10] == 4)
                {
                    itemIndices[itemCount++] = j;
                }
            }
        }
        pageCount = GuiRenderer.ceilDiv(itemCount, 5);
    }

    /**
     * Draws the selling list and also handles its keys and taps in the same call. A sale moves
     * through three states: the quantity popup, the confirm dialog, then the sale itself on the
     * call after confirmUse is set. Shares cursor2, page, usePending, confirmUse and popupOption
     * with the bag mode.
     */
    public final void renderBagList(Graphics g)
    {
        CharacterSlot.draw(g);
        g.setFont(Display.font);
        // Rebuilds filteredIds when needsRefresh is set: every item with a positive count whose
        // category is neither 5 nor 6, in ascending id order.
        if(needsRefresh)
        {
            filteredCount = 0;
            for(int i = 0; i < filteredIds.length; ++i)
            {
                filteredIds[i] = 0;
            }
            for(int i = 1; i < Unit.itemCounts.length; ++i)
            {
                if(Unit.itemCounts[i] > 0 && GameData.itemData[i * 14 + 10] != 5 && GameData.itemData[i * 14 + 10] != 6)
                {
                    filteredIds[filteredCount++] = (byte)i;
                }
            }
            needsRefresh = false;
        }
        GameMenu.actorPanel.computeBounds(borderMetrics, 53);
        int pad = borderMetrics[3];
        GuiRenderer.drawSlotFrame(g, originX - 7, originY, 214, 220);
        GuiRenderer.drawBox(g, 7292440, originX, originY + pad, 200, 220 - pad * 2, 4);
        // The list takes half the inner height minus 10. With pad 10 it is (220 - 20) / 2 - 10 =
        // 90, leaving a footer of 135 - 90 = 45.
        listHeight = (220 - pad * 2) / 2 - 10;
        g.setColor(5251333);
        g.drawString(emptyText, Display.centerX, originY + pad + 5, 17);
        GuiRenderer.drawBox(g, 15384917, originX + 7, originY + pad + 22, 185, listHeight, 1);
        // Three rows of perPage (7) cells; the highlighted id is filteredIds[cursor2 + page *
        // perPage].
        GuiRenderer.drawItemGrid(g, filteredIds, filteredCount, originX + 7, originY + pad + 22, 180, listHeight, columns, perPage, page, cursor2);
        // Scroll range is the row count minus visibleSlots / perPage, the three visible rows.
        GuiRenderer.drawVerticalScrollbar(g, originX + 200 - 12, originY + pad + 22, listHeight, page, GuiRenderer.ceilDiv(filteredCount, perPage) - visibleSlots / perPage, 0);
        int footerH = 135 - listHeight;
        int footerY = originY + pad + 24 + listHeight;
        GuiRenderer.drawBox(g, 3615505, originX + 5, footerY, 190, footerH, 1);
        // A zero id means the cursor is on an empty slot, so no description is drawn. The unit
        // sell price is field 9 * 10 / 3 with integer division: 100 gives 333.
        if(filteredIds[cursor2 + page * perPage] > 0)
        {
            GameMenu.drawWrappedText(g, new StringBuffer("r").append(GameMenu.labels[GameData.itemData[filteredIds[cursor2 + page * perPage] * 14 + 6]]).append(":g\u56DE\u6536\u5355\u4EF7\uFF1A").append(GameData.itemData[filteredIds[cursor2 + page * perPage] * 14 + 9] * 10 / 3).append("\u4E24").toString(), originX + 10, footerY + 2, 180, footerH - 5, 16777215, true);
        }
        if(quantityPopupOpen)
        {
            GuiRenderer.drawBox(g, 15384917, (Display.screenWidth - quantityBoxWidth) / 2, (Display.screenHeight - quantityBoxHeight) / 2, quantityBoxWidth, quantityBoxHeight, 1);
            g.setColor(5251333);
            g.drawString(GameMenu.labels[GameData.itemData[filteredIds[cursor2 + page * perPage] * 14 + 6]], (Display.screenWidth - GameMenu.labels[GameData.itemData[filteredIds[cursor2 + page * perPage] * 14 + 6]].length() * charWidth) / 2, (Display.screenHeight - quantityBoxHeight) / 2 + spacing, 0);
            g.drawString(new StringBuffer().append(quantity).toString(), (Display.screenWidth - charWidth) / 2, (Display.screenHeight - quantityBoxHeight) / 2 + spacing * 2 + fontHeight, 0);
            // The total multiplies the already truncated unit price: a field 9 of 100 with
            // quantity 2 gives 333 * 2 = 666, the same sum added to gold on sale.
            g.drawString(new StringBuffer(String.valueOf(priceLabel)).append(GameData.itemData[filteredIds[cursor2 + page * perPage] * 14 + 9] * 10 / 3 * quantity).append("\u4E24").toString(), Display.screenWidth / 2 - priceLabel.length() * charWidth, (Display.screenHeight - quantityBoxHeight) / 2 + spacing * 4 + fontHeight * 2, 0);
            GameMenu.actorPanel.drawMappedFrame(g, 4, (Display.screenWidth - quantityBoxWidth) / 2 + spacing * 6, (Display.screenHeight - quantityBoxHeight) / 2 + spacing * 2 + fontHeight, false);
            GameMenu.actorPanel.drawMappedFrame(g, 4, (Display.screenWidth - quantityBoxWidth) / 2 + quantityBoxWidth - spacing * 6, (Display.screenHeight - quantityBoxHeight) / 2 + spacing * 2 + fontHeight, true);
        }
        if(usePending)
        {
            // Keeps popupOption on one of the two dialog buttons.
            if(popupOption > 1)
            {
                popupOption = 0;
            }
            GuiRenderer.drawConfirmDialog(g, popupOption);
            // Completes the sale: removes quantity from stock, adds the total shown in the popup
            // to Unit.gold, closes both popups and schedules a rebuild.
            if(confirmUse)
            {
                Unit.itemCounts[filteredIds[cursor2 + page * perPage]] -= quantity;
                Unit.gold += GameData.itemData[filteredIds[cursor2 + page * perPage] * 14 + 9] * 10 / 3 * quantity;
                quantityPopupOpen = false;
                confirmUse = false;
                usePending = false;
                needsRefresh = true;
                quantity = 1;
                // If the last listed item sold out, the cursor steps back one cell, stopping at 0.
                if(cursor2 + page * perPage == filteredCount - 1 && Unit.itemCounts[filteredIds[cursor2 + page * perPage]] == 0)
                {
                    --cursor2;
                    if(cursor2 < 0)
                    {
                        cursor2 = 0;
                    }
                }
            }
        }
        // Key 32770 picks option 0 in the dialog, lowers quantity down to 1 in the popup, or moves
        // back one cell. From cell 0 of a later page it scrolls up a row to cell perPage - 1,
        // which is the item just before.
        if(Display.isKeyPressed(32770))
        {
            if(usePending)
            {
                popupOption = 0;
            } else if(quantityPopupOpen)
            {
                if(quantity > 1)
                {
                    --quantity;
                }
            } else
            {
                if(page > 0 && cursor2 == 0)
                {
                    --page;
                    cursor2 = perPage - 1;
                } else
                {
                    --cursor2;
                    if(cursor2 < 0)
                    {
                        cursor2 = 0;
                    }
                }
                GameMenu.resetScroll();
            }
        } else if(Display.isKeyPressed(32771))
        {
            if(usePending)
            {
                popupOption = 1;
            } else if(quantityPopupOpen)
            {
                if(Unit.itemCounts[filteredIds[cursor2 + page * perPage]] > quantity)
                {
                    ++quantity;
                }
            } else
            {
                if(cursor2 == visibleSlots - 1)
                {
                    ++page;
                    cursor2 = visibleSlots - perPage;
                    if(cursor2 + perPage * page > filteredCount - 1)
                    {
                        --page;
                        cursor2 = visibleSlots - 1;
                    }
                } else
                {
                    ++cursor2;
                    if(cursor2 + perPage * page > filteredCount - 1)
                    {
                        --cursor2;
                    }
                }
                GameMenu.resetScroll();
            }
        } else if(Display.isKeyPressed(32768))
        {
            if(!usePending)
            {
                if(page > 0 && cursor2 < perPage)
                {
                    --page;
                } else
                {
                    cursor2 -= perPage;
                    if(cursor2 < 0)
                    {
                        cursor2 += perPage;
                    }
                }
                GameMenu.resetScroll();
            }
        } else if(Display.isKeyPressed(32769))
        {
            if(!usePending)
            {
                if(cursor2 >= visibleSlots - perPage)
                {
                    ++page;
                    if(cursor2 + perPage * page > filteredCount - 1)
                    {
                        --page;
                    }
                } else
                {
                    cursor2 += perPage;
                    if(cursor2 + perPage * page > filteredCount - 1)
                    {
                        cursor2 -= perPage;
                    }
                }
                GameMenu.resetScroll();
            }
        } else if(Display.isKeyPressed(16388) || Display.isKeyPressed(16389))
        {
            if(!quantityPopupOpen && filteredIds[cursor2 + page * perPage] > 0)
            {
                quantityPopupOpen = true;
            } else if(quantityPopupOpen && !usePending)
            {
                usePending = true;
            } else if(usePending)
            {
                if(popupOption == 0)
                {
                    confirmUse = true;
                } else if(popupOption == 1)
                {
                    quantityPopupOpen = false;
                    confirmUse = false;
                    usePending = false;
                    popupOption = 0;
                }
            }
        } else if(Display.isKeyPressed(16390))
        {
            if(usePending)
            {
                popupOption = 0;
                usePending = false;
            } else if(quantityPopupOpen)
            {
                quantityPopupOpen = false;
                quantity = 1;
            } else
            {
                quantity = 1;
                page = 0;
                cursor2 = 0;
                needsRefresh = true;
                GameMenu.setScreen(7);
            }
            GameMenu.resetScroll();
        }
        // Taps mirror the keys; hitRect is refilled for each target in turn before testing it.
        if(!Display.pointerDisabled)
        {
            g.setColor(16711680);
            if(usePending)
            {
                // Two dialog buttons placed from the label lengths in buttonLabels. Tapping the
                // unselected one selects it; tapping the selected one accepts (0) or cancels the
                // sale (1).
                for(int i = 0; i < 2; ++i)
                {
                    GuiRenderer.fillMetrics(hitRect, originX + (200 - (buttonLabels[i].length() * 2) * charWidth - spacing * 4) / 2 + (buttonLabels[i].length() * charWidth + spacing * 4) * i, originY + (220 - fontHeight) / 2, originX + (200 - (buttonLabels[i].length() * 2) * charWidth - spacing * 4) / 2 + (buttonLabels[i].length() * charWidth + spacing * 4) * i + charWidth * 2, originY + (220 - fontHeight) / 2 + fontHeight);
                    if(Display.isTapped(hitRect))
                    {
                        if(popupOption != i)
                        {
                            popupOption = i;
                        } else if(i == 0)
                        {
                            confirmUse = true;
                        } else
                        {
                            quantityPopupOpen = false;
                            confirmUse = false;
                            usePending = false;
                            popupOption = 0;
                        }
                    }
                }
            } else if(quantityPopupOpen)
            {
                // 10-pixel squares over the left and right arrows lower or raise quantity, within
                // 1 and the owned count.
                GuiRenderer.fillMetrics(hitRect, (Display.screenWidth - quantityBoxWidth) / 2 + spacing * 6, (Display.screenHeight - quantityBoxHeight) / 2 + spacing * 2 + fontHeight, (Display.screenWidth - quantityBoxWidth) / 2 + spacing * 6 + 10, (Display.screenHeight - quantityBoxHeight) / 2 + spacing * 2 + fontHeight + 10);
                if(Display.isTapped(hitRect) && quantity > 1)
                {
                    --quantity;
                }
                GuiRenderer.fillMetrics(hitRect, (Display.screenWidth - quantityBoxWidth) / 2 + quantityBoxWidth - spacing * 6 - 10, (Display.screenHeight - quantityBoxHeight) / 2 + spacing * 2 + fontHeight, (Display.screenWidth - quantityBoxWidth) / 2 + quantityBoxWidth - spacing * 6, (Display.screenHeight - quantityBoxHeight) / 2 + spacing * 2 + fontHeight + 10);
                if(Display.isTapped(hitRect) && Unit.itemCounts[filteredIds[cursor2 + page * perPage]] > quantity)
                {
                    ++quantity;
                }
            } else
            {
                // findGridCell gives -1 when no cell is hit. Tapping another filled cell moves the
                // cursor there, and tapping the current one opens the quantity popup; the
                // scrollbar test then returns the page to use.
                int cell = GuiRenderer.findGridCell(originX + 7, originY + pad + 22, 180, listHeight, columns, perPage);
                if(cursor2 != cell && cell != -1)
                {
                    if(filteredIds[cell + page * perPage] > 0)
                    {
                        cursor2 = cell;
                    }
                } else if(cursor2 == cell && filteredIds[cursor2 + page * perPage] > 0)
                {
                    quantityPopupOpen = true;
                }
                page = GuiRenderer.hitTestSegment(originX + 200 - 12, originY + pad + 22, listHeight, page, GuiRenderer.ceilDiv(filteredCount, perPage) - visibleSlots / perPage);
            }
            // The bottom-left corner acts like the select keys.
            GuiRenderer.fillMetrics(hitRect, originX + 20, Display.screenHeight - 20 - originY, originX + 40, Display.screenHeight - originY);
            if(Display.isTapped(hitRect))
            {
                if(!quantityPopupOpen && filteredIds[cursor2 + page * perPage] > 0)
                {
                    quantityPopupOpen = true;
                } else if(quantityPopupOpen && !usePending)
                {
                    usePending = true;
                } else if(usePending)
                {
                    if(popupOption == 0)
                    {
                        confirmUse = true;
                    } else if(popupOption == 1)
                    {
                        quantityPopupOpen = false;
                        confirmUse = false;
                        usePending = false;
                        popupOption = 0;
                    }
                }
            }
            // The bottom-right corner acts like the back key.
            GuiRenderer.fillMetrics(hitRect, Display.screenWidth - 40 - originX, Display.screenHeight - 20 - originY, Display.screenWidth - 20 - originX, Display.screenHeight - originY);
            if(Display.isTapped(hitRect))
            {
                if(usePending)
                {
                    popupOption = 0;
                    usePending = false;
                } else if(quantityPopupOpen)
                {
                    quantityPopupOpen = false;
                    quantity = 1;
                } else
                {
                    quantity = 1;
                    page = 0;
                    cursor2 = 0;
                    needsRefresh = true;
                    GameMenu.setScreen(7);
                }
                GameMenu.resetScroll();
            }
        }
    }

    /**
     * Bag key handling. It only changes focus, cursor and popup flags; render applies uses and
     * discards on the next frame.
     */
    public final void handleKeys()
    {
        // Key 32770 picks dialog option 0. In the grid it moves back one cell, and from cell 0 of
        // a later page scrolls up a row to cell 4, the item just before. With the tab column
        // focused it cycles to the previous member, wrapping from 0 to Unit.unitCounts[0] - 1.
        if(Display.isKeyPressed(32770))
        {
            if(usePending)
            {
                popupOption = 0;
            } else if(!actionPopupOpen)
            {
                if(selectedTab != -1)
                {
                    if(page > 0 && cursor2 == 0)
                    {
                        --page;
                        cursor2 = 4;
                    } else
                    {
                        --cursor2;
                        if(cursor2 < 0)
                        {
                            cursor2 = 0;
                        }
                    }
                } else
                {
                    --currentIndex;
                    if(currentIndex < 0)
                    {
                        currentIndex = Unit.unitCounts[0] - 1;
                    }
                }
            }
            GameMenu.resetScroll();
        } else if(Display.isKeyPressed(32771))
        {
            if(usePending)
            {
                popupOption = 1;
            } else if(!actionPopupOpen)
            {
                if(selectedTab != -1)
                {
                    if(cursor2 + 5 * page < itemCount - 1 && cursor2 == 14)
                    {
                        ++page;
                        cursor2 = 10;
                    } else
                    {
                        ++cursor2;
                        if(cursor2 + 5 * page > itemCount - 1)
                        {
                            --cursor2;
                        }
                    }
                } else
                {
                    ++currentIndex;
                    if(currentIndex > Unit.unitCounts[0] - 1)
                    {
                        currentIndex = 0;
                    }
                }
            }
            GameMenu.resetScroll();
        } else if(Display.isKeyPressed(32768))
        {
            if(!usePending)
            {
                if(actionPopupOpen)
                {
                    if(GameData.itemData[itemIndices[cursor2 + page * 5] * 14 + 10] < 4)
                    {
                        --popupRow;
                        if(popupRow < 0)
                        {
                            popupRow = 0;
                        }
                    } else
                    {
                        popupRow = 0;
                    }
                } else if(selectedTab != -1)
                {
                    if(page > 0 && cursor2 < 5)
                    {
                        --page;
                    } else
                    {
                        cursor2 -= 5;
                        if(cursor2 < 0)
                        {
                            cursor2 += 5;
                        }
                    }
                } else
                {
                    --tabIndex;
                    if(tabIndex < 0)
                    {
                        tabIndex = 0;
                    }
                    filterItems();
                }
            }
            GameMenu.resetScroll();
        } else if(Display.isKeyPressed(32769))
        {
            if(!usePending)
            {
                if(actionPopupOpen)
                {
                    if(GameData.itemData[itemIndices[cursor2 + page * 5] * 14 + 10] < 4)
                    {
                        ++popupRow;
                        if(popupRow > 2)
                        {
                            popupRow = 2;
                        }
                    } else
                    {
                        popupRow = 1;
                    }
                } else if(selectedTab != -1)
                {
                    if(cursor2 >= 10)
                    {
                        if(cursor2 + 5 * page < itemCount - 1)
                        {
                            ++page;
                        }
                        if(cursor2 + 5 * page > itemCount - 1)
                        {
                            --page;
                        }
                    } else
                    {
                        cursor2 += 5;
                        if(cursor2 + 5 * page > itemCount - 1)
                        {
                            cursor2 -= 5;
                        }
                    }
                } else
                {
                    ++tabIndex;
                    if(tabIndex > 2)
                    {
                        tabIndex = 2;
                    }
                    filterItems();
                }
            }
            GameMenu.resetScroll();
        } else if(Display.isKeyPressed(16388) || Display.isKeyPressed(16389))
        {
            if(usePending)
            {
                if(popupOption == 0)
                {
                    confirmUse = true;
                } else if(popupOption == 1)
                {
                    popupOption = 0;
                    usePending = false;
                    popupRow = 0;
                }
            } else if(messagePopupOpen)
            {
                messagePopupOpen = false;
            } else if(confirmPopupOpen && itemCount > 0)
            {
                if(popupRow == 2)
                {
                    confirmPopupOpen = false;
                    popupRow = 0;
                }
            } else if(actionPopupOpen && itemCount > 0)
            {
                confirmPopupOpen = true;
            } else if((selectedTab == 0 || selectedTab == 2) && itemCount > 0)
            {
                actionPopupOpen = true;
            } else if(selectedTab < 0 && itemCount > 0)
            {
                selectedTab = tabIndex;
            }
        } else if(Display.isKeyPressed(16390))
        {
            if(usePending)
            {
                popupOption = 0;
                usePending = false;
                confirmPopupOpen = false;
                popupRow = 0;
            } else if(messagePopupOpen)
            {
                messagePopupOpen = false;
            } else if(errorPopupOpen)
            {
                errorPopupOpen = false;
            } else if(confirmPopupOpen)
            {
                confirmPopupOpen = false;
                currentIndex = 0;
            } else if(actionPopupOpen)
            {
                actionPopupOpen = false;
                popupRow = 0;
            } else if(selectedTab != -1)
            {
                selectedTab = -1;
                cursor2 = 0;
                page = 0;
            } else if(selectedTab == -1)
            {
                StatusMenu.setState(-1);
                dirty = true;
                tabIndex = 0;
                currentIndex = 0;
            }
        }
    }

    /**
     * Tap counterpart of handleKeys, called at the end of render. Its hit areas repeat the drawing
     * coordinates, so layout changes have to be made in both places.
     */
    private void handleTouch(Graphics g)
    {
        if(!Display.pointerDisabled)
        {
            g.setColor(16711680);
            if(usePending)
            {
                // Tapping the selected button accepts (0); cancel (1) also ends the confirm step
                // and returns popupRow to 0.
                for(int i = 0; i < 2; ++i)
                {
                    GuiRenderer.fillMetrics(hitRect, originX + (200 - (buttonLabels[i].length() * 2) * charWidth - spacing * 4) / 2 + (buttonLabels[i].length() * charWidth + spacing * 4) * i, originY + (220 - fontHeight) / 2, originX + (200 - (buttonLabels[i].length() * 2) * charWidth - spacing * 4) / 2 + (buttonLabels[i].length() * charWidth + spacing * 4) * i + charWidth * 2, originY + (220 - fontHeight) / 2 + fontHeight);
                    if(Display.isTapped(hitRect))
                    {
                        if(popupOption != i)
                        {
                            popupOption = i;
                        } else if(i == 0)
                        {
                            confirmUse = true;
                        } else
                        {
                            popupOption = 0;
                            usePending = false;
                            confirmPopupOpen = false;
                            popupRow = 0;
                        }
                    }
                }
            }
            if(actionPopupOpen)
            {
                if(selectedTab == 0)
                {
                    // Equipment has three rows and other items two, as the list is drawn.
                    int rows = GameData.itemData[itemIndices[cursor2 + page * 5] * 14 + 10] < 4 ? 3 : 2;
                    for(int i = 0; i < rows; ++i)
                    {
                        GuiRenderer.fillMetrics(hitRect, originX + (200 - popupButtonWidth) / 2, originY + (220 - popupButtonHeight * rows) / 2 + popupButtonHeight * i, originX + (200 - popupButtonWidth) / 2 + popupButtonWidth, originY + (220 - popupButtonHeight * rows) / 2 + popupButtonHeight * (i + 1));
                        if(Display.isTapped(hitRect))
                        {
                            if(popupRow != i)
                            {
                                popupRow = i;
                            } else
                            {
                                confirmPopupOpen = true;
                            }
                        }
                    }
                }
                // Tab 2 always uses the two-row layout drawn for it.
                if(selectedTab == 2)
                {
                    for(int i = 0; i < 2; ++i)
                    {
                        GuiRenderer.fillMetrics(hitRect, originX + (200 - popupButtonWidth) / 2, originY + (220 - popupButtonHeight * 2) / 2 + popupButtonHeight * i, originX + (200 - popupButtonWidth) / 2 + popupButtonWidth, originY + (220 - popupButtonHeight * 2) / 2 + popupButtonHeight * (i + 1));
                        if(Display.isTapped(hitRect))
                        {
                            if(popupRow != i)
                            {
                                popupRow = i;
                            } else
                            {
                                confirmPopupOpen = true;
                            }
                        }
                    }
                }
            } else if(selectedTab != -1)
            {
                // A grid tap counts only when the cursor item still has stock and the tapped cell
                // holds an item (cell + page * 5 below itemCount). A new cell moves the cursor;
                // the current cell opens the popup for tabs 0 and 2.
                int cell = GuiRenderer.findGridCell(originX + leftWidth + 5, originY + topOffset + 7 + 21, rightWidth, detailHeight, 3, 5);
                if(cell != -1 && Unit.itemCounts[itemIndices[cursor2 + page * 5]] > 0 && cell + page * 5 < itemCount)
                {
                    if(cell != -1 && cell != cursor2)
                    {
                        cursor2 = cell;
                    } else if((selectedTab == 0 || selectedTab == 2) && itemCount > 0)
                    {
                        actionPopupOpen = true;
                    }
                }
                // The scrollbar hit test returns the page, with the same pageCount - 3 range the
                // bar is drawn with.
                page = GuiRenderer.hitTestSegment(originX + 200 - 15, originY + topOffset + 7 + 21, detailHeight, page, pageCount - 3);
            }
            // Tapping another tab switches to it and refilters. The grid gets focus only if that
            // tab has items, and cursor, page and popup row start over.
            int rowTop = originY + topOffset + 7 + 23;
            for(int j = 0; j < 3; ++j)
            {
                GuiRenderer.fillMetrics(hitRect, originX + 7, rowTop + j * (labelHeight + 4 + 2), originX + 7 + leftWidth - 5, rowTop + j * (labelHeight + 4 + 2) + labelHeight + 4);
                if(Display.isTapped(hitRect) && j != tabIndex)
                {
                    tabIndex = j;
                    filterItems();
                    if(itemCount > 0)
                    {
                        selectedTab = j;
                    } else
                    {
                        selectedTab = -1;
                    }
                    cursor2 = 0;
                    page = 0;
                    popupRow = 0;
                }
            }
            // Small areas over the two arrows beside the name switch members with wraparound, like
            // the left and right keys.
            GuiRenderer.fillMetrics(hitRect, originX + 100 + 5, originY + topOffset + 7 + 1, originX + 100 + 10 + 5, originY + topOffset + 7 + 11);
            if(Display.isTapped(hitRect))
            {
                --currentIndex;
                if(currentIndex < 0)
                {
                    currentIndex = Unit.unitCounts[0] - 1;
                }
            }
            GuiRenderer.fillMetrics(hitRect, originX + 200 - 20 - 5, originY + topOffset + 7 + 1, originX + 200 - 15, originY + topOffset + 7 + 11);
            if(Display.isTapped(hitRect))
            {
                ++currentIndex;
                if(currentIndex >= Unit.unitCounts[0])
                {
                    currentIndex = 0;
                }
            }
            // The bottom-left corner repeats the select-key chain.
            GuiRenderer.fillMetrics(hitRect, originX + 20, Display.screenHeight - 20 - originY, originX + 40, Display.screenHeight - originY);
            if(Display.isTapped(hitRect))
            {
                if(usePending)
                {
                    if(popupOption == 0)
                    {
                        confirmUse = true;
                    } else if(popupOption == 1)
                    {
                        popupOption = 0;
                        usePending = false;
                        popupRow = 0;
                    }
                } else if(messagePopupOpen)
                {
                    messagePopupOpen = false;
                } else if(confirmPopupOpen && itemCount > 0)
                {
                    if(popupRow == 2)
                    {
                        confirmPopupOpen = false;
                        popupRow = 0;
                    }
                } else if(actionPopupOpen && itemCount > 0)
                {
                    confirmPopupOpen = true;
                } else if((selectedTab == 0 || selectedTab == 2) && itemCount > 0)
                {
                    actionPopupOpen = true;
                } else if(selectedTab < 0 && itemCount > 0)
                {
                    selectedTab = tabIndex;
                }
            }
            // The bottom-right corner repeats the back-key chain.
            GuiRenderer.fillMetrics(hitRect, Display.screenWidth - 40 - originX, Display.screenHeight - 20 - originY, Display.screenWidth - 20 - originX, Display.screenHeight - originY);
            if(Display.isTapped(hitRect))
            {
                if(usePending)
                {
                    popupOption = 0;
                    usePending = false;
                    confirmPopupOpen = false;
                    popupRow = 0;
                } else if(messagePopupOpen)
                {
                    messagePopupOpen = false;
                } else if(errorPopupOpen)
                {
                    errorPopupOpen = false;
                } else if(confirmPopupOpen)
                {
                    confirmPopupOpen = false;
                    currentIndex = 0;
                } else if(actionPopupOpen)
                {
                    actionPopupOpen = false;
                    popupRow = 0;
                } else if(selectedTab != -1)
                {
                    selectedTab = -1;
                    cursor2 = 0;
                    page = 0;
                } else if(selectedTab == -1)
                {
                    StatusMenu.setState(-1);
                    dirty = true;
                    tabIndex = 0;
                    currentIndex = 0;
                }
            }
        }
    }

}
