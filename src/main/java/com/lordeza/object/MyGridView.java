package com.lordeza.object;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The type My grid view.
 */
// gridView qui s'étend sur toute sa hauteur en wrap_content (ex. dans une scrollview)
public class MyGridView extends GridView {

    /**
     * Instantiates a new My grid view.
     *
     * @param context the context
     */
    public MyGridView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new My grid view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new My grid view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int expandSpec;

        // AT_MOST with the largest size lets the grid measure every row, so its height is its full
        // content and it never scrolls itself. This lets it sit inside a scrolling parent. Other
        // heights keep the parent's spec.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST);
        } else {
            expandSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
