/*
 * Draws the image clipped to a circle. In onDraw the padded content box gives a circle of half its
 * shorter side around the box's centre, and that circle is set as the canvas clip before ImageView
 * draws and removed afterwards. The constructor sets centre-crop only when the layout gives no
 * android scaleType, so a value given in XML is kept.
 */
package com.mirafen.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形的 ImageView（头像）：图片被裁成内容区中间的圆。XML 中没有指定 scaleType 时为 centerCrop。
 */
public class CircleImageView extends ImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Reused for every draw and reset each time, so onDraw allocates no new path.
     */
    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        // With no content area there is nothing to clip, so nothing is drawn, not even by
        // ImageView.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Example: a 200 x 100 view with padding 10 on every side gives a 180 x 80 box, radius 40
        // and centre (100, 50).
        float radius = Math.min(width, height) / 2f;
        clipPath.reset();
        clipPath.addCircle(left + width / 2f, top + height / 2f, radius, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring to the saved count removes the clip, so later drawing on the same canvas is
        // not cut.
        canvas.restoreToCount(saveCount);
    }
}
