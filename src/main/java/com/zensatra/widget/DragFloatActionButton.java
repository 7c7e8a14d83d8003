/*
 * A FrameLayout that the user can drag inside its parent. On release it bounces to an edge chosen
 * by adsorbMode, then after displayDuration slides half off that edge and fades to 0.6 alpha.
 * Touching it while it is half hidden brings it back instead of dragging it. Touch handling and
 * the animation listeners share state: isHideX and isHideY record the axis of the edge it sits on,
 * isHided marks the half-hidden state, and isShowing and isHiding block overlapping reveal and
 * hide animations. The parent's size is recorded on each touch-down and used by every placement
 * calculation.
 */
package com.zensatra.widget;

import android.animation.Animator;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.zensatra.bean.UserMenuInfoBean;

import java.util.List;

/**
 * 可拖动悬浮按钮
 *
 * 支持吸边及自动隐藏，隐藏时以半透明显示。
 *
 */
public class DragFloatActionButton extends FrameLayout {

    /**
     * 当前是否在拖动
     */
    private boolean isDrag;
    /**
     * 父容器宽和高
     */
    private int parentHeight, parentWidth;
    /**
     * 上一次的触摸坐标
     */
    private float lastX, lastY;
    /**
     * 隐藏的状态
     */
    private boolean isHideX, isHideY, isHided,isShowing,isHiding;


    /**
     * 倒计时
     */
    private CountDownTimer timer;

    /**
     * Never read here. It is only passed through to every OnDartListener call.
     */
    private boolean mIsDartHide;
    /**
     * 停留多久后自动隐藏，单位(ms)
     */
    private long displayDuration = 5 * 1000;

    /**
     * 倒计时时间间隔
     */
    private long displayStep = 1000;

    /**
     * 吸边模式
     */
    private int adsorbMode = 2;
    /**
     * 吸边后水平方向外边距
     */
    private float adsorbXMargin = 0;
    /**
     * 吸边后竖直方向外边距
     */
    private float adsorbYMargin = 0;

    /**
     * Set on touch-down. Drag reports and the pressed state depend on whether more than 100 ms
     * have passed since then.
     */
    private long mStartTime;

    /**
     * When false, startHalfHidden does nothing, so the button stays fully shown at the edge.
     */
    private boolean mIsHalfHidden = true;

    /**
     * Must be set before any touch arrives, because every touch phase calls it without a null
     * check.
     */
    private OnDartListener mOnDartListener;

