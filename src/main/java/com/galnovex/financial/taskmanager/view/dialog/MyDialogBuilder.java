/*
 * A Dialog with a fixed layout: the constructor inflates the layout and caches its views, and
 * chained with/set methods fill them and return the same instance. show() displays the dialog and
 * then, if an effect was set, animates the whole panel for mDuration milliseconds. The two buttons
 * do nothing until a listener is set, and clicking them does not dismiss the dialog unless that
 * listener does.
 */
package com.galnovex.financial.taskmanager.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.R;

/**
 * 带图标、标题、消息、自定义区和两个按钮的对话框，显示时播放Effectstype动画
 */
public class MyDialogBuilder extends Dialog {

    private final View mPanel;
    private final ImageView mIcon;
    private final TextView mTitle;
    private final View mDivider;
    private final TextView mMessage;
    private final FrameLayout mCustomPanel;
    private final Button mButton1;
    private final Button mButton2;
    private Effectstype mEffect;
    /**
     * Animation length in milliseconds used by show(); it is 300 unless withDuration changes it.
     */
    private int mDuration = 300;

    /**
     * setContentView has to run before any findViewById, since the final view fields are looked up
     * in the inflated layout.
     */
    public MyDialogBuilder(Context context) {
        super(context, R.style.dialog_untran);
        setContentView(R.layout.dialog_layout);
        mPanel = findViewById(R.id.parentPanel);
        mIcon = (ImageView) findViewById(R.id.icon);
        mTitle = (TextView) findViewById(R.id.alertTitle);
        mDivider = findViewById(R.id.titleDivider);
        mMessage = (TextView) findViewById(R.id.message);
        mCustomPanel = (FrameLayout) findViewById(R.id.customPanel);
        mButton1 = (Button) findViewById(R.id.button1);
        mButton2 = (Button) findViewById(R.id.button2);
    }

    public MyDialogBuilder withTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB or a known color name and throws
     * IllegalArgumentException otherwise; the other color setters behave the same way.
     */
    public MyDialogBuilder withTitleColor(String color) {
        mTitle.setTextColor(Color.parseColor(color));
        return this;
    }

    public MyDialogBuilder withDividerColor(String color) {
        mDivider.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    public MyDialogBuilder withMessage(CharSequence msg) {
        mMessage.setText(msg);
        return this;
    }

    public MyDialogBuilder withMessageColor(String color) {
        mMessage.setTextColor(Color.parseColor(color));
        return this;
    }

    public MyDialogBuilder withIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        return this;
    }

    public MyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public MyDialogBuilder withDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public MyDialogBuilder withEffect(Effectstype effect) {
        mEffect = effect;
        return this;
    }

    public MyDialogBuilder withButton1Text(CharSequence text) {
        mButton1.setText(text);
        return this;
    }

    public MyDialogBuilder withButton2Text(CharSequence text) {
        mButton2.setText(text);
        return this;
    }

    public MyDialogBuilder setButton1Click(View.OnClickListener click) {
        mButton1.setOnClickListener(click);
        return this;
    }

    public MyDialogBuilder setButton2Click(View.OnClickListener click) {
        mButton2.setOnClickListener(click);
        return this;
    }

    /**
     * Removing the old children first makes repeated calls replace the custom content instead of
     * stacking it; the inflated layout is attached to the panel.
     */
    public MyDialogBuilder setCustomView(int resId, Context context) {
        mCustomPanel.removeAllViews();
        LayoutInflater.from(context).inflate(resId, mCustomPanel, true);
        return this;
    }

    @Override
    public void show() {
        // The effect starts after super.show() so it runs on a panel that is attached and visible;
        // with no effect set, the dialog appears without animation.
        super.show();
        if (mEffect != null) {
            mEffect.start(mPanel, mDuration);
        }
    }
}
