/*
 * Measures an ImageView so that its drawable keeps its intrinsic aspect ratio while filling the
 * space it is offered. The constructor reads a fit bit mask, an ancestor view id and two ratios
 * from styled attributes once, into final fields. onMeasure then takes the offered size minus
 * padding, may shrink it to a fraction of the nearest ancestor with the matching id, and turns the
 * result into EXACTLY specs for ImageView.onMeasure. When a size can't be computed, such as with
 * no drawable or a non-positive intrinsic size, the incoming specs are passed on unchanged.
 */
package com.mivorio.dev679836.app722924;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import unnamed.R;

/**
 * ImageView that scales its drawable to fit the available width and/or height,
 * preserving the drawable's aspect ratio.
 * <p/> Bit 1 of the fit attribute fits the width, bit 2 fits the height.
 * <p/> If a parent view id and a width or height ratio are given, the available
 * size is limited to that ratio of the size of the ancestor view with that id.
 */
public class AspectRatioImageView extends ImageView {
    /**
     * Set from bit 0x01 of the fit attribute; when it is the only fit bit, the height follows from
     * the available width.
     */
    private final boolean fitWidth;
    /**
     * Set from bit 0x02 of the fit attribute; when it is the only fit bit, the width follows from
     * the available height.
     */
    private final boolean fitHeight;
    /**
     * Fractions of the ancestor's size; the default of 1 for both turns off the ancestor search in
     * onMeasure.
     */
    private final double widthRatio, heightRatio;
    /**
     * -1 when the attribute is absent, which also turns off the ancestor search.
     */
    private final int parentViewId;

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.AspectRatioImageView,
                defStyle, 0);
        // The same int at index 0 is tested for two bits, so a value of 3 sets both flags and fits
        // the drawable inside the available box.
        fitWidth = (a.getInt(0, 0) & 0x01) == 0x01;
        fitHeight = (a.getInt(0, 0) & 0x02) == 0x02;
        parentViewId = a.getResourceId(2, -1);
        widthRatio = a.getFloat(3, 1);
        heightRatio = a.getFloat(1, 1);

        // The TypedArray must be recycled once its values are copied into the fields, because the
        // final fields cannot be read from it later.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();

        // Get available size
        double availableWidth = MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
        // Padding is taken off first, so every size computed below is for the content box and the
        // padding is added back when the specs are built.
        double availableHeight = MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;

        // Size should be limited to a ratio of an ancestor view?
        if (parentViewId != -1 && (widthRatio != 1 || heightRatio != 1)) {
            // The search starts at the direct parent and climbs, stopping at the first ancestor
            // with a matching id, so a nearer match hides a farther one.
            View parent = (getParent() instanceof View) ? (View)getParent() : null;
            while (parent != null) {
                if (parent.getId() == parentViewId) {
                    // Found parent view
                    ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                    if (layoutParams != null) {
                        // A positive layout width is a fixed pixel size; MATCH_PARENT and
                        // WRAP_CONTENT are negative, so the ancestor's last measured size is used
                        // instead.
                        double parentWidth = (layoutParams.width > 0) ? layoutParams.width :
                                parent.getMeasuredWidth();
                        double parentHeight = (layoutParams.height > 0) ? layoutParams.height :
                                parent.getMeasuredHeight();
                        double scaledWidth = parentWidth * widthRatio - horizontalPadding;
                        double scaledHeight = parentHeight * heightRatio - verticalPadding;
                        // The limit can only shrink the size. For example, a parent width of 400,
                        // a ratio of 0.5 and 20 px of padding give 180, which replaces an
                        // available width of 300.
                        if (scaledWidth > 0 && availableWidth > scaledWidth)
                            availableWidth = scaledWidth;
                        if (scaledHeight > 0 && availableHeight > scaledHeight)
                            availableHeight = scaledHeight;
                    }
                    // A matching ancestor ends the search even when it has no layout params, and
                    // in that case no limit is applied.
                    break;
                }
                // The window root's parent is not a view, so the search ends there.
                parent = (parent.getParent() instanceof View) ? (View)parent.getParent() : null;
            }
        }

        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (fitWidth && fitHeight) {
                double intrinsicWidth = drawable.getIntrinsicWidth();
                double intrinsicHeight = drawable.getIntrinsicHeight();
                if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                    double scaleWidth = Math.abs(availableWidth / intrinsicWidth);
                    double scaleHeight = Math.abs(availableHeight / intrinsicHeight);
                    // The smaller scale makes the drawable fit both ways. For example, 300x200
                    // available with a 100x50 drawable gives scales 3 and 4, so 3 is used and the
                    // content box is 300x150.
                    double scale = Math.min(scaleWidth, scaleHeight);
                    super.onMeasure(MeasureSpec.makeMeasureSpec((int)(intrinsicWidth * scale + 0.5) + horizontalPadding, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec((int)(intrinsicHeight * scale + 0.5) + verticalPadding, MeasureSpec.EXACTLY));
                }
                else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec); // unchanged
                }
            }
            else if (fitWidth) {
                double intrinsicWidth = drawable.getIntrinsicWidth();
                if (intrinsicWidth > 0) {
                    // The width spec is kept as it is and only the height is forced. For example,
                    // an available width of 300 with a 100x50 drawable gives 300*50/100 = 150, and
                    // +0.5 rounds it before the int cast.
                    super.onMeasure(widthMeasureSpec,
                            MeasureSpec.makeMeasureSpec((int) (availableWidth * drawable.getIntrinsicHeight() / intrinsicWidth + 0.5) + verticalPadding, MeasureSpec.EXACTLY));
                }
                else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec); // unchanged
                }
            }
            else if (fitHeight) {
                double intrinsicHeight = drawable.getIntrinsicHeight();
                if (intrinsicHeight > 0) {
                    // The width is derived from the available height in the same way, and the
                    // height spec is kept.
                    super.onMeasure(MeasureSpec.makeMeasureSpec((int)(availableHeight * drawable.getIntrinsicWidth() / intrinsicHeight + 0.5) + horizontalPadding, MeasureSpec.EXACTLY),
                            heightMeasureSpec);
                }
                else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec); // unchanged
                }
            }
            else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec); // unchanged
            }
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec); // unchanged
        }
    }
}
