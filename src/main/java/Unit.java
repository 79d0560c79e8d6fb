/*
 * Keeps the party and the shared bag, gold and accepted tasks as statics set up by the static
 * block. join writes a member's level, gear, name, base values and skills into stats, then
 * computes totals and fills HP and qi. recalcStats and addStat keep totals and current values
 * consistent afterwards.
 */
import java.util.Vector;

// 队伍成员与全局的队伍状态: 队伍, 行囊, 金钱, 任务
public final class Unit {

    /** units[0] 为队伍, 最多 4 人 */
    static Unit[][] units = new Unit[1][4];
    static int[] unitCounts = new int[1];
    /** 行囊: 各物品编号的数量 */
    static int[] itemCounts = new int[GameData.itemData.length / 14];
    /** 已接的任务编号 */
    static Vector collectedItems = new Vector();
    static int gold;
    /** 文字颜色, 'z' 加数字选用 */
    static int[] colors = { 0xffffff, 0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0xff00ff, 0x00ffff, 0xff8000, 0x808080, 0x000000 };

    // 0 等级, 2..5 所穿装备, 7 名字, 9/10 体力与上限, 13/14 真气与上限, 17 攻击, 21 防御, 25 暴击,
    // 29 攻速, 37 技能数, 38 起为技能; 各总值的下一格为不计装备的基础值
    short[] stats = new short[42];
    int exp;
    /** 英雄编号: 装备归属, 头像 */
    int ownerId;

    /**
     * Listed in the same order as each base array and as the first six fields of each item record:
     * HP max, qi max, attack, defence, crit, speed.
     */
    private static final int[] TOTALS = { 10, 14, 17, 21, 25, 29 };

    static {
        join(0, 3, 40, new int[] { 120, 60, 18, 10, 5, 8 }, 90, 1, 0, 5, 0, new int[] { 1, 2, 3, 4 });
        join(1, 5, 41, new int[] { 150, 50, 24, 14, 6, 6 }, 300, 3, 0, 6, 0, new int[] { 1 });
        join(2, 1, 42, new int[] { 90, 80, 12, 8, 9, 10 }, 10, 0, 0, 0, 0, new int[0]);
        // Set after join, because join fills HP and qi to the maximum.
        units[0][0].stats[9] = 70;
        units[0][1].stats[13] = 30;
        int[] bag = { 0, 0, 1, 1, 1, 1, 1, 2, 1, 1, 5, 3, 2, 1, 1, 1, 1 };
        System.arraycopy(bag, 0, itemCounts, 0, bag.length);
        gold = 500;
        for (int i = 0; i < 6; i++) {
            collectedItems.addElement(new Integer(i));
        }
    }

    private static void join(int ownerId, int level, int name, int[] base, int exp, int weapon, int head, int body, int trinket, int[] skills) {
        Unit unit = new Unit();
        unit.ownerId = ownerId;
        unit.exp = exp;
        unit.stats[0] = (short) level;
        unit.stats[2] = (short) weapon;
        unit.stats[3] = (short) head;
        unit.stats[4] = (short) body;
        unit.stats[5] = (short) trinket;
        unit.stats[7] = (short) name;
        for (int i = 0; i < TOTALS.length; i++) {
            unit.stats[TOTALS[i] + 1] = (short) base[i];
        }
        unit.stats[37] = (short) skills.length;
        for (int i = 0; i < skills.length; i++) {
            unit.stats[38 + i] = (short) skills[i];
        }
        unit.recalcStats(true, true);
        unit.stats[9] = unit.stats[10];
        unit.stats[13] = unit.stats[14];
        // Only four members fit in units[0]; a fifth join would overrun the array.
        units[0][unitCounts[0]++] = unit;
    }

    /** 体力 9 或真气 13 加减, 不超过上限也不低于 0 */
    void addStat(int index, int delta) {
        int value = stats[index] + delta;
        // For example, HP 70 with max 120 and delta 80 gives 150, stored as 120; delta -100 gives
        // 0.
        stats[index] = (short) (value < 0 ? 0 : value > stats[index + 1] ? stats[index + 1] : value);
    }

    /** 各总值 = 基础值 + 所穿装备的加成; 当前体力与真气不超过上限 */
    void recalcStats(boolean equipment, boolean clamp) {
        for (int i = 0; i < TOTALS.length; i++) {
            int total = stats[TOTALS[i] + 1];
            for (int slot = 2; slot <= 5; slot++) {
                // An empty slot holds 0 and so adds item 0's fields. For example, the first
                // member's attack is 18 plus field 2 of items 1, 0, 5 and 0.
                total += GameData.itemData[stats[slot] * 14 + i];
            }
            stats[TOTALS[i]] = (short) total;
        }
        if (clamp) {
            // Delta 0 only re-applies the cap, cutting current HP or qi when a lower total follows
            // unequipping.
            addStat(9, 0);
            addStat(13, 0);
        }
    }
}
