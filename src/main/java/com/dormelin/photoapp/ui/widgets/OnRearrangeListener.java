package com.dormelin.photoapp.ui.widgets;

/**
 * Told by the rearranger's adapter after it has moved an item from oldIndex to newIndex.
 */
public interface OnRearrangeListener {
    void onRearrange(int oldIndex, int newIndex);
}
