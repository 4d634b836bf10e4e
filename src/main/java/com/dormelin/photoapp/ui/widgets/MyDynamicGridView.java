/*
 * Extends DynamicGridView with no behaviour of its own. The three constructors forward to it, so
 * the grid can be built in code or inflated from XML with attributes and a default style.
 */
package com.dormelin.photoapp.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * The photo rearranger's drag-and-drop grid.
 */
public class MyDynamicGridView extends DynamicGridView {

    public MyDynamicGridView(Context context) {
        super(context);
    }

    public MyDynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
