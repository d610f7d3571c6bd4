// Stand-in for TextDrawable's ColorGenerator (obfuscated names as the app calls them): the same key always gets the same colour.
package com.a.a.a;

import android.graphics.Color;

public class a_2 {

    // MATERIAL
    public static final a_2 c = new a_2(new int[]{
            Color.parseColor("#e57373"), Color.parseColor("#f06292"), Color.parseColor("#ba68c8"),
            Color.parseColor("#7986cb"), Color.parseColor("#4fc3f7"), Color.parseColor("#4db6ac"),
            Color.parseColor("#aed581"), Color.parseColor("#ffb74d"), Color.parseColor("#a1887f")});

    private final int[] colors;

    private a_2(int[] colors) {
        this.colors = colors;
    }

    // getColor
    public int a(Object key) {
        return colors[(key.hashCode() & 0x7fffffff) % colors.length];
    }
}
