// 左 上 右 下 方框的运算
public final class Geometry {

    /** box 扩大到包含 piece; 右小于左的 box 为空, 直接取 piece */
    static void union(int[] box, int[] piece) {
        if (box[2] < box[0]) {
            System.arraycopy(piece, 0, box, 0, 4);
            return;
        }
        box[0] = Math.min(box[0], piece[0]);
        box[1] = Math.min(box[1], piece[1]);
        box[2] = Math.max(box[2], piece[2]);
        box[3] = Math.max(box[3], piece[3]);
    }
}