    public DragFloatActionButton(Context context) {
        super(context);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Raw screen coordinates are used only as differences between events, so the parent's offset
     * on screen does not matter.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        final float x = event.getRawX();
        final float y = event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                setAlpha(1.0f);
                // A touch-down while half hidden is consumed without setting lastX or lastY, so
                // the later moves cannot drag the button. The matching up event then reveals it.
                if(isHided){
                        setPressed(false);
                        isDrag = false;
                    return true;
                }
                setPressed(true);
                isDrag = false;
                lastX = x;
                lastY = y;
                // Keeps the parent, for example a scrolling container, from taking over the
                // gesture while the button is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (getParent() != null) {
                    final ViewGroup parent = (ViewGroup) getParent();
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }
                mStartTime = System.currentTimeMillis();
                mOnDartListener.onDartListener(false,false,mIsDartHide);
                // isDrag is false at this point, so the result comes from super, which handles
                // pressing and clicking.
                result = isDrag || super.onTouchEvent(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {

                if (!isHided) {
                    // The parent size is 0 until a touch-down has recorded it, and then no move is
                    // applied.
                    final boolean canDrag = parentHeight > 0 && parentWidth > 0;
                    float dx = x - lastX;
                    float dy = y - lastY;
                    //预计到达的位置
                    float newX = getX() + dx;
                    float newY = getY() + dy;
                    //X轴坐标小于最小值
                    if (newX < 0) {
                        newX = 0;
                        //X轴坐标大于最大值
                    } else if (newX > parentWidth - getWidth()) {
                        newX = parentWidth - getWidth();
                    }
                    //Y轴坐标小于最小值
                    if (newY < 0) {
                        newY = 0;
                        //Y轴坐标大于父容器高度
                    } else if (newY > parentHeight - getHeight()) {
                        newY = parentHeight - getHeight();
                    }

                    //X轴或Y轴有一个方向的移动，则认为是拖动
                    isDrag = (int) Math.sqrt((dx) * (dx) + (dy) * (dy)) > 0;

                    // For example, a parent 1080 wide and a button 120 wide keep newX within 0 to
                    // 960, so the button never leaves the parent while dragged.
                    if (canDrag && isDrag) {

                        // Stops any pending auto-hide while the button is being moved. It restarts
                        // after the bounce in moveToEdge.
                        if (timer != null) {
                            timer.cancel();
                        }
                        setX(newX);
                        setY(newY);
                        lastX = x;
                        lastY = y;

                        // Drags within the first 100 ms after touch-down are applied but not
                        // reported.
                        if(System.currentTimeMillis() - mStartTime > 100){
                            mOnDartListener.onDartListener(true,false,mIsDartHide);
                        }
                    }
                }

                result = isDrag || super.onTouchEvent(event);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A tap on a half-hidden button only reveals it. It is not snapped and gets no
                // press feedback.
                if(isHided){
                    stopHalfHidden();
                }else {


                    final boolean canDrag = parentHeight > 0 && parentWidth > 0;
                    if (canDrag && isDrag) {
                        float dx = x - lastX;
                        float dy = y - lastY;
                        float left = getX() + dx;
                        float top = getY() + dy;

                        // The button counts as touching an edge when it sits at or beyond 0 or the
                        // maximum on either axis. With width 120 in a parent 1080 wide, that is
                        // left <= 0 or left >= 960.
                        isHideX = left <= 0 || left >= parentWidth - getWidth();
                        isHideY = top <= 0 || top >= parentHeight - getHeight();

                        //隐藏
                        if (isHideX || isHideY) {
                            startHalfHidden();
                        }
                    }
                    // Runs on every release that is not a reveal, including plain taps, so a
                    // tapped button also snaps to an edge and starts the auto-hide timer.
                    moveToEdge();//移动到边缘

                    // Gestures longer than 100 ms clear the pressed state. Shorter ones leave it
                    // set.
                    if(System.currentTimeMillis() - mStartTime > 100){
                        setPressed(false);
                    }else {
                        setPressed(true);
                    }

                }
                mStartTime = 0;

                // The release is reported even when it only revealed a hidden button.
                mOnDartListener.onDartListener(false,true,mIsDartHide);
                result = isDrag || super.onTouchEvent(event);
                break;
            }

            default:
                result = isDrag || super.onTouchEvent(event);
                break;
        }
        return result;
    }
    /**
     * Does nothing while a reveal or hide is running. Otherwise it slides back onto the recorded
     * edge, at the margin, and restarts the auto-hide countdown when done.
     */
    private final void stopHalfHidden() {
        if (isShowing || isHiding) {
            return;
        }
        final ViewPropertyAnimator animator = animate()
                .setInterpolator(new LinearInterpolator())
                .setDuration(200)
                .setStartDelay(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@Nullable Animator animation) {
                        isShowing = true;
                    }

                    @Override
                    public void onAnimationEnd(@Nullable Animator animation) {
                        isHided = false;
                        isShowing = false;
                        startTimer();
                        setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationCancel(@Nullable Animator animation) {
                        isHided = false;
                        isHiding = false;
                    }

                    @Override
                    public void onAnimationRepeat(@Nullable Animator animation) {

                    }
                });

        // The side is chosen by the half that the centre lies in. With a parent 1080 wide and a
        // button 120 wide, x = -60 has its centre at 0 < 540 and returns to adsorbXMargin. x =
        // 1020 has its centre at 1080 and goes to 1080 - 120 - margin = 960.
        if (isHideX) {
            final int half = parentWidth / 2;
            animator.x(getX() + getWidth() / 2 < half ? adsorbXMargin : parentWidth - getWidth() - adsorbXMargin);
        }
        if (isHideY) {
            final int half = parentHeight / 2;
            animator.y(getY() + getHeight() / 2 < half ? adsorbYMargin : parentHeight - getHeight() - adsorbYMargin);
        }
        animator.start();
    }

    /**
     * Public reveal without the animation guards. It always moves horizontally and does not
     * restart the timer, so the button stays shown until a touch triggers the next snap.
     */
    public final void stopFirstHalfHidden() {
        final ViewPropertyAnimator animator = animate()
                .setInterpolator(new LinearInterpolator())
                .setDuration(200)
                .setStartDelay(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@Nullable Animator animation) {
                        isShowing = true;
                    }

                    @Override
                    public void onAnimationEnd(@Nullable Animator animation) {
                        isHided = false;
                        isShowing = false;
                        setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationCancel(@Nullable Animator animation) {
                        isHided = false;
                        isHiding = false;
                    }

                    @Override
                    public void onAnimationRepeat(@Nullable Animator animation) {

                    }
                });

            // parentWidth is recorded only on a touch-down, so before any touch half is 0.
            final int half = parentWidth / 2;
            animator.x(getX() + getWidth() / 2 < half ? adsorbXMargin : parentWidth - getWidth() - adsorbXMargin);

        animator.start();
    }


    /**
     * 启动倒计时器
     */
    private final void startTimer() {

        // A duration of zero or less hides the button at once, with no countdown.
        if (displayDuration <= 0) {
            startHalfHidden();
            return;
        }

        // One timer is created lazily and reused. Every later start counts the full
        // displayDuration again, which is 5 s in steps of 1 s. Only onFinish matters.
        if (timer == null) {
            timer = new CountDownTimer(displayDuration, displayStep) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    startHalfHidden();
                }
            };
        }

        if (timer != null) {
            timer.start();
        }

    }

    /**
     * Public half-hide that ignores mIsHalfHidden and the animation guards and always moves
     * horizontally. isHided is set as soon as the animation starts, so a touch during the slide is
     * treated as a touch on a hidden button.
     */
    public final void startFirstHalfHidden() {
        final ViewPropertyAnimator animator = animate()
                .setInterpolator(new LinearInterpolator())
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@Nullable Animator animation) {
                        isHided = true;
                    }

                    @Override
                    public void onAnimationEnd(@Nullable Animator animation) {
                        isHided = true;
                        isHiding = false;
                        setAlpha(0.6f);
                    }

                    @Override
                    public void onAnimationCancel(@Nullable Animator animation) {
                        isHided = false;
                        isHiding = false;
                    }

                    @Override
                    public void onAnimationRepeat(@Nullable Animator animation) {

                    }
                });

        final int half = parentWidth / 2;
        // Half the width goes off screen. With width 120 the target is -60 or parentWidth - 60.
        // Until a touch-down has recorded parentWidth it is 0, and both branches then give -60.
        animator.x(getX() + getWidth() / 2 < half ? -getWidth() / 2 : parentWidth - getWidth() / 2);

        animator.start();
    }



    /**
     * 开启隐藏
     */
    private final void startHalfHidden() {
        // isHiding is set when the animation starts, so calls from the timer and the release that
        // arrive during a slide are ignored.
        if (isShowing || isHiding || !mIsHalfHidden) {
            return;
        }
        final ViewPropertyAnimator animator = animate()
                .setInterpolator(new LinearInterpolator())
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@Nullable Animator animation) {
                        isHiding = true;
                    }

                    @Override
                    public void onAnimationEnd(@Nullable Animator animation) {
                        isHided = true;
                        isHiding = false;
                        setAlpha(0.6f);
                    }

                    @Override
                    public void onAnimationCancel(@Nullable Animator animation) {
                        isHided = false;
                        isHiding = false;
                    }

                    @Override
                    public void onAnimationRepeat(@Nullable Animator animation) {

                    }
                });

        // Only the axes marked by moveToEdge or the release edge test move. Mode 1 marks both,
        // which leaves the button half off a corner.
        if (isHideX) {
            final int half = parentWidth / 2;
            animator.x(getX() + getWidth() / 2 < half ? -getWidth() / 2 : parentWidth - getWidth() / 2);
        }
        if (isHideY) {
            final int half = parentHeight / 2;
            animator.y(getY() + getHeight() / 2 < half ? -getHeight() / 2 : parentHeight - getHeight() / 2);
        }
        animator.start();
    }

    /**
     * 移动到屏幕的边缘
     */
    private final void moveToEdge() {
        final ViewPropertyAnimator animator = this.animate()
                .setInterpolator(new BounceInterpolator())
                .setDuration(500)
                .setStartDelay(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@Nullable Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(@Nullable Animator animation) {
                        // The auto-hide countdown starts only after the 500 ms bounce has
                        // finished.
                        startTimer();
                    }

                    @Override
                    public void onAnimationCancel(@Nullable Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(@Nullable Animator animation) {

                    }
                });
        final int halfX = parentWidth / 2;
        final int halfY = parentHeight / 2;
        // Mode 1 snaps to the nearest corner, 2 to the nearest single edge, 3 to left or right and
        // 4 to top or bottom. Any other value animates nothing and leaves isHideX and isHideY as
        // they were, but the timer still starts when the animation ends.
        switch (adsorbMode) {
            //向四周吸边
            case 1: {
                isHideX = true;
                isHideY = true;
                animator.x(getX() + getWidth() / 2 < halfX ? adsorbXMargin : parentWidth - getWidth() - adsorbXMargin);

                animator.y(getY() + getHeight() / 2 < halfY ? adsorbYMargin : parentHeight - getHeight() - adsorbYMargin);
                break;
            }
            //默认吸边，吸到距离最近的一边
            case 2: {
                // Distances are measured from the button's centre to the nearer side. With a
                // parent of 1080 by 1920 and a 120 px button at (100, 900), the centre is (160,
                // 960), xDist is 160 and yDist is 1920 - 960 = 960.
                final float xDist = getX() + getWidth() / 2 < halfX ? getX() + getWidth() / 2 : parentWidth - (getX() + getWidth() / 2);
                final float yDist = getY() + getHeight() / 2 < halfY ? getY() + getHeight() / 2 : parentHeight - (getY() + getHeight() / 2);

                // In that example 160 < 960, so the button snaps to x = adsorbXMargin. Equal
                // distances go to the top or bottom edge.
                if (xDist < yDist) {//距离左右较近
                    isHideX = true;
                    isHideY = false;
                    animator.x(getX() + getWidth() / 2 < halfX ? adsorbXMargin : parentWidth - getWidth() - adsorbXMargin);
                } else {//距离上下较近
                    isHideX = false;
                    isHideY = true;
                    animator.y(getY() + getHeight() / 2 < halfY ? adsorbYMargin : parentHeight - getHeight() - adsorbYMargin);
                }
                break;
            }
            //水平吸边
            case 3: {
                isHideX = true;
                isHideY = false;
                animator.x(getX() + getWidth() / 2 < halfX ? adsorbXMargin : parentWidth - getWidth() - adsorbXMargin);
                break;
            }

            //垂直吸边
            case 4: {
                isHideX = false;
                isHideY = true;
                animator.y(getY() + getHeight() / 2 < halfY ? adsorbYMargin : parentHeight - getHeight() - adsorbYMargin);
                break;
            }
        }
        animator.start();
    }

    public void setOnDartListener(OnDartListener listener){
        mOnDartListener = listener;
    }

    /**
     * Stored and returned as given. No code in this class reads it.
     */
    private List<UserMenuInfoBean.MenusBean> mMenus;

    public void setDotData(List<UserMenuInfoBean.MenusBean> datas){
        mMenus = datas;
    }

    public List<UserMenuInfoBean.MenusBean> getDotData(){
        return mMenus;
    }

    public void setIsDartHide(boolean isDartHide){
        mIsDartHide = isDartHide;
    }

    /**
     * Turning it off stops future half-hides but does not cancel a running timer or reveal a
     * button that is already hidden.
     */
    public void setHalfHidden(boolean isHalfHidden){
        mIsHalfHidden = isHalfHidden;
        // Starts the countdown at once, even if no touch has recorded the parent's size yet.
        if(isHalfHidden) {
            startTimer();
        }
    }

    /**
     * Called on touch-down with (false, false), on drag moves after 100 ms with (true, false), and
     * on release or cancel with (false, true). The last argument is always mIsDartHide.
     */
    public interface OnDartListener {
        void onDartListener(boolean isDrag,boolean isUp,boolean isDartHide);
    }
}
