/*
 * A RecyclerView that releases its adapter once it leaves the window, so a detached view stops
 * holding that adapter; each constructor passes straight to the base class.
 */
package com.mivorio.dev679836.app722924;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link android.support.v7.widget.RecyclerView} which does not keep reference to associated adapter.
 */
public class DetachingRecyclerView extends android.support.v7.widget.RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This runs after the base detach logic; passing true also removes and recycles the
        // current item views.
        swapAdapter(null, true);
    }
}
