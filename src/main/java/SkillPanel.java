/*
 * Shows one party member's skills and casts healing skills from them. The screen has a header with
 * the member's portrait, HP and MP bars and name between two switch arrows, a three-row scrolling
 * skill list, and a description box for the highlighted skill. Casting takes two steps: a confirm
 * on the list sets skillMode, and a confirm on a party member sets target and confirmSkill. The
 * next paint then spends MP, applies the heal and opens a result popup timed by effectTimer.
 * handleInput reads keys and drawTouchControls, run at the end of each paint, reads taps; both
 * edit the same cursor, page and mode fields.
 */
import javax.microedition.lcdui.Graphics;

/**
 * getInstance makes only one instance and makes it lazily, so the cursor, page, target and popup
 * state carry over between openings of the panel; leaving it resets only GuiRenderer.currentIndex.
 */
public final class SkillPanel extends GuiRenderer {
    private static SkillPanel instance = null;
    /**
     * Message shown in the centred popup while notEnoughMp is set; its character count also sets
     * that popup's width.
     */
    private String noMpText = "魔法不足";
    /**
     * Member that receives a single-target heal. It is fixed when the target is confirmed, so
     * later cursor moves do not change it, and the heal popup reads its name from here.
     */
    private Unit target;
    /**
     * Index into row 0 of Unit.units for the member being picked as a heal target; it wraps at
     * both ends and is not reset when target picking starts.
     */
    private int cursorIndex = 0;
    private String skillTitle = "技能";
    /**
     * Width of each skill row. The list is centred in the 200 px content area, so a width of 100
     * starts it 50 px in.
     */
    private int barWidth = 100;
    private int rowHeight;
    /**
     * Holds the list's top y while rows and row hit areas are placed. Partway through, paint moves
     * it down to the top of the description box.
     */
    private int listBottomY;
    /**
     * Heal amount shown in the single-target popup, clamped to the target's missing HP.
     */
    private int healAmount;
    /**
     * Clamped heal per party member for the party popup, indexed like Unit.units[0]; it has four
     * slots.
     */
    private int[] healAmounts;
    /**
     * True while a chosen skill waits for a target or for casting; list navigation is frozen and
     * left/right move cursorIndex instead of the shown member.
     */
    private boolean skillMode;
    /**
     * Set when a target is confirmed; the next paint casts and then clears both this and
     * skillMode.
     */
    private boolean confirmSkill;
    /**
     * Set when a cast is refused for lack of MP; while it is set, confirm or back only clears it.
     */
    private boolean notEnoughMp;
    /**
     * handleInput ignores every key while this or showHealAllEffect is set.
     */
    private boolean showHealEffect;
    private boolean showHealAllEffect;
    /**
     * Frame counter shared by both result popups; each popup closes after 51 paints.
     */
    private int effectTimer;
    /**
     * Index of the first skill on the visible page; the three rows show the skill ids at stats[38
     * + pageOffset] through stats[40 + pageOffset].
     */
    private int pageOffset;
    /**
     * Highlighted row within the visible page, 0 to 2; the chosen skill id is stats[38 + rowCursor
     * + pageOffset].
     */
    private int rowCursor;
    /**
     * Header frame height measured in paint and reused by drawTouchControls, so the list and arrow
     * hit areas line up with what was drawn.
     */
    private int headerHeight;

