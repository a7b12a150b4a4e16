/*
 * Text view that reads a font asset path from its fontAsset attribute and applies that typeface,
 * loading each distinct path once and reusing it through a map shared by every instance. All
 * constructors funnel into the three-argument one.
 */
package com.lordeza.object;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lordeza.nouabook.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The type Custom text view.
 */
public class CustomTextView extends TextView {
    /**
     * Static cache keyed by asset path, shared by all instances for as long as the class stays
     * loaded.
     */
    private static Map<String, Typeface> mTypefaces;

    /**
     * Instantiates a new Custom text view.
     *
     * @param context the context
     */
    public CustomTextView(Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new Custom text view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        if (mTypefaces == null) {
            mTypefaces = new HashMap<>();
        }

        // In the layout editor the view returns before any asset loading, so the default font
        // shows.
        if (isInEditMode()) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        if (a != null) {
            String typefaceAssetPath = a.getString(R.styleable.CustomTextView_fontAsset);
            if (typefaceAssetPath != null) {
                Typeface typeface;
                // A path seen before reuses the cached Typeface instead of creating it again from
                // the assets.
                if (mTypefaces.containsKey(typefaceAssetPath)) {
                    typeface = mTypefaces.get(typefaceAssetPath);
                } else {
                    typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
                    mTypefaces.put(typefaceAssetPath, typeface);
                }
                setTypeface(typeface);
            }
            // The TypedArray is released once the attribute has been read.
            a.recycle();
        }
    }
}
