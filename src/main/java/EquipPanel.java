/*
 * Runs an equipment screen for the units in Unit.units[0], drawing one unit's four equipment
 * slots, six attribute rows and a detail area, and letting the player equip, unequip or discard
 * items by key or by touch. Input code in handleKey and the touch checks in paintOverlay mostly
 * just sets flags such as menuOpen, listMode, equipPending, unequipPending and confirmPending. The
 * next paint call reads those flags, applies the change to the unit's stats and to
 * Unit.itemCounts, and clears them. The per-slot candidate lists in slotItems are rebuilt from
 * Unit.itemCounts whenever needsRefresh is set, and each inventory change made here sets it.
 * Select and back actions are resolved in a fixed precedence: confirm dialog, error, message, drop
 * popup, item list, slot menu, then the slots themselves.
 */
import javax.microedition.lcdui.Graphics;

public final class EquipPanel extends GuiRenderer
{

    
    /**
     * Single shared panel, created on first use by getInstance; its state carries over between
     * visits to the screen.
     */
    private static EquipPanel instance = null;
    /**
     * Vertical offset used by the touch scrollbar test in paintOverlay; paint resets it to
     * labelHeight*4+5 each frame, so this initial value lasts only until the first paint.
     */
    private int rowOffset = labelHeight * 4 + 15;
    private int panelWidth = Display.screenWidth - spacing * 2;
    /**
     * Four x,y pairs: slot i has its x at index 2i and its y at index 2i+1, filled in the
     * constructor.
     */
    private int[] slotPositions;
    /**
     * The first six entries label the attribute rows in attrSlotIds order; paint reads only those
     * six.
     */
    private String[] attrLabels;
    /**
     * Options of the slot menu, indexed by menuIndex: index 0 opens the candidate list and index 1
     * unequips.
     */
    private String[] equipButtons;
    /**
     * Options of the popup over a chosen candidate, indexed by popupIndex: index 0 equips it and
     * index 1 opens the discard confirmation.
     */
    private String[] dropButtons;
    /**
     * Two lines of the dialog shown when an equip is refused; the dialog's width is derived from
     * the first line's length.
     */
    private String[] errorMessages;
    /**
     * Shown when unequip is chosen on an empty slot; its length also sets messageWidth.
     */
    private String emptyMessage;
    /**
     * Drawn in the detail area when the selected slot has no candidates.
     */
    private String noOptionMessage;
    /**
     * Text of the two confirm buttons; paintOverlay sizes their hit areas from these lengths,
     * index matching confirmChoice.
     */
    private String[] confirmLabels;
    /**
     * Both popups are popupWidth wide and two rows of popupItemHeight tall.
     */
    private int popupWidth;
    private int popupItemHeight;
    /**
     * Height of the detail area under the attribute rows, also used as the height of the item grid
     * and its scrollbar.
     */
    private int detailHeight;
    private int messageWidth;
    private int messageHeight;
    /**
     * Offset inside a 14-entry item record of each attribute's modifier; attribute i uses record
     * field i.
     */
    private int[] attrIndexes;
    /**
     * Index into stats of each attribute's displayed value; the first two are read one entry
     * further on.
     */
    private int[] attrSlotIds;
    /**
     * Index into stats that holds the equipped item id for slot i; a value of 0 or less means the
     * slot is empty. Slot i's candidates are items whose category field (10) equals i.
     */
    private int[] equipSlotTypes;
    /**
     * Frame drawn in place of an item icon when slot i is empty.
     */
    private int[] equipSlotIcons;
    /**
     * Candidate item ids for each slot, at most 50 per slot, with slotCounts[i] valid entries at
     * the front.
     */
    private int[][] slotItems;
    private int selectedSlot;
    /**
     * Cell inside the visible 2-row by 3-column grid, 0 to 5; the list index is selectedColumn +
     * pageOffset*3, so column 4 on page 2 is index 10.
     */
    private int selectedColumn;
    /**
     * 0 selects the confirm button and 1 the cancel button.
     */
    private int confirmChoice;
    /**
     * When set, the next paint rebuilds slotItems and slotCounts before drawing.
     */
    private boolean needsRefresh;
    private boolean slotFocus;
    /**
     * True while the candidate grid for selectedSlot replaces the detail text.
     */
    private boolean listMode;
    private boolean confirmMode;
    /**
     * Set once a discard is accepted; paint performs it on its next call.
     */
    private boolean confirmPending;
    private boolean menuOpen;
    private boolean subMenuOpen;
    /**
     * Queued unequip, applied and cleared by the next paint.
     */
    private boolean unequipPending;
    /**
     * Set by paint whenever a non-empty grid is drawn; it adds a second, compared value to each
     * attribute row.
     */
    private boolean compareShown;
    /**
     * Queued equip of the selected candidate, applied and cleared by the next paint.
     */
    private boolean equipPending;
    private boolean errorShown;
    private boolean messageShown;
    private int menuIndex;
    private int popupIndex;
    /**
     * Number of three-item rows scrolled past in the candidate grid.
     */
    private int pageOffset;
    private int[] slotCounts;
    /**
     * Height taken from borderMetrics[3] each paint; all content below the title is shifted down
     * by it.
     */
    private int headerOffset;

    
    /**
     * The four slot cells share one x and stack downward from originY+90, each cellMetrics[3]+5
     * below the previous one.
     */
    private EquipPanel()
    {
        slotPositions = new int[8];
        attrLabels = new String[] { 
            "\u4F53", "\u771F", "\u653B", "\u9632", "\u66B4", "\u901F", "等级：", "当前已装备属性", "对比装备属性差值"
        };
        equipButtons = new String[] { "装备", "卸下" };
        dropButtons = new String[] { "装备", "丢弃" };
        errorMessages = new String[] { "\u65E0\u6CD5\u88C5\u5907\u8BE5\u7269\u54C1", "\u7B49\u7EA7\u4E0D\u8DB3\u6216\u89D2\u8272\u4E0D\u7B26" };
        emptyMessage = "没有装备可以卸下";
        noOptionMessage = "没有可选装备,请按返回键重新选择。";
        confirmLabels = new String[] { "确定", "取消" };
        popupWidth = 50;
        popupItemHeight = 20;
        detailHeight = 50;
        // Message box width: emptyMessage's length in characters times charWidth plus six spacing
        // units of margin.
        messageWidth = GuiRenderer.charWidth * emptyMessage.length() + spacing * 6;
        messageHeight = 36;
        attrIndexes = new int[] { 0, 1, 2, 3, 4, 5 };
        attrSlotIds = new int[] { 9, 13, 17, 21, 25, 29 };
        equipSlotTypes = new int[] { 2, 4, 3, 5 };
        equipSlotIcons = new int[] { 12, 10, 11, 13 };
        // A 51st owned item id in one category would throw ArrayIndexOutOfBoundsException in
        // rebuildSlotLists.
        slotItems = new int[4][50];
        selectedSlot = 0;
        selectedColumn = 0;
        confirmChoice = 0;
        // Starts true so the first paint builds the candidate lists before they are read.
        needsRefresh = true;
        slotFocus = true;
        listMode = false;
        confirmMode = false;
        confirmPending = false;
        menuOpen = false;
        subMenuOpen = false;
        unequipPending = false;
        compareShown = false;
        equipPending = false;
        errorShown = false;
        messageShown = false;
        menuIndex = 0;
        popupIndex = 0;
        pageOffset = 0;
        slotCounts = new int[4];
        headerOffset = 0;
        slotPositions[0] = GuiRenderer.originX + 10;
        slotPositions[1] = GuiRenderer.originY + 90;
        slotPositions[2] = slotPositions[0];
        slotPositions[3] = slotPositions[1] + GuiRenderer.cellMetrics[3] + 5;
        slotPositions[4] = slotPositions[0];
        slotPositions[5] = slotPositions[3] + GuiRenderer.cellMetrics[3] + 5;
        slotPositions[6] = slotPositions[0];
        slotPositions[7] = slotPositions[5] + GuiRenderer.cellMetrics[3] + 5;
    }

