/*
 * Decides which numeric item codes appear on three toolbars: top, bottom and side. Each toolbar
 * has a fixed master list and a per-instance exclusion array. The getters return the master list
 * in its own order with the excluded codes removed, and the reset methods restore the default
 * exclusions. clone copies the three exclusion arrays, so a copy's exclusions can be changed
 * without touching the original's.
 */
package com.peltario.txtreaderlib.viewer.layout;

import java.nio.IntBuffer;
import java.util.Arrays;

public final class ToolbarItems implements Cloneable {

    public static final int MENU_ITEM_124 = 124;
    public static final int MENU_ITEM_125 = 125;
    public static final int MENU_ITEM_126 = 126;
    public static final int MENU_ITEM_127 = 127;
    public static final int MENU_ITEM_128 = 128;
    public static final int MENU_ITEM_129 = 129;
    public static final int MENU_ITEM_130 = 130;
    public static final int MENU_ITEM_131 = 131;
    public static final int MENU_ITEM_132 = 132;
    public static final int MENU_ITEM_133 = 133;
    public static final int MENU_ITEM_134 = 134;
    public static final int MENU_ITEM_135 = 135;
    public static final int MENU_ITEM_136 = 136;
    public static final int MENU_ITEM_137 = 137;
    public static final int MENU_ITEM_138 = 138;
    public static final int MENU_ITEM_139 = 139;
    public static final int MENU_ITEM_140 = 140;
    public static final int MENU_ITEM_141 = 141;
    public static final int MENU_ITEM_142 = 142;
    public static final int MENU_ITEM_143 = 143;
    public static final int MENU_ITEM_144 = 144;
    public static final int MENU_ITEM_145 = 145;
    public static final int MENU_ITEM_146 = 146;
    public static final int MENU_ITEM_147 = 147;
    public static final int MENU_ITEM_148 = 148;
    public static final int MENU_ITEM_150 = 150;

    /**
     * Several names share a value, e.g. MENU_ITEM_100_A, _B and _C are all 100, so a code alone
     * cannot tell which name produced it.
     */
    public static final int MENU_ITEM_100_A = 100;
    public static final int MENU_ITEM_100_B = 100;
    public static final int MENU_ITEM_100_C = 100;
    public static final int MENU_ITEM_101 = 101;
    public static final int MENU_ITEM_102 = 102;
    public static final int MENU_ITEM_103 = 103;
    public static final int MENU_ITEM_104 = 104;
    public static final int MENU_ITEM_105 = 105;
    public static final int MENU_ITEM_106 = 106;
    public static final int MENU_ITEM_107 = 107;
    public static final int MENU_ITEM_108 = 108;
    public static final int MENU_ITEM_109 = 109;
    public static final int MENU_ITEM_110 = 110;
    public static final int MENU_ITEM_111 = 111;
    public static final int MENU_ITEM_112 = 112;
    public static final int MENU_ITEM_113 = 113;
    public static final int MENU_ITEM_114 = 114;
    public static final int MENU_ITEM_115 = 115;
    public static final int MENU_ITEM_116 = 116;
    public static final int MENU_ITEM_117 = 117;
    public static final int MENU_ITEM_118 = 118;
    public static final int MENU_ITEM_119 = 119;
    public static final int MENU_ITEM_120 = 120;
    public static final int MENU_ITEM_121 = 121;
    public static final int MENU_ITEM_122 = 122;
    public static final int MENU_ITEM_123 = 123;
    public static final int MENU_ITEM_151 = 151;
    public static final int MENU_ITEM_152 = 152;
    public static final int MENU_ITEM_153 = 153;
    public static final int MENU_ITEM_154 = 154;
    public static final int MENU_ITEM_155 = 155;
    public static final int MENU_ITEM_156 = 156;
    public static final int MENU_ITEM_157 = 157;
    public static final int MENU_ITEM_158 = 158;
    public static final int MENU_ITEM_159 = 159;
    public static final int MENU_ITEM_160 = 160;
    public static final int MENU_ITEM_161 = 161;
    public static final int MENU_ITEM_162 = 162;
    public static final int MENU_ITEM_163 = 163;
    public static final int MENU_ITEM_164 = 164;
    public static final int MENU_ITEM_165 = 165;
    public static final int MENU_ITEM_166 = 166;
    public static final int MENU_ITEM_167 = 167;
    public static final int MENU_ITEM_168 = 168;
    public static final int MENU_ITEM_169_A = 169;
    public static final int MENU_ITEM_170_A = 170;
    public static final int MENU_ITEM_170_B = 170;
    public static final int MENU_ITEM_171 = 171;
    public static final int MENU_ITEM_172 = 172;
    public static final int MENU_ITEM_173 = 173;
    public static final int MENU_ITEM_174 = 174;
    public static final int MENU_ITEM_175 = 175;
    public static final int MENU_ITEM_176 = 176;
    /**
     * These _B names repeat values already defined above, e.g. MENU_ITEM_169_B equals
     * MENU_ITEM_169_A.
     */
    public static final int MENU_ITEM_169_B = 169;
    public static final int MENU_ITEM_170_C = 170;
    public static final int MENU_ITEM_171_B = 171;
    public static final int MENU_ITEM_172_B = 172;
    public static final int MENU_ITEM_173_B = 173;
    public static final int MENU_ITEM_174_B = 174;
    public static final int MENU_ITEM_175_B = 175;
    public static final int MENU_ITEM_176_B = 176;
    public static final int MENU_ITEM_195_A = 195;
    public static final int MENU_ITEM_195_B = 195;
    public static final int MENU_ITEM_196 = 196;
    public static final int MENU_ITEM_197_A = 197;
    public static final int MENU_ITEM_197_B = 197;
    public static final int MENU_ITEM_197_C = 197;
    public static final int MENU_ITEM_247 = 247;
    public static final int MENU_ITEM_248 = 248;

