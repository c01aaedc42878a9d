// Stand-in for the emoji panel library (not served): one emoji, its text code and its placeholder picture.
package com.tb.emoji;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class Emoji {

    private final String content;
    private final int color;
    private final boolean gift;

    Emoji(String content, int color, boolean gift) {
        this.content = content;
        this.color = color;
        this.gift = gift;
    }

    /** The code written into the text, e.g. "[微笑]". */
    public String getContent() {
        return content;
    }

    public boolean isGift() {
        return gift;
    }

    /** Placeholder art: a solid circle for a face, a solid rounded square for a gift. */
    public Drawable getDrawable(int size) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (gift) {
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(size / 5f);
        } else {
            drawable.setShape(GradientDrawable.OVAL);
        }
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