    /**
     * Lazily creates the panel; selection state is reset only by the exit branches in handleKey
     * and paintOverlay.
     */
    public static EquipPanel getInstance()
    {
        if (instance == null)
        {
            instance = new EquipPanel();
        }
        return instance;
    }

    /**
     * Draws the whole panel and also carries out queued unequip, equip and discard actions, so a
     * key press changes stats on the frame after it is handled. Touch input is read at the very
     * end through paintOverlay.
     */
    public final void paint(Graphics g)
    {
        g.setFont(Display.font);
        // computeBounds writes into borderMetrics, whose entry 3 then becomes headerOffset for the
        // rest of this frame.
        GameMenu.actorPanel.computeBounds(GuiRenderer.borderMetrics, 53);
        headerOffset = GuiRenderer.borderMetrics[3];
        GuiRenderer.drawSlotFrame(g, GuiRenderer.originX - 7, GuiRenderer.originY, 214, 220);
        GameMenu.fonts[3].drawString("装备", g, Display.centerX, GuiRenderer.originY, 17);
        GuiRenderer.drawBox(g, 7292440,GuiRenderer. originX, GuiRenderer.originY + headerOffset, 200, 220 - (headerOffset << 1), 4);
        // currentState and currentIndex are not declared in this class; the panel shows unit
        // currentIndex of group 0.
        currentState = Unit.units[0][currentIndex];
        g.setColor(13480837);
        g.fillRect(GuiRenderer.originX + 100, GuiRenderer.originY + headerOffset + 6, 90, GuiRenderer.labelHeight + 4);
        g.setColor(0);
        g.drawRect(GuiRenderer.originX + 100, GuiRenderer.originY + headerOffset + 6, 90, GuiRenderer.labelHeight + 4);
        // With only one unit, selection is reset to 0 every frame, so the arrows stay in the first
        // position.
        if (Unit.unitCounts[0] == 1)
        {
            selection = 0;
        }
        // selection drives a five-frame arrow animation: values 0 and 1 draw the arrows 5 pixels
        // inside the box, values 2 to 4 draw them 6 pixels in, then it wraps to 0, moving them one
        // pixel back and forth.
        if (selection < 2)
        {
            GameMenu.actorPanel.drawMappedFrame(g, 4, GuiRenderer.originX + 100 + 5, GuiRenderer.originY + headerOffset + 8, false);
            GameMenu.actorPanel.drawMappedFrame(g, 4, GuiRenderer.originX + 200 - 10 - 5, GuiRenderer.originY + headerOffset + 8, true);
            selection++;
        }
        else
        {
            GameMenu.actorPanel.drawMappedFrame(g, 4, GuiRenderer.originX + 100 + 6, GuiRenderer.originY + headerOffset + 8, false);
            GameMenu.actorPanel.drawMappedFrame(g, 4, GuiRenderer.originX + 200 - 10 - 6, GuiRenderer.originY + headerOffset + 8, true);
            selection++;
            if (selection > 4)
            {
                selection = 0;
            }
        }
        
        // Shows the label picked by stats[7] on the right of the unit selector box.
        GameMenu.fonts[3].drawString("" + GameMenu.labels[currentState.stats[7]], g, GuiRenderer.originX + 200 - 10 - 45, GuiRenderer.originY + headerOffset + 8, 17);
        rowOffset = (GuiRenderer.labelHeight << 2) + 5;
        GuiRenderer.drawSmallButton(g, GuiRenderer.originX + 15, GuiRenderer.originY + headerOffset + 6, currentState.ownerId);
        // The rebuild runs before any slot, grid or compare drawing, so all of them read lists
        // that match Unit.itemCounts.
        if (needsRefresh)
        {
            rebuildSlotLists();
            needsRefresh = false;
        }
        // Each of the four slots draws either its empty-slot icon and placeholder text or the
        // equipped item's icon and name.
        for (int i = 0; i < 4; i++)
        {
            if (currentState.stats[equipSlotTypes[i]] <= 0)
            {
                GameMenu.actorPanel.drawMappedFrame(g, equipSlotIcons[i], slotPositions[i << 1], slotPositions[(i << 1) + 1], false);
                GuiRenderer.drawButton(g, "无装备", slotPositions[i << 1] + GuiRenderer.cellMetrics[2] + 5, slotPositions[(i << 1) + 1], 100 - GuiRenderer.cellMetrics[2] - 20, GuiRenderer.cellMetrics[3], 4);
            }
            else
            {
                // Item records in GameData.itemData are 14 entries wide. Field 11 is the icon and
                // field 6 the name label index.
                GameMenu.headPanel.drawMappedFrame(g, GameData.itemData[currentState.stats[equipSlotTypes[i]] * 14 + 11], slotPositions[i << 1], slotPositions[(i << 1) + 1], false);
                GuiRenderer.drawButton(g, GameMenu.labels[GameData.itemData[currentState.stats[equipSlotTypes[i]] * 14 + 6]], slotPositions[i << 1] + GuiRenderer.cellMetrics[2] + 5, slotPositions[(i << 1) + 1], 100 - GuiRenderer.cellMetrics[2] - 20, GuiRenderer.cellMetrics[3], 4);
            }
            // Two nested rectangles give each slot a two-colour frame one and two pixels outside
            // the cell.
            g.setColor(15384917);
            g.drawRect(slotPositions[i << 1] - 1, slotPositions[(i << 1) + 1] - 1, GuiRenderer.cellMetrics[2] + 1, GuiRenderer.cellMetrics[3] + 1);
            g.setColor(0);
            g.drawRect(slotPositions[i << 1] - 2, slotPositions[(i << 1) + 1] - 2, GuiRenderer.cellMetrics[2] + 3, GuiRenderer.cellMetrics[3] + 3);
        }
        if (slotFocus)
        {
            // The cursor is placed at the selected slot's outer frame corner.
            cursor.setPosition(slotPositions[selectedSlot << 1] - 2, slotPositions[(selectedSlot << 1) + 1] - 2, false);
            cursor.draw(g);
        }
        int textLeft = Display.centerX;
        int rowTop = GuiRenderer.originY + headerOffset + 25;
        // Each row shows a label, a boxed value and, while comparing, the value the unit would
        // have with the selected candidate.
        for (int i = 0; i < attrSlotIds.length; i++)
        {
            GameMenu.fonts[3].drawString(attrLabels[i], g, textLeft, rowTop + (GuiRenderer.labelHeight + 1) * i, 0);
            g.setColor(7292440);
            g.fillRect(textLeft + GuiRenderer.labelCharWidth + 2, rowTop + (GuiRenderer.labelHeight + 1) * i, 65, GuiRenderer.labelHeight - 1);
            g.setColor(0);
            g.drawRect(textLeft + GuiRenderer.labelCharWidth + 2, rowTop + (GuiRenderer.labelHeight + 1) * i, 65, GuiRenderer.labelHeight - 1);
            int value;
            // the first two attributes are read from the entry after their base index
            if (i < 2)
            {
                value = currentState.stats[attrSlotIds[i] + 1];
                GameMenu.fonts[3].drawString("" + value, g, textLeft + GuiRenderer.labelCharWidth + 3 + 13, rowTop + (GuiRenderer.labelHeight + 1) * i + 2, 17);
            }
            else
            {
                value = currentState.stats[attrSlotIds[i]];
                GameMenu.fonts[3].drawString("" + value, g, textLeft + GuiRenderer.labelCharWidth + 3 + 13, rowTop + (GuiRenderer.labelHeight + 1) * i + 2, 17);
            }
            // The compared value is the current value minus the equipped item's modifier plus the
            // candidate's. Example: value 50, equipped item gives 8, candidate gives 12, so 54;
            // frame 35 is drawn since 50 < 54. A candidate giving 3 yields 45 and frame 36; equal
            // values draw neither.
            if (compareShown)
            {
                int compareValue;
                if (i < 2)
                {
                    short[] tmpStats = currentState.stats;
                    int tmpSlot = attrSlotIds[i] + 1;
                    // For an empty slot the equipped id is 0, so record 0's field is subtracted.
                    int tmpMod = GameData.itemData[currentState.stats[equipSlotTypes[selectedSlot]] * 14 + attrIndexes[i]];
                    compareValue = tmpStats[tmpSlot] - tmpMod + GameData.itemData[slotItems[selectedSlot][selectedColumn + pageOffset * 3] * 14 + attrIndexes[i]];
                    GameMenu.fonts[3].drawString("" + compareValue, g, textLeft + GuiRenderer.labelCharWidth + 3 + 65 - 13, rowTop + (GuiRenderer.labelHeight + 1) * i + 2, 17);
                }
                else
                {
                     compareValue = currentState.stats[attrSlotIds[i]] - GameData.itemData[currentState.stats[equipSlotTypes[selectedSlot]] * 14 + attrIndexes[i]] + GameData.itemData[slotItems[selectedSlot][selectedColumn + pageOffset * 3] * 14 + attrIndexes[i]];
                    GameMenu.fonts[3].drawString("" + compareValue, g, textLeft + GuiRenderer.labelCharWidth + 3 + 65 - 13, rowTop + (GuiRenderer.labelHeight + 1) * i + 2, 17);
                }
                if (value < compareValue)
                {
                    GameMenu.actorPanel.drawMappedFrame(g, 35, textLeft + GuiRenderer.labelCharWidth + 32 - 3, rowTop + (GuiRenderer.labelHeight + 1) * i, false);
                }
                else if (value > compareValue)
                {
                    GameMenu.actorPanel.drawMappedFrame(g, 36, textLeft + GuiRenderer.labelCharWidth + 32 - 3, rowTop + (GuiRenderer.labelHeight + 1) * i, false);
                }
            }
        }
        g.setColor(13343040);
        g.fillRect(Display.centerX, GuiRenderer.originY + headerOffset + 25 + (GuiRenderer.labelHeight + 1) * 6, 95, detailHeight);
        // Outside list mode the detail area shows the equipped item's name label (field 6) and the
        // label from field 7, or a fixed text for an empty slot.
        if (!listMode)
        {
            if (currentState.stats[equipSlotTypes[selectedSlot]] != 0)
            {
                GameMenu.drawWrappedText(g, 
                        "r" + GameMenu.labels[GameData.itemData[currentState.stats[equipSlotTypes[selectedSlot]] * 14 + 6]] + ":g" + GameMenu.labels[GameData.itemData[currentState.stats[equipSlotTypes[selectedSlot]] * 14 + 7]], 
                        Display.centerX + 2, GuiRenderer.originY + headerOffset + 25 + (GuiRenderer.labelHeight + 1) * 6 + 2, 95, detailHeight - 10, 16580532, true);
            }
            else
            {
                GameMenu.drawWrappedText(g, 
                        "\u6CA1\u6709\u88C5\u5907", Display.centerX + 2, GuiRenderer.originY + headerOffset + 25 + (GuiRenderer.labelHeight + 1) * 6 + 2, 90, detailHeight - 10, 5251333, true);
            }
        }
        if (menuOpen)
        {
            GuiRenderer.drawListBox(g, equipButtons, GuiRenderer.originX + (200 - popupWidth >> 1), GuiRenderer.originY + 73, popupWidth, popupItemHeight, 2, menuIndex);
        }
        // Unequip returns the item to the inventory count and clears the slot; on an empty slot it
        // only raises the message box. recalcStats(false, true) runs in both cases.
        if (unequipPending)
        {
            if (currentState.stats[equipSlotTypes[selectedSlot]] <= 0)
            {
                messageShown = true;
            }
            else
            {
                Unit.itemCounts[currentState.stats[equipSlotTypes[selectedSlot]]]++;
                currentState.stats[equipSlotTypes[selectedSlot]] = 0;
                needsRefresh = true;
            }
            currentState.recalcStats(false, true);
            unequipPending = false;
        }
        if (messageShown)
        {
            GuiRenderer.drawBox(g, 7292440, (Display.screenWidth - messageWidth) / 2, GuiRenderer.originY + (220 - messageHeight) / 2, messageWidth, messageHeight, 1);
            g.setColor(16580532);
            g.drawString(emptyMessage, Display.centerX, Display.midY - (GuiRenderer.fontHeight >> 1), 17);
        }
        // Shows the candidate grid or, for an empty list, the no-option text in the detail area.
        if (listMode)
        {
            if (slotCounts[selectedSlot] <= 0)
            {
                g.setColor(16580532);
                GameMenu.drawWrappedText(g, noOptionMessage, Display.centerX + 2, 
                        GuiRenderer.originY + headerOffset + 25 + (GuiRenderer.labelHeight + 1) * 6 + 2, 90, detailHeight - 10, 16580532, true);
            }
            else
            {
                // Draws up to two rows of three candidates starting at row pageOffset,
                // highlighting selectedColumn.
                GuiRenderer.drawItemGrid(g, slotItems[selectedSlot], slotCounts[selectedSlot], Display.centerX + 5, GuiRenderer.originY + headerOffset + 26 + (GuiRenderer.labelHeight + 1) * 6, 80, detailHeight, 2, 3, pageOffset, selectedColumn);
                compareShown = true;
                // Tooltip width is charWidth*(name length+3)+8. Example: charWidth 12, a
                // 4-character name gives 92. The tip sits at the last cursor position plus 7; past
                // x 100 it flips left by its width, so a cursor at 120 gives 127, then 35.
                int menuX = GuiRenderer.charWidth * (GameMenu.labels[GameData.itemData[slotItems[selectedSlot][selectedColumn + pageOffset * 3] * 14 + 6]].length() + 3) + 8;
                int menuY = GuiRenderer.fontHeight + 6;
                int tipX = GuiRenderer.lastCursorX + 7;
                int tipY = GuiRenderer.lastCursorY + 12;
                if (tipX > 100)
                {
                    tipX -= menuX;
                }
                GuiRenderer.drawButton(g, 
                        GameMenu.labels[GameData.itemData[slotItems[selectedSlot][selectedColumn + pageOffset * 3] * 14 + 6]] + ",\u7B49\u7EA7" + GameData.itemData[slotItems[selectedSlot][selectedColumn + pageOffset * 3] * 14 + 13], 
                        tipX, tipY, menuX, menuY, 7);
                // Scroll range is rows minus the two visible rows: 10 items make ceilDiv(10,3) = 4
                // rows, so the last page offset is 2.
                GuiRenderer.drawVerticalScrollbar(g, GuiRenderer.originX + 200 - 15, GuiRenderer.originY + headerOffset + 26 + (GuiRenderer.labelHeight + 1) * 6, detailHeight, pageOffset, ceilDiv(slotCounts[selectedSlot], 3) - 2, 1);
                // Touching the scrollbar can replace pageOffset directly.
                pageOffset = GuiRenderer.hitTestSegment(GuiRenderer.originX + 200 - 15, GuiRenderer.originY + headerOffset + 26 + (GuiRenderer.labelHeight + 1) * 6, detailHeight, pageOffset, ceilDiv(slotCounts[selectedSlot], 3) - 2);
            }
            // Keeps the slot menu popup from being drawn once the list has taken over.
            menuOpen = false;
        }
        if (subMenuOpen)
        {
            GuiRenderer.drawListBox(g, dropButtons, GuiRenderer.originX + ((200 - popupWidth) / 2), GuiRenderer.originY + (220 - (popupItemHeight << 1)) / 2, popupWidth, popupItemHeight, 2, popupIndex);
        }
        if (equipPending)
        {
            // The equip is refused if the item's level requirement (field 13) is above stats[0] or
            // its class field (12) is neither this unit's ownerId nor -1. The level test is
            // skipped once GameMenu.gameEnded is set; -1 means any class may use the item.
            if ((!GameMenu.gameEnded && GameData.itemData[slotItems[selectedSlot][selectedColumn + pageOffset * 3] * 14 + 13] > currentState.stats[0]) || (GameData.itemData[slotItems[selectedSlot][selectedColumn + pageOffset * 3] * 14 + 12] != currentState.ownerId && GameData.itemData[slotItems[selectedSlot][selectedColumn + pageOffset * 3] * 14 + 12] != -1))
            {
                errorShown = true;
            }
            else
            {
                // An empty slot takes one copy from the inventory. An occupied slot first returns
                // its item, so it is a swap: old id 7 with count 0 goes to 1, and new id 12 with
                // count 2 goes to 1.
                if (currentState.stats[equipSlotTypes[selectedSlot]] <= 0)
                {
                    currentState.stats[equipSlotTypes[selectedSlot]] = (short)slotItems[selectedSlot][selectedColumn + pageOffset * 3];
                    Unit.itemCounts[slotItems[selectedSlot][selectedColumn + pageOffset * 3]]--;
                }
                else
                {
                    Unit.itemCounts[currentState.stats[equipSlotTypes[selectedSlot]]]++;
                    currentState.stats[equipSlotTypes[selectedSlot]] = (short)slotItems[selectedSlot][selectedColumn + pageOffset * 3];
                    Unit.itemCounts[slotItems[selectedSlot][selectedColumn + pageOffset * 3]]--;
                }
                // When the last copy was taken and the list is scrolled, the view steps back one
                // row, since the rebuild will drop that item and shorten the list.
                if (pageOffset > 0 && Unit.itemCounts[slotItems[selectedSlot][selectedColumn + pageOffset * 3]] == 0)
                {
                    pageOffset--;
                }
                // Both arguments are true here, unlike the unequip path, which passes false first.
                currentState.recalcStats(true, true);
            }
            // All popup flags are cleared and a rebuild is requested whether the equip succeeded
            // or was refused.
            equipPending = false;
            menuOpen = false;
            subMenuOpen = false;
            popupIndex = 0;
            needsRefresh = true;
        }
        if (errorShown)
        {
            // The error box is twice the first message's character count times charWidth wide,
            // centred in the 200-pixel panel.
            GameMenu.drawButton(g, GuiRenderer.originX + (200 - (errorMessages[0].length() << 1) * GuiRenderer.charWidth) / 2,
                    GuiRenderer.originY + 88, (errorMessages[0].length() << 1) * GuiRenderer.charWidth, 44, 16580532, 1);
            g.setColor(5251333);
            g.drawString(errorMessages[0], Display.centerX, GuiRenderer.originY + (220 - (GuiRenderer.fontHeight << 1)) / 2, 17);
            g.drawString(errorMessages[1], Display.centerX, GuiRenderer.originY + (220 - (GuiRenderer.fontHeight << 1)) / 2 + GuiRenderer.fontHeight, 17);
        }
        if (confirmMode)
        {
            GuiRenderer.drawConfirmDialog(g, confirmChoice);
            if (confirmPending)
            {
                // Discarding sets the item's count to 0, removing every copy. When it was the last
                // entry in the list, selection steps back one cell so it points at an existing
                // item, clamped to 0 if the index went negative.
                if (slotCounts[selectedSlot] > 0)
                {
                    Unit.itemCounts[slotItems[selectedSlot][selectedColumn + pageOffset * 3]] = 0;
                    if (slotCounts[selectedSlot] - 1 == selectedColumn + pageOffset * 3)
                    {
                        selectedColumn--;
                        if (selectedColumn + pageOffset * 3 < 0)
                        {
                            selectedColumn = 0;
                        }
                    }
                }
                // The page steps back whenever it is above 0, even if the current row still has
                // items.
                if (pageOffset > 0)
                {
                    pageOffset--;
                }
                needsRefresh = true;
                confirmChoice = 0;
                confirmMode = false;
                confirmPending = false;
                subMenuOpen = false;
                popupIndex = 0;
            }
        }
        // Touch checks run after drawing so their hit areas match what this frame drew.
        paintOverlay(g);
    }

