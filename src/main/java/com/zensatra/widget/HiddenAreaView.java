/*
 * Custom view that paints a filled quarter-circle wedge with an icon and a caption inside it. The
 * wedge is sized from the screen and from extra size given by setSize, not from the view's own
 * bounds. The owner calls setSize and then setInvalidate so that onDraw runs again with the new
 * values. Until setSize is called, both extras are zero.
 */
package com.zensatra.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.zensatra.common.utils.DensityUtil;
import com.zensatra.demo.R;

public class HiddenAreaView extends View {


    /**
     * Extra width and height added to the wedge's bounding oval; set only through setSize.
     */
    private int w;
    private int h;

    public HiddenAreaView(Context context) {
        super(context);
    }

    public HiddenAreaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HiddenAreaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HiddenAreaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints and the bitmap are built anew on every draw.
        Paint roundPaint = new Paint();
        roundPaint.setColor(Color.parseColor("#ffff7777"));
        roundPaint.setAntiAlias(true);

        Paint hidePaint = new Paint();
        hidePaint.setColor(Color.parseColor("#ffffffff"));
        hidePaint.setAntiAlias(true);

        Paint textPaint = new Paint();
        textPaint.setTextSize(DensityUtil.dip2px(getContext(), 12));
        textPaint.setColor(Color.parseColor("#ffffffff"));
        textPaint.setAntiAlias(true);

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hilde_icon);
        //如果是竖屏就取高度
        int half;
        // half is half the screen height in portrait and half the width otherwise. It comes from
        // display metrics, so it ignores the view's measured size. Example: portrait, screen
        // height 2000 px, w and h 0 gives half 1000 and an oval from (0,0) to (1000,1000). With
        // start angle 180, sweep 90 and useCenter, that oval gives a wedge from the left of the
        // circle to its top, with its point at (500,500).
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            half = screenHeight / 2;
        } else {
            half = screenWidth / 2;
        }
        //左上四分之一扇形
        canvas.drawArc(new RectF(0, 0, this.w + half, this.h + half), 180, 90, true, roundPaint);
        // Icon and caption sit at fixed dp offsets from the view's origin, so they stay put when
        // w, h or the screen size change the wedge.
        canvas.drawBitmap(bitmap, DensityUtil.dip2px(getContext(), 80),
                DensityUtil.dip2px(getContext(), 70), hidePaint);
        canvas.drawText("隐藏浮窗", DensityUtil.dip2px(getContext(), 75),
                DensityUtil.dip2px(getContext(), 120), textPaint);
    }


    /**
     * Only stores the values; they show after the next draw, which setInvalidate requests.
     */
    public void setSize(int w, int h) {
        this.w = w;
        this.h = h;

    }

    public void setInvalidate() {
        invalidate();
    }
}