    private SkillPanel() {
        // Row height is the font height plus 2 px. The drawn rows and the tap rows both use this
        // value.
        rowHeight = GuiRenderer.fontHeight + 2;
        healAmount = 0;
        healAmounts = new int[4];
        skillMode = false;
        confirmSkill = false;
        notEnoughMp = false;
        showHealEffect = false;
        showHealAllEffect = false;
        effectTimer = 0;
        pageOffset = 0;
        rowCursor = 0;
        headerHeight = 0;
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static SkillPanel getInstance() {
        if (instance == null) {
            instance = new SkillPanel();
        }
        return instance;
    }

    /**
     * Draws one frame and also advances state: it casts a pending heal, counts popup frames and
     * ends by handling taps. Casts and popups therefore finish only if this runs every frame.
     */
    public final void paint(Graphics g) {
        g.setFont(Display.font);
        // The shown member is read again from currentIndex on each paint, so a member change made
        // by input shows on the next frame.
        GuiRenderer.currentState = Unit.units[0][GuiRenderer.currentIndex];
        GameMenu.actorPanel.computeBounds(GuiRenderer.borderMetrics, 53);
        headerHeight = GuiRenderer.borderMetrics[3];
        final int descriptionHeight;
        // Space left for the description after the header and footer, three rows and 45 px of
        // fixed gaps; with rowHeight 14 and headerHeight 20 it is 220 - 42 - 40 - 45 = 93.
        descriptionHeight = 220 - rowHeight * 3 - (headerHeight << 1) - 45;
        GuiRenderer.drawSlotFrame(g, GuiRenderer.originX - 7, GuiRenderer.originY, 214, 220);
        GameMenu.fonts[3].drawString(skillTitle, g, Display.centerX, GuiRenderer.originY, 17);
        GuiRenderer.drawBox(g, 7292440, GuiRenderer.originX, GuiRenderer.originY + headerHeight, 200, 220 - (headerHeight << 1), 4);
        GameMenu.frameSprite.drawFrame(g, GuiRenderer.currentState.ownerId, GuiRenderer.originX + 5, GuiRenderer.originY + headerHeight + 5, false);
        // The bars take a percentage: current HP stats[9] × 100 / maximum stats[10], so 45 of 60
        // gives 75. The next bar does the same for MP with stats[13] and stats[14].
        GuiRenderer.drawProgressBar(g, 11274259, GuiRenderer.originX + 26, GuiRenderer.originY + headerHeight + 10, 60, 7, GuiRenderer.currentState.stats[9] * 100 / GuiRenderer.currentState.stats[10]);
        GuiRenderer.drawProgressBar(g, 761584, GuiRenderer.originX + 26, GuiRenderer.originY + headerHeight + 10 + 7, 60, 7, GuiRenderer.currentState.stats[13] * 100 / GuiRenderer.currentState.stats[14]);
        GameMenu.fonts[4].drawString(GuiRenderer.currentState.stats[9] + "/" + GuiRenderer.currentState.stats[10], g, GuiRenderer.originX + 30, GuiRenderer.originY + headerHeight + 10, 0);
        GameMenu.fonts[4].drawString(GuiRenderer.currentState.stats[13] + "/" + GuiRenderer.currentState.stats[14], g, GuiRenderer.originX + 30, GuiRenderer.originY + headerHeight + 7 + 10, 0);
        g.setColor(13480837);
        g.fillRect(GuiRenderer.originX + 100, GuiRenderer.originY + headerHeight + 6, 90, GuiRenderer.labelHeight + 4);
        g.setColor(0);
        g.drawRect(GuiRenderer.originX + 100, GuiRenderer.originY + headerHeight + 6, 90, GuiRenderer.labelHeight + 4);
        // selection works here as a frame counter for the two arrows; with a single member it is
        // pinned at 0 each frame, so the arrows never move.
        if (Unit.unitCounts[0] == 1) {
            selection = 0;
        }
        // Counter values 0 and 1 draw the arrows 5 px in and values 2 to 4 draw them 6 px in, then
        // it wraps to 0. That is a five-frame cycle that nudges both arrows 1 px toward the name.
        if (selection < 2) {
            GameMenu.actorPanel.drawFrame(g, 4, GuiRenderer.originX + 100 + 5, GuiRenderer.originY + headerHeight + 8, false);
            GameMenu.actorPanel.drawFrame(g, 4, GuiRenderer.originX + 200 - 10 - 5, GuiRenderer.originY + headerHeight + 8, true);
            selection++;
        } else {
            GameMenu.actorPanel.drawFrame(g, 4, GuiRenderer.originX + 100 + 6, GuiRenderer.originY + headerHeight + 8, false);
            GameMenu.actorPanel.drawFrame(g, 4, GuiRenderer.originX + 200 - 10 - 6, GuiRenderer.originY + headerHeight + 8, true);
            selection++;
            if (selection > 4) {
                selection = 0;
            }
        }
        // The member's name is centred at originX + 145, between the arrows, and looked up in
        // labels by stats[7].
        GameMenu.fonts[3].drawString(GameMenu.labels[GuiRenderer.currentState.stats[7]], g, GuiRenderer.originX + 200 - 10 - 45, GuiRenderer.originY + headerHeight + 8, 17);
        int listX;
        listX = GuiRenderer.originX + (200 - barWidth) / 2;
        listBottomY = GuiRenderer.originY + headerHeight + GuiRenderer.labelHeight + 15;
        // Each row first gets an empty button, so unused rows still show a frame. Rows that hold a
        // skill are drawn over it in style 8 when highlighted and style 7 otherwise.
        for (int row = 0; row < 3; row++) {
            GuiRenderer.drawButton(g, "", listX, listBottomY + (rowHeight + GuiRenderer.spacing) * row, barWidth, rowHeight, 7);
            // stats[37] is the member's skill count; a row gets a skill name only while row +
            // pageOffset is below it.
            if (row + pageOffset < GuiRenderer.currentState.stats[37]) {
                if (rowCursor == row) {
                    GuiRenderer.drawButton(g, GameMenu.labels[GameData.skillTable[GuiRenderer.currentState.stats[row + 38 + pageOffset]][0]], listX, listBottomY + (rowHeight + GuiRenderer.spacing) * row, barWidth, rowHeight, 8);
                } else {
                    GuiRenderer.drawButton(g, GameMenu.labels[GameData.skillTable[GuiRenderer.currentState.stats[row + 38 + pageOffset]][0]], listX, listBottomY + (rowHeight + GuiRenderer.spacing) * row, barWidth, rowHeight, 7);
                }
            }
        }
        // The scrollbar appears only when there are more than three skills. Its range, count - 3,
        // is the largest pageOffset, so 5 skills allow offsets 0 to 2.
        if (GuiRenderer.currentState.stats[37] > 3) {
            GuiRenderer.drawVerticalScrollbar(g, GuiRenderer.originX + 200 - 6 - 10, listBottomY = GuiRenderer.originY + headerHeight + GuiRenderer.labelHeight + 15, GuiRenderer.fontHeight * 3 + 12, pageOffset, GuiRenderer.currentState.stats[37] - 3, 1);
        }
        // Moves listBottomY to the description box top: three rows with their spacing, plus 3 px,
        // below the list top.
        listBottomY += (rowHeight + GuiRenderer.spacing) * 3 + 3;
        g.setColor(15384917);
        g.fillRect(GuiRenderer.originX + 10, listBottomY, 180, descriptionHeight);
        g.setColor(0);
        g.drawRect(GuiRenderer.originX + 10, listBottomY, 180, descriptionHeight);
        // Column 2 of a skill's table entry is its description label. With no skills a fixed
        // message is drawn instead of reading stats[38].
        if (GuiRenderer.currentState.stats[37] > 0) {
            GameMenu.drawWrappedText(g, GameMenu.labels[GameData.skillTable[GuiRenderer.currentState.stats[38 + rowCursor + pageOffset]][2]], GuiRenderer.originX + 15, listBottomY + GuiRenderer.spacing, 180, descriptionHeight - 5, 5251333, true);
        } else {
            g.drawString("该队员还没有技能！", GuiRenderer.originX + 15, listBottomY + GuiRenderer.spacing, 0);
        }
        // Any skill other than type 5 only drops skillMode. A single-target heal waits while the
        // progress panel shows the member at cursorIndex. A party heal is applied on this same
        // frame with no confirm step, for MP as the single heal below.
        if (skillMode) {
            // type 5 skills heal; -2 in column 4 means the whole party is healed at once
            if (GameData.skillTable[GuiRenderer.currentState.stats[38 + rowCursor + pageOffset]][15] == 5) {
                if (GameData.skillTable[GuiRenderer.currentState.stats[38 + rowCursor + pageOffset]][4] != -2) {
                    GuiRenderer.drawProgressPanel(g, Unit.units[0][cursorIndex]);
                } else {
                    // The loop below also tests notEnoughMp, so a refused party cast heals nobody
                    // and opens the MP popup instead.
                    int cost;
                    cost = GameData.skillTable[GuiRenderer.currentState.stats[38 + rowCursor + pageOffset]][6] + (GuiRenderer.currentState.stats[0] << 1);
                    notEnoughMp = cost >= GuiRenderer.currentState.stats[13];
                    if (!notEnoughMp) {
                        GuiRenderer.currentState.stats[13] -= cost;
                    }
                    for (int member = 0; !notEnoughMp && member < Unit.unitCounts[0]; member++) {
                        int heal;
                        // Each member's heal is column 16 plus that member's own stats[0] × column
                        // 7, so amounts differ by member; for example 30 + 5 × 3 = 45.
                        heal = GameData.skillTable[GuiRenderer.currentState.stats[38 + rowCursor + pageOffset]][16] + Unit.units[0][member].stats[0] * GameData.skillTable[GuiRenderer.currentState.stats[38 + rowCursor + pageOffset]][7];
                        healAmounts[member] = heal;
                        // Only the shown amount is clamped to the missing HP, stats[10] -
                        // stats[9], while addStat gets the full heal. With 45 healed and 20
                        // missing, the popup shows 20.
                        if (healAmounts[member] > Unit.units[0][member].stats[10] - Unit.units[0][member].stats[9]) {
                            healAmounts[member] = Unit.units[0][member].stats[10] - Unit.units[0][member].stats[9];
                        }
                        Unit.units[0][member].addStat(9, heal);
                    }
                    // The party popup starts only on success. skillMode drops either way, so the
                    // next confirm starts a fresh skill choice.
                    showHealAllEffect = !notEnoughMp;
                    skillMode = false;
                }
            } else {
                skillMode = false;
            }
        }
        // Runs on the paint after a target is confirmed by key or tap. It uses the same heal
        // formula and clamp as the party heal, scaled by the target's own stats[0].
        if (confirmSkill) {
            int cost;
            // MP cost = column 6 + 2 × the caster's stats[0]. For example, 10 + 2 × 5 = 20. The
            // cost must be strictly below the current MP in stats[13]. A cost equal to it is
            // refused and shows noMpText through notEnoughMp.
            cost = GameData.skillTable[GuiRenderer.currentState.stats[38 + rowCursor + pageOffset]][6] + (GuiRenderer.currentState.stats[0] << 1);
            // MP is paid before healing. The heal goes to the stored target, not to whoever
            // cursorIndex points at now.
            if (cost < GuiRenderer.currentState.stats[13]) {
                GuiRenderer.currentState.stats[13] -= cost;
                int heal;
                heal = GameData.skillTable[GuiRenderer.currentState.stats[38 + rowCursor + pageOffset]][16] + target.stats[0] * GameData.skillTable[GuiRenderer.currentState.stats[38 + rowCursor + pageOffset]][7];
                healAmount = heal;
                if (healAmount > target.stats[10] - target.stats[9]) {
                    healAmount = target.stats[10] - target.stats[9];
                }
                target.addStat(9, heal);
                showHealEffect = true;
            } else {
                notEnoughMp = true;
            }
            // Both flags clear whether or not the cast succeeded, which returns the panel to list
            // browsing.
            skillMode = false;
            confirmSkill = false;
        }
        if (showHealEffect) {
            // The white box is sized for about eight characters plus four spacings of padding and
            // is centred in the 200 × 220 panel.
            GuiRenderer.drawBox(g, 16777215, GuiRenderer.originX + (200 - 8 * GuiRenderer.charWidth - (GuiRenderer.spacing << 2)) / 2, GuiRenderer.originY + (220 - GuiRenderer.fontHeight - (GuiRenderer.spacing << 2)) / 2, 8 * GuiRenderer.charWidth + (GuiRenderer.spacing << 2), GuiRenderer.fontHeight + (GuiRenderer.spacing << 2), 1);
            g.setColor(16711680);
            g.drawString(GameMenu.labels[target.stats[7]] + "\u751f\u547d+" + healAmount, Display.centerX, GuiRenderer.originY + (220 - GuiRenderer.fontHeight) / 2, 17);
            // Counts paints while the popup shows; after 51 it closes, and the shared counter goes
            // back to 0 for the next popup.
            effectTimer++;
            if (effectTimer > 50) {
                showHealEffect = false;
                effectTimer = 0;
            }
        }
        if (showHealAllEffect) {
            // Box height grows with the party: n text lines, 4 px per gap and the padding. With
            // four members, fontHeight 12 and spacing 2 it is 48 + 12 + 8 = 68.
            GuiRenderer.drawBox(g, 16777215, GuiRenderer.originX + (200 - 8 * GuiRenderer.charWidth - (GuiRenderer.spacing << 2)) / 2, GuiRenderer.originY + (220 - GuiRenderer.fontHeight * Unit.unitCounts[0] - 4 * (Unit.unitCounts[0] - 1) - (GuiRenderer.spacing << 2)) / 2, 8 * GuiRenderer.charWidth + (GuiRenderer.spacing << 2), GuiRenderer.fontHeight * Unit.unitCounts[0] + 4 * (Unit.unitCounts[0] - 1) + (GuiRenderer.spacing << 2), 1);
            g.setColor(16711680);
            for (int member = 0; member < Unit.unitCounts[0]; member++) {
                // The line for member m sits at the box's computed top + 8 + m × fontHeight.
                g.drawString(GameMenu.labels[Unit.units[0][member].stats[7]] + "生\u547d+" + healAmounts[member], Display.centerX, GuiRenderer.originY + (220 - GuiRenderer.fontHeight * Unit.unitCounts[0] - 4 * (Unit.unitCounts[0] - 1) - (GuiRenderer.spacing << 2)) / 2 + 4 + (member * GuiRenderer.fontHeight + 4), 17);
            }
            effectTimer++;
            if (effectTimer > 50) {
                showHealAllEffect = false;
                effectTimer = 0;
            }
        }
        // Stays up until confirm, back or either bottom soft-key tap dismisses it.
        if (notEnoughMp) {
            GameMenu.drawButton(g, GuiRenderer.originX + (200 - noMpText.length() * GuiRenderer.charWidth - (GuiRenderer.spacing << 2)) / 2, GuiRenderer.originY + (220 - GuiRenderer.fontHeight - (GuiRenderer.spacing << 2)) / 2, noMpText.length() * GuiRenderer.charWidth + (GuiRenderer.spacing << 2), GuiRenderer.fontHeight + (GuiRenderer.spacing << 2), 15384917, 1);
            g.setColor(16711680);
            g.drawString(noMpText, Display.centerX, GuiRenderer.originY + (220 - GuiRenderer.fontHeight) / 2, 17);
        }
        // Taps are handled inside paint after all drawing, so hit areas use this frame's header
        // height and list layout.
        drawTouchControls(g);
    }

    /**
     * Key handling. Nothing is read while a heal popup shows, so keys cannot move the target,
     * member or page under an open popup.
     */
    public final void handleInput() {
        if (!showHealEffect && !showHealAllEffect) {
            // Left and right change the target while one is being picked, and otherwise change the
            // shown member. Both directions wrap around; a change of member puts the list back on
            // its first row, a change of target keeps the chosen skill.
            if (Display.isKeyPressed(32770)) {
                if (skillMode) {
                    cursorIndex--;
                    if (cursorIndex < 0) {
                        cursorIndex = Unit.unitCounts[0] - 1;
                    }
                } else {
                    GuiRenderer.currentIndex--;
                    if (GuiRenderer.currentIndex < 0) {
                        GuiRenderer.currentIndex = Unit.unitCounts[0] - 1;
                    }
                    rowCursor = 0;
                    pageOffset = 0;
                }
            } else if (Display.isKeyPressed(32771)) {
                if (skillMode) {
                    cursorIndex++;
                    if (cursorIndex > Unit.unitCounts[0] - 1) {
                        cursorIndex = 0;
                    }
                } else {
                    GuiRenderer.currentIndex++;
                    if (GuiRenderer.currentIndex > Unit.unitCounts[0] - 1) {
                        GuiRenderer.currentIndex = 0;
                    }
                    rowCursor = 0;
                    pageOffset = 0;
                }
            } else if (Display.isKeyPressed(32768)) {
                // Up moves the highlight up. On the top row it scrolls the page back one skill
                // instead, and at pageOffset 0 it stays where it is.
                if (!skillMode) {
                    rowCursor--;
                    if (rowCursor < 0) {
                        if (pageOffset > 0) {
                            pageOffset--;
                        }
                        rowCursor = 0;
                    }
                    GameMenu.resetScroll();
                }
            } else if (Display.isKeyPressed(32769)) {
                // Down stops at the last skill and scrolls once past the third row. With 5 skills,
                // presses from row 2 at offset 0 go to offset 1, then 2, then stop on skill index
                // 4.
                if (!skillMode) {
                    if (rowCursor + pageOffset < GuiRenderer.currentState.stats[37] - 1) {
                        rowCursor++;
                        if (rowCursor > 2) {
                            if (rowCursor + pageOffset <= GuiRenderer.currentState.stats[37]) {
                                pageOffset++;
                            }
                            rowCursor = 2;
                        }
                    }
                    GameMenu.resetScroll();
                }
            } else if (Display.isKeyPressed(16388) || Display.isKeyPressed(16389)) {
                if (notEnoughMp) {
                    notEnoughMp = false;
                } else if (skillMode && !confirmSkill) {
                    target = Unit.units[0][cursorIndex];
                    confirmSkill = true;
                } else {
                    skillMode = true;
                }
            } else if (Display.isKeyPressed(16390)) {
                if (notEnoughMp) {
                    notEnoughMp = false;
                    return;
                }
                if (skillMode) {
                    skillMode = false;
                    return;
                } else {
                    GuiRenderer.currentIndex = 0;
                    StatusMenu.setState(-1);
                    return;
                }
            }
            return;
        }
    }

    /**
     * Touch counterpart of handleInput, which does nothing when the pointer is disabled and,
     * unlike the keys, still runs while a heal popup shows. Each area is built into the shared
     * hitRect and tested at once, so their order decides which effect wins when areas overlap.
     */
    private void drawTouchControls(final Graphics graphics) {
        graphics.setColor(16711680);
        if (!Display.pointerDisabled) {
            int touchHeight;
            if (skillMode && !confirmSkill) {
                // The target pick area is the label height plus 64 px tall, centred vertically
                // within the 220 px panel height.
                touchHeight = GuiRenderer.labelHeight + 64;
                // A tap anywhere in this 160 px wide area, centred and raised 20 px, picks the
                // current target like a confirm press, unless it falls on a target arrow below.
                GuiRenderer.fillMetrics(GuiRenderer.hitRect, GuiRenderer.originX + 20, GuiRenderer.originY + (220 - touchHeight) / 2 - 20, GuiRenderer.originX + 20 + 160, GuiRenderer.originY + (220 - touchHeight) / 2 - 20 + touchHeight);
                if (Display.isTapped(GuiRenderer.hitRect)) {
                    target = Unit.units[0][cursorIndex];
                    confirmSkill = true;
                }
            }
            if (!skillMode) {
                // The list's left edge, the same x as the column in paint.
                int listX = GuiRenderer.originX + (200 - barWidth) / 2;
                // paint left listBottomY at the description box, so it is set back to the list top
                // here. Without this the row hit areas would sit below the list.
                listBottomY = GuiRenderer.originY + headerHeight + GuiRenderer.labelHeight + 15;
                int i;
                for (i = 0; i < 3; i++) {
                    GuiRenderer.fillMetrics(GuiRenderer.hitRect, listX, listBottomY + (rowHeight + GuiRenderer.spacing) * i, listX + barWidth, listBottomY + (rowHeight + GuiRenderer.spacing) * i + rowHeight);
                    if (Display.isTapped(GuiRenderer.hitRect)) {
                        // A tap on another filled row moves the highlight, and a tap on the
                        // highlighted row chooses its skill as confirm does. Empty rows ignore
                        // taps.
                        if (rowCursor != i && i + pageOffset < GuiRenderer.currentState.stats[37]) {
                            rowCursor = i;
                        } else if (rowCursor == i) {
                            skillMode = true;
                        }
                    }
                }
                // Hit areas over the two member-switch arrows. These put the list back on its first
                // row, as the keys do.
                GuiRenderer.fillMetrics(GuiRenderer.hitRect, GuiRenderer.originX + 100 + 5, GuiRenderer.originY + headerHeight + 8, GuiRenderer.originX + 100 + 15, GuiRenderer.originY + headerHeight + 18);
                if (Display.isTapped(GuiRenderer.hitRect)) {
                    GuiRenderer.currentIndex--;
                    if (GuiRenderer.currentIndex < 0) {
                        GuiRenderer.currentIndex = Unit.unitCounts[0] - 1;
                    }
                    rowCursor = 0;
                    pageOffset = 0;
                }
                GuiRenderer.fillMetrics(GuiRenderer.hitRect, GuiRenderer.originX + 200 - 20 - 5, GuiRenderer.originY + headerHeight + 8, GuiRenderer.originX + 200 - 15, GuiRenderer.originY + headerHeight + 18);
                if (Display.isTapped(GuiRenderer.hitRect)) {
                    GuiRenderer.currentIndex++;
                    if (GuiRenderer.currentIndex >= Unit.unitCounts[0]) {
                        GuiRenderer.currentIndex = 0;
                    }
                    rowCursor = 0;
                    pageOffset = 0;
                }
            } else {
                // Target arrows span 78 to 88 px below the panel top. They sit 20 px plus four
                // spacings in from the left and are mirrored from the right screen edge. A tap
                // wraps cursorIndex and cancels a confirm that the larger area set earlier in this
                // same call.
                GuiRenderer.fillMetrics(GuiRenderer.hitRect, GuiRenderer.originX + 20 + (GuiRenderer.spacing << 2), GuiRenderer.originY + 73 + 5, GuiRenderer.originX + 20 + (GuiRenderer.spacing << 2) + 10, GuiRenderer.originY + 73 + 15);
                if (Display.isTapped(GuiRenderer.hitRect)) {
                    cursorIndex--;
                    if (cursorIndex < 0) {
                        cursorIndex = Unit.unitCounts[0] - 1;
                    }
                    confirmSkill = false;
                }
                GuiRenderer.fillMetrics(GuiRenderer.hitRect, Display.screenWidth - (GuiRenderer.originX + 20 + (GuiRenderer.spacing << 2)) - 10, GuiRenderer.originY + 73 + 5, Display.screenWidth - (GuiRenderer.originX + 20 + (GuiRenderer.spacing << 2)), GuiRenderer.originY + 73 + 15);
                if (Display.isTapped(GuiRenderer.hitRect)) {
                    cursorIndex++;
                    if (cursorIndex > Unit.unitCounts[0] - 1) {
                        cursorIndex = 0;
                    }
                    confirmSkill = false;
                }
            }
            // Bottom-left 20 × 20 soft key; it follows the same stages as the confirm key.
            GuiRenderer.fillMetrics(GuiRenderer.hitRect, GuiRenderer.originX + 20, Display.screenHeight - 20 - GuiRenderer.originY, GuiRenderer.originX + 40, Display.screenHeight - GuiRenderer.originY);
            if (Display.isTapped(GuiRenderer.hitRect)) {
                if (notEnoughMp) {
                    notEnoughMp = false;
                } else if (skillMode && !confirmSkill) {
                    target = Unit.units[0][cursorIndex];
                    confirmSkill = true;
                } else {
                    skillMode = true;
                }
            }
            // Bottom-right soft key; it follows the same stages as the back key.
            GuiRenderer.fillMetrics(GuiRenderer.hitRect, Display.screenWidth - 40 - GuiRenderer.originX, Display.screenHeight - 20 - GuiRenderer.originY, Display.screenWidth - 20 - GuiRenderer.originX, Display.screenHeight - GuiRenderer.originY);
            if (Display.isTapped(GuiRenderer.hitRect)) {
                if (notEnoughMp) {
                    notEnoughMp = false;
                    return;
                }
                if (skillMode) {
                    skillMode = false;
                    return;
                } else {
                    GuiRenderer.currentIndex = 0;
                    StatusMenu.setState(-1);
                    return;
                }
            }
            return;
        } else {
            return;
        }
    }
}
