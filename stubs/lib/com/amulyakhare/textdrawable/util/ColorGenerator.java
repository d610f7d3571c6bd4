// Stand-in for TextDrawable's ColorGenerator: the same key always gets the same colour.
package com.amulyakhare.textdrawable.util;

import android.graphics.Color;

public class ColorGenerator {

    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            Color.parseColor("#e57373"), Color.parseColor("#f06292"), Color.parseColor("#ba68c8"),
            Color.parseColor("#7986cb"), Color.parseColor("#4fc3f7"), Color.parseColor("#4db6ac"),
            Color.parseColor("#aed581"), Color.parseColor("#ffb74d"), Color.parseColor("#a1887f")});

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        // Masks the sign bit where the library uses Math.abs, so negative hashes differ.
        return colors[(key.hashCode() & 0x7fffffff) % colors.length];
    }
}
