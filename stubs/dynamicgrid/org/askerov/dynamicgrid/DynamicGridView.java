/*
 * Stand-in for org.askerov.dynamicgrid.DynamicGridView (the DynamicGrid library, which no registry
 * serves): a GridView whose cells are dragged to a new place. startEditMode(position) picks up the
 * cell, moving the finger over another cell moves the item there through
 * BaseDynamicGridAdapter.reorderItems, and lifting the finger drops it. Only the members the app
 * calls; no wobble animation.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    private OnDropListener mDropListener;
    private OnDragListener mDragListener;
    /**
     * Position of the dragged item, or INVALID_POSITION when nothing is dragged.
     */
    private int mDragPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setWobbleInEditMode(boolean wobbleInEditMode) {
        // no wobble animation in this stand-in
    }

    public void setOnDropListener(OnDropListener dropListener) {
        mDropListener = dropListener;
    }

    public void setOnDragListener(OnDragListener dragListener) {
        mDragListener = dragListener;
    }

    /**
     * Picks up the item at position; the drag starts only with a drag listener set.
     */
    public void startEditMode(int position) {
        if (mDragListener != null && position != INVALID_POSITION) {
            mDragPosition = position;
            mDragListener.onDragStarted(position);
            requestLayout();
        }
    }

    public void stopEditMode() {
        mDragPosition = INVALID_POSITION;
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) event.getX(), (int) event.getY());
                if (target != INVALID_POSITION && target != mDragPosition) {
                    ((BaseDynamicGridAdapter) getAdapter()).reorderItems(mDragPosition, target);
                    mDragListener.onDragPositionsChanged(mDragPosition, target);
                    mDragPosition = target;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragPosition = INVALID_POSITION;
                // the list's own touch state (pressed cell, long press) ends too
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                requestLayout();
                if (mDropListener != null) {
                    mDropListener.onActionDrop();
                }
                break;
        }
        return true;
    }

    /**
     * The dragged item is drawn faded, wherever it has moved to.
     */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(getFirstVisiblePosition() + i == mDragPosition ? 0.5f : 1f);
        }
    }
}
