/*
 * Fills two shared static lists with color resource ids, four per list from setColor or six from
 * setColorSix, and offers getRandom for picking an index. Each list is filled only while empty, so
 * the first fill call in the process decides the palette and a later call to the other method
 * changes nothing.
 */
package com.dormetro.booklibrary.util;

import com.dormetro.booklibrary.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ColorUtils {
    /**
     * Holds R.color ids, not resolved ARGB values; they must be resolved through Resources before
     * drawing.
     */
    public static List<Integer> textColors = new ArrayList<>();
    public static List<Integer> bgColors = new ArrayList<>();

    /**
     * 设置每个item的字体颜色和背景颜色（仅在列表为空时填充）
     */
    public static void setColor() {
        if (textColors.size() == 0) {
            textColors.add(R.color.text1);
            textColors.add(R.color.text2);
            textColors.add(R.color.text3);
            textColors.add(R.color.text4);
        }

        if (bgColors.size() == 0) {
            bgColors.add(R.color.bg1);
            bgColors.add(R.color.bg2);
            bgColors.add(R.color.bg3);
            bgColors.add(R.color.bg4);
        }
    }

    public static void setColorSix() {
        if (textColors.size() == 0) {
            textColors.add(R.color.fine_text1);
            textColors.add(R.color.fine_text2);
            textColors.add(R.color.fine_text3);
            textColors.add(R.color.fine_text4);
            textColors.add(R.color.fine_text5);
            textColors.add(R.color.fine_text6);
        }

        if (bgColors.size() == 0) {
            bgColors.add(R.color.fine_bg1);
            bgColors.add(R.color.fine_bg2);
            bgColors.add(R.color.fine_bg3);
            bgColors.add(R.color.fine_bg4);
            bgColors.add(R.color.fine_bg5);
            bgColors.add(R.color.fine_bg6);
        }
    }

    public static int getRandom(int num) {
        // num must be positive: Random.nextInt throws IllegalArgumentException for 0, e.g. the
        // size of a list never filled; for 4 it returns 0 to 3.
        return new Random().nextInt(num);
    }
}
