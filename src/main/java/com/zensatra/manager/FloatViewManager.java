/*
 * Shows a floating ball layout in an application window that covers the whole screen, and passes
 * the ball's drag and click events to listeners set by callers. The singleton builds and attaches
 * the window once, in its constructor, from the Context given to the first getInstance call. That
 * Context must be an Activity, because touches on the window are forwarded to it. Setters then
 * change the ball's background, position, transparency, the tv_point TextView and the
 * JzFloatLayout dart-hide flag.
 */
package com.zensatra.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zensatra.bean.UserMenuInfoBean;
import com.zensatra.common.log.JLog;
import com.zensatra.common.utils.InflaterUtils;
import com.zensatra.common.widget.JzFloatLayout;
import com.zensatra.demo.R;

import java.util.List;
import java.util.Objects;

/**
 * 浮球管理
 */
public class FloatViewManager {
    /**
     * Fills the whole window from its top-left corner; the flags keep it from taking key focus and
     * let touches outside it pass through.
     */
    private WindowManager.LayoutParams baseLayoutParams;
    private JzFloatLayout jzFloatLayout;
    private TextView textView;
    private static final String TAG = "FloatViewManager";
    /**
     * Volatile for the double-checked locking in getInstance, so a thread that reads it outside
     * the lock sees it only after construction has finished.
     */
    private static volatile FloatViewManager sInstance;
    private OnDartListener mOnDartListener;
    private List<UserMenuInfoBean.MenusBean> dotData;
    private FloatViewCallback mCallback;
    private Context mContext;
    private View view;
    /**
     * Kept apart from the layout's own flag; setDotVisibility passes it on only when moving to the
     * edge is enabled.
     */
    private boolean mIsDartHide;

    /**
     * Later calls ignore their Context; the window stays tied to the first one.
     */
    public static FloatViewManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FloatViewManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatViewManager(context);
                }
            }
        }
        return sInstance;
    }

    private FloatViewManager(Context context) {
        init(context);
    }

    @SuppressLint("WrongConstant")
    private void init(Context activity) {
        this.mContext = activity;
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (baseLayoutParams == null) {
            baseLayoutParams = new WindowManager.LayoutParams();
        }
        baseLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        //加载窗口的位图格式，默认是不透明
        baseLayoutParams.format = PixelFormat.RGBA_8888;
        //位置调整
        baseLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        //窗口的标记
        baseLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                // 保证窗口不拦截touch
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // MATCH_PARENT on both axes with x and y at 0 makes the window span the screen, so the
        // ball is placed inside it with setXY instead of by moving the window.
        baseLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        baseLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        baseLayoutParams.x = 0;
        baseLayoutParams.y = 0;
        view = LayoutInflater.from(activity).inflate(R.layout.jzyx_float, null);
        jzFloatLayout = view.findViewById(R.id.jz_float);

        textView = view.findViewById(R.id.tv_point);
        // The listener and callback fields are read when each event fires, so callers can set them
        // after construction.
        jzFloatLayout.setOnDartListener(new JzFloatLayout.OnDartListener() {
            @Override
            public void onDartListener(boolean isDart, boolean isUp, boolean isShow) {
                JLog.d(TAG, "isDart:" + isDart + ">>>" + isUp + ">>>" + "isShow:" + isShow);
                if (mOnDartListener != null) {
                    mOnDartListener.onDartListener(isDart, isUp, isShow);
                }
            }

            @Override
            public void onClick() {
                JLog.d(TAG, "onClick");
                if (mCallback != null) {
                    mCallback.onViewClick();
                }
            }
        });
        jzFloatLayout.startTimer(true);
        // 显示浮球视图
        windowManager.addView(view, baseLayoutParams);
        // The full-screen window lies over the Activity, so each touch is shifted by the view's
        // window offset and replayed to the Activity; returning false leaves the event unconsumed
        // here. A Context that is not an Activity makes the cast throw ClassCastException on the
        // first touch.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 将触摸事件转换到窗口坐标后交给Activity处理
                int[] loc = new int[2];
                view.getLocationInWindow(loc);
                event.offsetLocation(loc[0], loc[1]);

                Objects.requireNonNull(((Activity)mContext)).dispatchTouchEvent(event);

                return false;
            }
        });

    }

    public void setOnDartListener(OnDartListener onDartListener) {
        mOnDartListener = onDartListener;
    }

    public void setAlpha(float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public void setDotData(List<UserMenuInfoBean.MenusBean> dotData) {
        this.dotData = dotData;
    }

    public List<UserMenuInfoBean.MenusBean> getDotData() {
        return dotData;
    }

    public void setCallback(FloatViewCallback callback) {
        mCallback = callback;
    }

    /**
     * resName is turned into a drawable id through InflaterUtils, using the stored Context.
     */
    public void setBg(String resName) {
        if (jzFloatLayout != null) {
            jzFloatLayout.setBackgroundResource(InflaterUtils.getDrawable(mContext, resName));
        }
    }
    public void setBgResource(int resId) {
        if (jzFloatLayout != null) {
            jzFloatLayout.setBackgroundResource(resId);
        }
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Dart hide is enabled only when both flags hold: mIsDartHide true with isStartMoveToEdge true
     * turns it on, and false for either turns it off.
     */
    public void setDotVisibility(int visibility, boolean isStartMoveToEdge) {
        if (textView != null) {
            textView.setVisibility(visibility);
        }
        if (jzFloatLayout != null) {
            jzFloatLayout.setIsStartMoveToEdge(isStartMoveToEdge);
            if (mIsDartHide && isStartMoveToEdge) {
                jzFloatLayout.setIsDartHide(true);
            } else {
                jzFloatLayout.setIsDartHide(false);
            }
        }
    }

    public void setViewVisibility(int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Takes effect only at the next setDotVisibility call; the layout is not updated here.
     */
    public void setIsDartHide(boolean isDartHide) {
        mIsDartHide = isDartHide;
    }

    public JzFloatLayout getJzFloatLayout() {
        return jzFloatLayout;
    }

    /**
     * Coordinates are relative to the full-screen window; this sets the layout's own alpha to
     * opaque, while the alpha from setAlpha sits on the root view and is left as it is.
     */
    public void setXY(int x, int y) {
        if (jzFloatLayout != null) {
            jzFloatLayout.setAlpha(1);
            jzFloatLayout.setX(x);
            jzFloatLayout.setY(y);
        }
    }

    public interface FloatViewCallback {
        void onViewClick();
    }

    public interface OnDartListener {
        void onDartListener(boolean isDart, boolean isUp, boolean isShow);
    }

}
