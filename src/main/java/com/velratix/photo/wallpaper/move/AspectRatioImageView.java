/*
 * An ImageView that sizes itself while being measured so that it keeps its drawable's aspect
 * ratio. An attribute flag chooses whether the height, the width or the whole box is derived from
 * the drawable. An optional ancestor id with width and height ratios caps the available space at a
 * fraction of that ancestor's size. onMeasure works out the available space, caps it if needed,
 * then passes EXACTLY specs to ImageView. With no drawable or a non-positive intrinsic size, it
 * passes the incoming specs through.
 */
package com.velratix.photo.wallpaper.move;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    private final boolean adjustWidth;
    private final boolean adjustHeight;
    private final int    relativeToId;
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("WeakerAccess")
    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.AttrStyleables.AspectRatioImageView, defStyle, 0);
        // Attribute 0 is a bit flag: bit 1 sets adjustWidth and bit 2 sets adjustHeight, so 3 sets
        // both and the default 0 sets neither.
        adjustWidth = (a.getInt(0, 0) & 1) == 1;
        adjustHeight = (a.getInt(0, 0) & 2) == 2;
        // -1 means no ancestor is referenced; both ratios default to 1.
        relativeToId = a.getResourceId(2, -1);
        widthRatio = a.getFloat(3, 1.f);
        heightRatio = a.getFloat(1, 1.f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize  = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();

        double availableWidth = widthSize - hPadding;
        double availableHeight = heightSize - vPadding;

        // The ancestor cap applies only when an id is set and at least one ratio differs from 1.0.
        if (relativeToId != -1 && (widthRatio != 1.0 || heightRatio != 1.0)) {
            View parent = (View) getParent();
            while (parent != null) {
                if (parent.getId() == relativeToId) {
                    ViewGroup.LayoutParams vlp = parent.getLayoutParams();
                    if (vlp != null) {
                        // A fixed positive layout size is preferred; MATCH_PARENT and WRAP_CONTENT
                        // are negative, so the ancestor's measured size from its last pass is used
                        // instead.
                        double w = vlp.width > 0 ? vlp.width : parent.getMeasuredWidth();
                        double h = (vlp.height > 0) ? vlp.height : parent.getMeasuredHeight();
                        // Example: an ancestor 1000 wide with widthRatio 0.5 and 20 px of padding
                        // gives 480, which replaces an availableWidth of 700; the cap only ever
                        // lowers the space.
                        w = (w * widthRatio) - hPadding;
                        h = (h * heightRatio) - vPadding;
                        if (w > 0 && availableWidth > w) {
                            availableWidth = w;
                        }
                        if (h > 0 && availableHeight > h) {
                            availableHeight = h;
                        }
                    }
                    break;
                }
                parent = (View) parent.getParent();
            }
        }

        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Both flags: one scale fits the drawable inside the box. For a 200x100 drawable in
        // 400x300, scale = min(2, 3) = 2, which gives 400x200 plus padding.
        if (adjustWidth && adjustHeight) {
            double w = drawable.getIntrinsicWidth();
            double h = drawable.getIntrinsicHeight();
            if (w > 0 && h > 0) {
                double scale = Math.abs(availableWidth / w);
                scale = Math.min(scale, Math.abs(availableHeight / h));

                w *= scale;
                h *= scale;

                // Adding 0.5 before the int cast rounds to the nearest pixel.
                super.onMeasure(MeasureSpec.makeMeasureSpec((int) (w + 0.5) + hPadding, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int) (h + 0.5) + vPadding, MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else if (adjustWidth) {
            double w = drawable.getIntrinsicWidth();
            if (w > 0) {
                double h = drawable.getIntrinsicHeight();
                // Height = intrinsic height × available width ÷ intrinsic width; for example,
                // 200x100 at width 300 gives 150, and the width spec is kept.
                h *= availableWidth;
                h /= w;
                super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec((int) (h + 0.5) + vPadding, MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }

        } else if (adjustHeight) {
            double h = drawable.getIntrinsicHeight();
            if (h > 0) {
                double w = drawable.getIntrinsicWidth();
                // Width = intrinsic width × available height ÷ intrinsic height, and the height
                // spec is kept.
                w *= availableHeight;
                w /= h;
                super.onMeasure(MeasureSpec.makeMeasureSpec((int) (w + 0.5) + hPadding, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