    public static final int MENU_ITEM_1 = 1;
    public static final int MENU_ITEM_2 = 2;
    public static final int MENU_ITEM_3 = 3;
    public static final int MENU_ITEM_10 = 10;
    public static final int MENU_ITEM_11 = 11;
    public static final int MENU_ITEM_12 = 12;
    public static final int MENU_ITEM_13 = 13;

    /**
     * Not read by the filtering in this class; every code in the four groups also appears in
     * ALL_TOP_ITEMS.
     */
    public static final int[] TOP_GROUP_A = new int[]{106, 109, 102};
    public static final int[] TOP_GROUP_B = new int[]{122, 105, 102};
    public static final int[] TOP_GROUP_C = new int[]{121, 124, 106, 109, 102};
    public static final int[] TOP_GROUP_D = new int[]{122, 124, 105, 109, 102};

    /**
     * Master order for the top toolbar, 23 codes; filterItems keeps this order.
     */
    private static final int[] ALL_TOP_ITEMS = new int[]{
            109, 130, 105, 106, 104, 100, 111, 121, 122, 136, 131, 108,
            118, 101, 126, 112, 133, 134, 123, 124, 107, 102, 113
    };

    /**
     * Master list for the bottom toolbar, also 23 codes, sharing many with the top list and adding
     * others such as 170, 171, 174 and 175.
     */
    private static final int[] ALL_BOTTOM_ITEMS = new int[]{
            109, 130, 105, 106, 104, 100, 111, 121, 122, 136, 108, 170,
            171, 133, 135, 123, 124, 174, 175, 129, 107, 102, 113
    };

    /**
     * Master list for the side toolbar, 18 codes.
     */
    private static final int[] ALL_SIDE_ITEMS = new int[]{
            109, 130, 105, 106, 104, 100, 111, 121, 122, 170, 171, 133,
            134, 123, 124, 107, 102, 113
    };

    /**
     * Codes listed here are removed from the matching master list. Codes missing from that list
     * have no effect, and an empty array shows every master entry. None of the three may be null,
     * since filterItems and clone read them directly.
     */
    public int[] excludedTop;
    public int[] excludedBottom;
    public int[] excludedSide;

    public ToolbarItems() {
        reset();
    }

    public void reset() {
        resetTop();
        resetBottom();
        resetSide();
    }

    @Override
    public Object clone() {
        ToolbarItems items;
        try {
            items = (ToolbarItems) super.clone();
            // Each array is copied, so editing one instance's exclusions leaves the other's
            // unchanged; the static master lists stay shared.
            items.excludedTop = excludedTop.clone();
            items.excludedBottom = excludedBottom.clone();
            items.excludedSide = excludedSide.clone();
        } catch (CloneNotSupportedException e) {
            items = null;
        }
        return items;
    }

    public void resetTop() {
        // Each reset builds a new array, so an array handed out earlier is not modified. With
        // these defaults getTopItems returns 18 codes: 109, 130, 105, 106, 100, 111, 121, 122,
        // 136, 131, 118, 101, 126, 112, 123, 124, 102, 113.
        excludedTop = new int[]{108, 104, 134, 133, 107};
    }

    public void resetBottom() {
        // All five default codes are in ALL_BOTTOM_ITEMS, so getBottomItems returns 18 of its 23
        // codes.
        excludedBottom = new int[]{108, 130, 135, 133, 107};
    }

    public void resetSide() {
        // All five default codes are in ALL_SIDE_ITEMS, so getSideItems returns 13 of its 18
        // codes.
        excludedSide = new int[]{111, 124, 123, 133, 107};
    }

    public int[] getTopItems() {
        return filterItems(ALL_TOP_ITEMS, excludedTop);
    }

    public int[] getBottomItems() {
        return filterItems(ALL_BOTTOM_ITEMS, excludedBottom);
    }

    public int[] getSideItems() {
        return filterItems(ALL_SIDE_ITEMS, excludedSide);
    }

    // Returns the entries of all that are not listed in excluded, in their original order.
    private int[] filterItems(int[] all, int[] excluded) {
        // Sized to the master list, the most it can hold, since each master entry is put in at
        // most once.
        IntBuffer buffer = IntBuffer.allocate(all.length);
        // Each master entry is tested against every excluded code. A code that appears twice in a
        // master list is kept or dropped in both places alike.
        for (int i = 0; i < all.length; i++) {
            boolean exclude = false;
            for (int j = 0; j < excluded.length; j++) {
                // The first match ends the inner search; duplicated exclusions change nothing.
                if (excluded[j] == all[i]) {
                    exclude = true;
                    break;
                }
            }
            if (!exclude) {
                buffer.put(all[i]);
            }
        }
        // Returns only the filled part of the buffer's backing array.
        return Arrays.copyOf(buffer.array(), buffer.position());
    }
}
