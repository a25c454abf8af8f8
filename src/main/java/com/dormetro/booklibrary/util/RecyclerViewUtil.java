/*
 * Splits the screen width minus 15 dp per side among itemCount+1 items separated by itemCount
 * gaps.
 */
package com.dormetro.booklibrary.util;

public class RecyclerViewUtil {
    private static final int LEFT_MARGIN = 15;
    private static final int RIGHT_MARGIN = 15;

    /**
     * @param itemCount  间距数量（条目数量为其加1）
     * @param itemMargin 每个间距的宽度(dp)
     * @return 条目宽度
     */
    public static int getImageWidth(int itemCount, int itemMargin) {
        int width = ScreenUtil.getScreenWidth();
        int parentWidth = width - ScreenUtil.dpToPxInt(LEFT_MARGIN) - ScreenUtil.dpToPxInt(RIGHT_MARGIN);
        int itemMarginInt = ScreenUtil.dpToPxInt(itemCount * itemMargin);
        // If 15 dp converts to 45 px and 3 gaps of 10 dp to 90 px, a 1080 px screen gives (990 −
        // 90) / 4 = 225 px; integer division drops any remainder.
        return (parentWidth - itemMarginInt) / (itemCount + 1);
    }
}