    // groups every owned item into the list of its equipment slot
    private void rebuildSlotLists()
    {
        // Counts and all 4x50 entries are cleared so entries from a previous build cannot linger
        // past the new counts.
        for (int i = 0; i < 4; i++)
        {
            slotCounts[i] = 0;
        }
        for (int i = 0; i < slotItems.length; i++)
        {
            for (int j = 0; j < slotItems[i].length; j++)
            {
                slotItems[i][j] = 0;
            }
        }
        // Id 0 is skipped because a stat of 0 marks an empty slot; ids are added in ascending
        // order.
        for (int i = 1; i < Unit.itemCounts.length; i++)
        {
            if (Unit.itemCounts[i] <= 0)
            {
                continue;
            }
            // Field 10 of the record picks the slot list; values other than 0 to 3 are left out of
            // every list.
            switch (GameData.itemData[i * 14 + 10])
            {
                case 0:
                    slotItems[0][slotCounts[0]++] = i;
                    break;
                case 1:
                    slotItems[1][slotCounts[1]++] = i;
                    break;
                case 2:
                    slotItems[2][slotCounts[2]++] = i;
                    break;
                case 3:
                    slotItems[3][slotCounts[3]++] = i;
                    break;
            }
        }
    }

    /**
     * Handles one key per call: the first matching code acts, resets scrolling and returns. Codes
     * 32770 and 32771 step backward and forward, 32768 and 32769 move between rows or options,
     * 16388 or 16389 selects, and 16390 backs out one layer.
     */
    public final void handleKey()
    {
        // In the grid, stepping back from column 0 on a scrolled page lands on column 2 of the
        // previous page. Example: column 0, page 2 (index 6) becomes column 2, page 1 (index 5).
        // At the very first cell it stays at 0.
        if (Display.isKeyPressed(32770))
        {
            if (confirmMode)
            {
                confirmChoice = 0;
            }
            else if (listMode)
            {
                selectedColumn--;
                if (selectedColumn < 0)
                {
                    if (pageOffset > 0)
                    {
                        selectedColumn = 2;
                        pageOffset--;
                    }
                    else
                    {
                        selectedColumn = 0;
                    }
                }
            }
            else if (!menuOpen)
            {
                currentIndex--;
                if (currentIndex < 0)
                {
                    currentIndex = Unit.unitCounts[0] - 1;
                }
            }
            GameMenu.resetScroll();
            return;
        }
        if (Display.isKeyPressed( 32771))
        {
            if (confirmMode)
            {
                confirmChoice = 1;
            }
            else if (listMode)
            {
                // The first test advances while the next index exists: selectedColumn +
                // 3*pageOffset + 1 < count.
                if (selectedColumn < 5 && selectedColumn < slotCounts[selectedSlot] - 3 * pageOffset - 1)
                {
                    selectedColumn++;
                }
                else if (selectedColumn == 5 && selectedColumn + pageOffset * 3 < slotCounts[selectedSlot] - 1)
                {
                    selectedColumn = 3;
                    pageOffset++;
                }
            }
            else if (!menuOpen)
            {
                currentIndex++;
                if (currentIndex > Unit.unitCounts[0] - 1)
                {
                    currentIndex = 0;
                }
            }
            GameMenu.resetScroll();
            return;
        }
        // Moves up: popup options clamp at 0, and a top-row grid cell scrolls back one page; a
        // bottom-row cell moves to the top row.
        if (Display.isKeyPressed(32768))
        {
            if (!confirmMode)
            {
                if (subMenuOpen)
                {
                    popupIndex--;
                    if (popupIndex < 0)
                    {
                        popupIndex = 0;
                    }
                }
                else if (listMode)
                {
                    if (selectedColumn < 3 && pageOffset > 0)
                    {
                        pageOffset--;
                    }
                    else if (selectedColumn - 3 >= 0)
                    {
                        selectedColumn -= 3;
                    }
                }
                else if (menuOpen)
                {
                    menuIndex = 0;
                }
                else if (slotFocus)
                {
                    selectedSlot--;
                    if (selectedSlot < 0)
                    {
                        selectedSlot = 3;
                    }
                }
            }
            GameMenu.resetScroll();
            return;
        }
        // Moves down: a bottom-row cell scrolls forward when an item lies below. Example: column
        // 4, page 0, 8 items, 4+3 = 7 < 8, so page 1 and index 7. A top-row cell moves to the
        // bottom row under the same test.
        if (Display.isKeyPressed(32769))
        {
            if (!confirmMode)
            {
                if (subMenuOpen)
                {
                    popupIndex++;
                    if (popupIndex > 1)
                    {
                        popupIndex = 1;
                    }
                }
                else if (listMode)
                {
                    if (selectedColumn >= 3 && selectedColumn + (pageOffset + 1) * 3 < slotCounts[selectedSlot])
                    {
                        pageOffset++;
                    }
                    else if (selectedColumn + 3 < 6 && selectedColumn + (pageOffset + 1) * 3 < slotCounts[selectedSlot])
                    {
                        selectedColumn += 3;
                    }
                }
                else if (menuOpen)
                {
                    menuIndex = 1;
                }
                else if (slotFocus)
                {
                    selectedSlot++;
                    if (selectedSlot > 3)
                    {
                        selectedSlot = 0;
                    }
                }
            }
            GameMenu.resetScroll();
            return;
        }
        // If neither select code is pressed, only the back code is checked and the method returns;
        // otherwise the select chain below runs.
        if (!Display.isKeyPressed(16388) && !Display.isKeyPressed(16389))
        {
            if (Display.isKeyPressed(16390))
            {
                // Back closes the highest open layer: confirm dialog, error, message, drop popup,
                // grid, then slot menu.
                if (confirmMode)
                {
                    confirmChoice = 0;
                    confirmMode = false;
                    confirmPending = false;
                    subMenuOpen = false;
                    popupIndex = 0;
                }
                else if (errorShown)
                {
                    errorShown = false;
                }
                else if (messageShown)
                {
                    messageShown = false;
                }
                else if (subMenuOpen)
                {
                    subMenuOpen = false;
                    popupIndex = 0;
                }
                else if (listMode)
                {
                    listMode = false;
                    selectedColumn = 0;
                    pageOffset = 0;
                    compareShown = false;
                }
                else if (slotFocus && menuOpen)
                {
                    menuOpen = false;
                    menuIndex = 0;
                }
                else
                {
                    StatusMenu.setState(-1);
                    selectedSlot = 0;
                    needsRefresh = true;
                    currentIndex = 0;
                    pageOffset = 0;
                    selectedSlot = 0;
                    GameMenu.resetScroll();
                }
            }
            return;
        }
        // In the select chain, choosing confirm queues the discard for paint, and choosing cancel
        // closes the dialog and the popup.
        if (confirmMode)
        {
            if (confirmChoice == 0)
            {
                confirmPending = true;
            }
            else if (confirmChoice == 1)
            {
                confirmChoice = 0;
                confirmMode = false;
                confirmPending = false;
                subMenuOpen = false;
                popupIndex = 0;
            }
        }
        else if (errorShown)
        {
            errorShown = false;
        }
        else if (messageShown)
        {
            messageShown = false;
            menuIndex = 0;
        }
        else if (!slotFocus)
        {
            slotFocus = true;
        }
        else if (slotFocus && !menuOpen && !listMode)
        {
            menuOpen = true;
        }
        else if (menuOpen && !listMode)
        {
            if (menuIndex == 0)
            {
                listMode = true;
            }
            if (menuIndex == 1)
            {
                unequipPending = true;
                menuIndex = 0;
            }
        }
        else if (listMode && !subMenuOpen)
        {
            if (Unit.itemCounts[slotItems[selectedSlot][selectedColumn + pageOffset * 3]] > 0)
            {
                subMenuOpen = true;
            }
        }
        else if (subMenuOpen)
        {
            // Popup option 0 queues the equip for paint, and option 1 opens the discard
            // confirmation.
            if (popupIndex == 0)
            {
                equipPending = true;
            }
            if (popupIndex == 1)
            {
                confirmMode = true;
            }
            subMenuOpen = false;
        }
        GameMenu.resetScroll();
    }

