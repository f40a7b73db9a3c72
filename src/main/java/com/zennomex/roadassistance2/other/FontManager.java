/*
 * Static helpers. getTypeface builds a Typeface from an asset path, and markAsIconContainer walks
 * a view tree depth-first, setting that typeface on each TextView it reaches.
 */
package com.zennomex.roadassistance2.other;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Loads the icon font from the app's assets and gives it to the icon views of a container.
 */
public class FontManager {
    public static Typeface getTypeface(Context context, String font)
    {
        // Builds a new Typeface on every call from a path relative to the assets folder; a missing
        // asset makes createFromAsset throw.
        return Typeface.createFromAsset(context.getAssets(), font);
    }

    // Every TextView inside the container, at any depth, takes the typeface.
    public static void markAsIconContainer(View v, Typeface typeface)
    {
        // A ViewGroup is only recursed into, not styled, and views that are neither kind are left
        // unchanged.
        if (v instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++)
                markAsIconContainer(group.getChildAt(i), typeface);
        }
        else if (v instanceof TextView)
            ((TextView) v).setTypeface(typeface);
    }
}
