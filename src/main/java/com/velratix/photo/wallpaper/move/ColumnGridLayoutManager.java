/*
 * A GridLayoutManager that treats the requested column count as a base. When
 * DeviceUtils.shouldAdaptColumns allows it, it raises the span count so that each column's width
 * comes close to the reference width divided by that base. The RecyclerView is held weakly between
 * attach and detach. If the view has no width yet, a one-shot global layout listener recomputes
 * the count after layout. setSpanCount records the base in columns.
 */
package com.velratix.photo.wallpaper.move;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    protected int columns;
    /**
     * Held weakly so the manager does not keep the view alive; empty while detached.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int columnCount) {
        // GridLayoutManager's constructor calls setSpanCount, which is overridden here, so columns
        // is set to columnCount.
        super(context, columnCount);
    }

    @SuppressWarnings("deprecation")
    protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            // The listener removes itself first, so it runs once; older API levels offer only the
            // deprecated removal method.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // Calls super.setSpanCount so the adapted count does not overwrite the base in
            // columns.
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(columns));

        }
    }

    @SuppressWarnings({"SuspiciousNameCombination", "WeakerAccess"})
    protected final int computeSpanCount(int columns) {

        final RecyclerView recyclerView = recyclerViewRef.get();
        final int spanCount;
        if (recyclerView == null) {
            spanCount = columns;
        } else if (recyclerView.getWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(recyclerView));
            spanCount = columns;
        } else {
            Context context = recyclerView.getContext();
            if (DeviceUtils.shouldAdaptColumns(context)) {
                int rvWidth = recyclerView.getWidth();
                int optimalWidth = DeviceUtils.getReferenceWidth(context) / columns;
                int currentSpanCount = columns;
                int compareVal = Integer.MAX_VALUE;
                int currentDifference = Integer.MAX_VALUE;
                // Tries spans from columns to columns+8 and stops as soon as the difference starts
                // growing. Example: width 1080, target 300, base 2: span 2 gives 540 (diff 240), 3
                // gives 360 (60), 4 gives 270 (30) and 5 gives 216 (84), so 4 is returned.
                for (int i = 0; i < 9; i++) {
                    int proposedSpanCount = columns + i;
                    int proposedWidth = rvWidth / proposedSpanCount;
                    currentDifference = Math.abs(proposedWidth - optimalWidth);
                    if (currentDifference < compareVal) {
                        currentSpanCount = proposedSpanCount;
                        compareVal = currentDifference;
                    } else if (currentDifference > compareVal) {
                        return currentSpanCount;
                    }
                }
                spanCount = currentSpanCount;
            } else {
                spanCount = columns;
            }
        }
        return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        // Recomputes on attach, now that a view is available to measure.
        super.setSpanCount(computeSpanCount(columns));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Clears the reference, so later computations fall back to the base count.
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // A count set from outside becomes the base for the adapted counts.
        columns = spanCount;
    }
}