    // touch handling for the panel and its popups
    private void paintOverlay(Graphics g)
    {
        // Nothing is tested when pointer input is disabled. Otherwise one modal layer is tested
        // per frame, and the unit arrows and two bottom soft-key areas are tested every frame.
        if (Display.pointerDisabled)
        {
            return;
        }
        g.setColor(16711680);
        if (messageShown)
        {
            // Same rectangle the message box was drawn in; fillMetrics takes left, top, right and
            // bottom coordinates.
            GuiRenderer.fillMetrics(GuiRenderer.hitRect, (Display.screenWidth - messageWidth) / 2, GuiRenderer.originY + (220 - messageHeight) / 2,(Display.screenWidth - messageWidth) / 2 + messageWidth,GuiRenderer. originY + (220 - messageHeight) / 2 + messageHeight);
            if (Display.isTapped(GuiRenderer.hitRect))
            {
                messageShown = false;
            }
        }
        else if (errorShown)
        {
            // Matches the error box drawn in paint; a tap anywhere on it dismisses it.
            GuiRenderer.fillMetrics(GuiRenderer.hitRect, GuiRenderer.originX + (200 - (errorMessages[0].length() << 1) * GuiRenderer.charWidth) / 2, GuiRenderer.originY + 88, GuiRenderer.originX + (200 - (errorMessages[0].length() << 1) * GuiRenderer.charWidth) / 2 + (errorMessages[0].length() << 1) * GuiRenderer.charWidth, GuiRenderer.originY + 88 + 44);
            if (Display.isTapped(GuiRenderer.hitRect))
            {
                errorShown = false;
            }
        }
        else if (confirmMode)
        {
            // Each confirm button area starts from the centred pair's left edge and is offset by
            // one label width plus four spacing units. A first tap selects a button, and a tap on
            // the already selected button acts on it, as the keys do.
            int i = 0;
            while (i < 2)
            {
                GuiRenderer.fillMetrics(GuiRenderer.hitRect, GuiRenderer.originX + (200 - (confirmLabels[i].length() << 1) * GuiRenderer.charWidth - (GuiRenderer.spacing << 2)) / 2 + (confirmLabels[i].length() * GuiRenderer.charWidth + (GuiRenderer.spacing << 2)) * i, GuiRenderer.originY + (220 - GuiRenderer.fontHeight) / 2, GuiRenderer.originX + (200 - (confirmLabels[i].length() << 1) * GuiRenderer.charWidth - (GuiRenderer.spacing << 2)) / 2 + (confirmLabels[i].length() * GuiRenderer.charWidth + (GuiRenderer.spacing << 2)) * i + (GuiRenderer.charWidth << 1), GuiRenderer.originY + (220 - GuiRenderer.fontHeight) / 2 + GuiRenderer.fontHeight);
                if (Display.isTapped(GuiRenderer.hitRect))
                {
                    if (i != confirmChoice)
                    {
                        confirmChoice = i;
                    }
                    else
                    {
                        if (i == 0)
                        {
                            confirmPending = true;
                        }
                        if (i == 1)
                        {
                            confirmChoice = 0;
                            confirmMode = false;
                            confirmPending = false;
                            subMenuOpen = false;
                            popupIndex = 0;
                        }
                    }
                }
                ++i;
            }
        }
        else if (subMenuOpen)
        {
            int i = 0;
            while (i < 2)
            {
                // The two drop-popup rows are stacked around the panel's vertical centre, matching
                // drawListBox in paint.
                GuiRenderer.fillMetrics(GuiRenderer.hitRect, GuiRenderer.originX + (200 - popupWidth >> 1), GuiRenderer.originY + (220 - (popupItemHeight << 1) >> 1) + popupItemHeight * i, GuiRenderer.originX + (200 - popupWidth >> 1) + popupWidth, GuiRenderer.originY + (220 - (popupItemHeight << 1) >> 1) + popupItemHeight * (i + 1));
                if (Display.isTapped(GuiRenderer.hitRect))
                {
                    if (i != popupIndex)
                    {
                        popupIndex = i;
                    }
                    else
                    {
                        if (popupIndex == 0)
                        {
                            equipPending = true;
                        }
                        if (popupIndex == 1)
                        {
                            confirmMode = true;
                        }
                        subMenuOpen = false;
                    }
                }
                ++i;
            }
        }
        else if (listMode)
        {
            // findGridCell gives the touched visible cell or -1. A cell is accepted only if its
            // list index is within slotCounts and holds an item with a positive count; tapping the
            // selected cell again opens the popup.
            int touchedIndex = GuiRenderer.findGridCell(Display.centerX + 5, GuiRenderer.originY + headerOffset + 26 + (GuiRenderer.labelHeight + 1) * 6, 80, detailHeight, 2, 3);
            if (touchedIndex != -1 && Unit.itemCounts[slotItems[selectedSlot][touchedIndex + pageOffset * 3]] > 0 && touchedIndex + pageOffset * 3 < slotCounts[selectedSlot])
            {
                if (touchedIndex != selectedColumn)
                {
                    selectedColumn = touchedIndex;
                }
                else
                {
                    subMenuOpen = true;
                }
            }
            // Touch scrolling uses rowOffset, which paint recomputes each frame, for the
            // scrollbar's vertical position.
            pageOffset = GuiRenderer.hitTestSegment(190, GuiRenderer.panelMetrics[3] + GuiRenderer.borderMetrics[3] + rowOffset + spacing * 7, 50, pageOffset, ceilDiv(slotCounts[selectedSlot], 3) - 2);
        }
        else if (menuOpen)
        {
            int i = 0;
            while (i < 2)
            {
                // Slot menu rows start at originY+73 like the drawn list box. A second tap on
                // unequip queues it and closes the menu, while option 0 opens the grid.
                GuiRenderer.fillMetrics(GuiRenderer.hitRect, GuiRenderer.originX + (200 - popupWidth >> 1), GuiRenderer.originY + 73 + popupItemHeight * i, GuiRenderer.originX + (200 - popupWidth >> 1) + popupWidth, GuiRenderer.originY + 73 + popupItemHeight * (i + 1));
                if (Display.isTapped(GuiRenderer.hitRect))
                {
                    if (menuIndex != i)
                    {
                        menuIndex = i;
                    }
                    else
                    {
                        if (menuIndex == 0)
                        {
                            listMode = true;
                        }
                        if (menuIndex == 1)
                        {
                            unequipPending = true;
                            menuIndex = 0;
                            menuOpen = false;
                        }
                    }
                }
                ++i;
            }
        }
        else if (!menuOpen)
        {
            // A first tap on a slot selects it, and a second tap on the selected slot opens its
            // menu.
            int i = 0;
            while (i < 4)
            {
                GuiRenderer.fillMetrics(GuiRenderer.hitRect, slotPositions[i << 1], slotPositions[(i << 1) + 1], slotPositions[i << 1] + GuiRenderer.cellMetrics[2], slotPositions[(i << 1) + 1] + GuiRenderer.cellMetrics[3]);
                if (Display.isTapped(GuiRenderer.hitRect))
                {
                    if (!slotFocus)
                    {
                        slotFocus = true;
                    }
                    else if (slotFocus)
                    {
                        if (selectedSlot != i)
                        {
                            selectedSlot = i;
                            GameMenu.resetScroll();
                        }
                        else if (selectedSlot == i)
                        {
                            menuOpen = true;
                        }
                    }
                }
                ++i;
            }
        }
        // Left arrow area, 10x10 pixels, switches to the previous unit with wraparound, even while
        // a popup is open.
        GuiRenderer.fillMetrics(GuiRenderer.hitRect, GuiRenderer.originX + 100 + 5, GuiRenderer.originY + headerOffset + 8, GuiRenderer.originX + 100 + 15, GuiRenderer.originY + headerOffset + 18);
        if (Display.isTapped(GuiRenderer.hitRect))
        {
            currentIndex--;
            if (currentIndex < 0)
            {
                currentIndex = Unit.unitCounts[0] - 1;
            }
        }
        // Right arrow area switches to the next unit, wrapping past the last one to 0.
        GuiRenderer.fillMetrics(GuiRenderer.hitRect, GuiRenderer.originX + 200 - 20 - 5, GuiRenderer.originY + headerOffset + 8, GuiRenderer.originX + 200 - 15, GuiRenderer.originY + headerOffset + 18);
        if (Display.isTapped(GuiRenderer.hitRect))
        {
            currentIndex++;
            if (currentIndex >= Unit.unitCounts[0])
            {
                currentIndex = 0;
            }
        }
        // This bottom-left 20x20 area repeats handleKey's select chain step for step.
        GuiRenderer.fillMetrics(GuiRenderer.hitRect, GuiRenderer.originX + 20, Display.screenHeight - 20 - GuiRenderer.originY, GuiRenderer.originX + 40, Display.screenHeight - GuiRenderer.originY);
        if (Display.isTapped(GuiRenderer.hitRect))
        {
            if (confirmMode)
            {
                if (confirmChoice == 0)
                {
                    confirmPending = true;
                }
                else if (confirmChoice == 1)
                {
                    confirmChoice = 0;
                    confirmMode = false;
                    confirmPending = false;
                    subMenuOpen = false;
                    popupIndex = 0;
                }
            }
            else if (errorShown)
            {
                errorShown = false;
            }
            else if (messageShown)
            {
                messageShown = false;
                menuIndex = 0;
            }
            else if (!slotFocus)
            {
                slotFocus = true;
            }
            else if (slotFocus && !menuOpen && !listMode)
            {
                menuOpen = true;
            }
            else if (menuOpen && !listMode)
            {
                if (menuIndex == 0)
                {
                    listMode = true;
                }
                if (menuIndex == 1)
                {
                    unequipPending = true;
                    menuIndex = 0;
                }
            }
            else if (listMode && !subMenuOpen)
            {
                if (Unit.itemCounts[slotItems[selectedSlot][selectedColumn + pageOffset * 3]] > 0)
                {
                    subMenuOpen = true;
                }
            }
            else if (subMenuOpen)
            {
                if (popupIndex == 0)
                {
                    equipPending = true;
                }
                if (popupIndex == 1)
                {
                    confirmMode = true;
                }
                subMenuOpen = false;
            }
            GameMenu.resetScroll();
        }
        // This bottom-right 20x20 area repeats handleKey's back chain, including leaving the panel
        // when nothing is open.
        GuiRenderer.fillMetrics(GuiRenderer.hitRect, Display.screenWidth - 40 - GuiRenderer.originX, Display.screenHeight - 20 - GuiRenderer.originY, Display.screenWidth - 20 - GuiRenderer.originX, Display.screenHeight - GuiRenderer.originY);
        if (Display.isTapped(GuiRenderer.hitRect))
        {
            if (confirmMode)
            {
                confirmChoice = 0;
                confirmMode = false;
                confirmPending = false;
                subMenuOpen = false;
                popupIndex = 0;
            }
            else if (errorShown)
            {
                errorShown = false;
            }
            else if (messageShown)
            {
                messageShown = false;
            }
            else if (subMenuOpen)
            {
                subMenuOpen = false;
                popupIndex = 0;
            }
            else if (listMode)
            {
                listMode = false;
                selectedColumn = 0;
                pageOffset = 0;
                compareShown = false;
            }
            else if (slotFocus && menuOpen)
            {
                menuOpen = false;
                menuIndex = 0;
            }
            else
            {
                StatusMenu.setState(-1);
                selectedSlot = 0;
                needsRefresh = true;
                currentIndex = 0;
                pageOffset = 0;
                selectedSlot = 0;
                GameMenu.resetScroll();
            }
        }
    }
}
