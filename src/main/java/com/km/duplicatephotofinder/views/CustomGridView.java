/*
 * Measures a GridView tall enough to show all of its rows at once, for use where the grid must not
 * scroll by itself.
 */
package com.km.duplicatephotofinder.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class CustomGridView extends GridView {
    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // measure with the largest height so that all rows are shown
        int expandSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Writing the measured height into the layout params makes the parent lay out the grid at
        // that full height.
        layoutParams.height = getMeasuredHeight();
    }
}
