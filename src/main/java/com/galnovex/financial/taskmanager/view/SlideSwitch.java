/*
 * Keeps its whole state in the public isOpen flag, which setState and performClick change before
 * asking for a redraw. onMeasure requests a default size in dp, and onDraw paints the track and
 * thumb from the current width, height and flag, so any size works.
 */
package com.galnovex.financial.taskmanager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galnovex.financial.taskmanager.R;

/**
 * 开关：轨道（开时主题色，关时灰色）和滑块，点击切换
 */
public class SlideSwitch extends View {

    /**
     * Shape value for sharp corners, which is also the default, while any other value draws
     * rounded ends.
     */
    private static final int SHAPE_RECT = 1;

    public boolean isOpen;
    private final int mThemeColor;
    private final int mShape;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
        mThemeColor = a.getColor(R.styleable.slideswitch_themeColor, Color.parseColor("#FF3CB371"));
        isOpen = a.getBoolean(R.styleable.slideswitch_isOpen, false);
        mShape = a.getInt(R.styleable.slideswitch_shape, SHAPE_RECT);
        // The TypedArray is recycled once all three attributes have been read.
        a.recycle();
        setClickable(true);
    }

    public void setState(boolean isOpen) {
        this.isOpen = isOpen;
        invalidate();
    }

    @Override
    public boolean performClick() {
        isOpen = !isOpen;
        invalidate();
        // super.performClick still runs, so click listeners and accessibility events see the click
        // after the state has flipped.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default size is 50 by 28 dp, which resolveSize replaces with an exact spec or caps at an
        // at-most limit.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // pad is a tenth of the height using integer division, so h = 28 gives pad 2.
        int w = getWidth(), h = getHeight(), pad = h / 10;
        // A radius of h/2 gives both track and thumb fully rounded ends, while 0 keeps sharp
        // corners.
        float radius = mShape == SHAPE_RECT ? 0 : h / 2f;
        mPaint.setColor(isOpen ? mThemeColor : Color.GRAY);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // The thumb is h - 2*pad wide, so starting at w - h + pad leaves pad on the right. With w
        // 50, h 28 and pad 2, it spans 24 to 48 when open and 2 to 26 when closed.
        int left = isOpen ? w - h + pad : pad;
        mPaint.setColor(Color.WHITE);
        mRect.set(left, pad, left + h - 2 * pad, h - pad);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
