/*
 * A FrameLayout that the user drags around inside its parent, snaps to a parent edge on release,
 * and can then tuck itself half outside the parent after a countdown. Touch input is handled in
 * dispatchTouchEvent, which moves the view by changing its own x/y. Release calls moveToEdge, or
 * startHalfHidden in mode 0. The end of the snap starts the countdown, and the countdown's finish
 * calls startHalfHidden. A press on the hidden view calls stopHalfHidden, whose end restarts the
 * countdown. The isShowing/isHiding flags let only one hide or restore run at a time, and an
 * OnDartListener must be set before any touch arrives, since every touch path dereferences it with
 * !!.
 */
package com.zensatra.common.widget

import android.animation.Animator
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.zensatra.common.R

import kotlin.math.sqrt

class JzFloatLayout : FrameLayout {
    /**
     * Parent size captured on each ACTION_DOWN; it stays zero until the first press, and move and
     * release do nothing with position while it is zero.
     */
    private var parentWidth: Int = 0
    private var parentHeight: Int = 0
    private var isDrag: Boolean = false
    /**
     * Raw screen coordinates of the last handled pointer position. Screen coordinates keep the
     * offsets correct while the view moves under the finger.
     */
    private var lastX: Int = 0
    private var lastY: Int = 0
    /**
     * Time of the last accepted press, used for the 200 ms drag-report threshold and the 100 ms
     * click threshold.
     */
    private var mStartTime: Long = 0
    /**
     * Created once and reused, so displayDuration and displayStep are read only when it is first
     * built.
     */
    private var timer: CountDownTimer? = null

    private var mOnDartListener: OnDartListener? = null
    private var mIsDartHide: Boolean = false
    /**
     * Set only when a hide animation ends. While true, presses never drag and a release restores
     * the view instead.
     */
    var isHided: Boolean = false

    /**
     * 吸附边缘模式.
     */
    private var adsorbMode = 2

    /**
     * 显示时间(ms).
     */
    private var displayDuration = 5000

    /**
     * 倒计时的间隔时间(ms).
     */
    private var displayStep = 1000

    /**
     * 吸附后边缘水平偏移量.
     */
    private var adsorbXMargin = 0f

    /**
     * 吸附后边缘垂直偏移量.
     */
    private var adsorbYMargin = 0f

    /**
     * 停靠时是否半隐藏.
     */
    private var isHalfHidden = false

    /**
     * 半隐藏时是否 X 轴停靠.
     */
    private var isHideX = false

    /**
     * 半隐藏时是否 Y 轴停靠.
     */
    private var isHideY = false

    /**
     * 是否第一次隐藏.
     */
    private var isFirstHideX = false

    /**
     * 是否停止第一次隐藏.
     */
    private var isStopFirstHideX = false

    /**
     * 是否允许缩回边缘.
     */
    private var mIsStartMoveToEdge = false

    /**
     * 抬起时是否为非点击的触摸操作.
     */
    var showHide = false

    /**
     * 隐藏动画中.
     */
    private var isHiding = false

    /**
     * 显示动画中.
     */
    private var isShowing = false

    /**
     * Each attribute falls back to the field's current value. Half-hiding is allowed from the
     * start until setIsStartMoveToEdge(false).
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        val typedArray = context!!.obtainStyledAttributes(attrs, R.styleable.JzFloatLayout)
        adsorbMode = typedArray.getInt(R.styleable.JzFloatLayout_JzFloatLayout_adsorbMode, adsorbMode)
        adsorbXMargin = typedArray.getDimension(R.styleable.JzFloatLayout_JzFloatLayout_adsorbXMargin, adsorbXMargin)
        adsorbYMargin = typedArray.getDimension(R.styleable.JzFloatLayout_JzFloatLayout_adsorbYMargin, adsorbYMargin)
        isHalfHidden = typedArray.getBoolean(R.styleable.JzFloatLayout_JzFloatLayout_isHalfHidden, isHalfHidden)
        displayDuration = typedArray.getInt(R.styleable.JzFloatLayout_JzFloatLayout_displayDuration, displayDuration)
        displayStep = typedArray.getInt(R.styleable.JzFloatLayout_JzFloatLayout_displayStep, displayStep)
        typedArray.recycle()

        mIsStartMoveToEdge = true
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        super.setOnClickListener(l)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured with the same specs the frame receives, before the frame sizes
        // itself.
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Only the first child is placed, at the top-left corner with its measured size. Dragging
        // moves this whole layout through x/y and never relays out the child.
        val childView = getChildAt(0)
        childView.layout(0, 0,
                childView.measuredWidth,
                childView.measuredHeight)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val rawX = ev.rawX.toInt()
        val rawY = ev.rawY.toInt()

        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                alpha = 1f
                // A first-hide countdown armed through startTimer(true) is undone by bringing the
                // view back before the press is handled.
                if (isStopFirstHideX) {
                    stopHalfHidden()
                }
                if (isHided) {
                    isPressed = false
                    isDrag = false
                    // The down is consumed so the matching up still arrives here, and that up
                    // restores the view.
                    return true
                } else {
                    alpha = 1f
                    isPressed = true

                    isDrag = false

                    // This keeps a scrolling parent from stealing the gesture once the drag
                    // starts.
                    parent.requestDisallowInterceptTouchEvent(true)
                    lastX = rawX
                    lastY = rawY

                    if (parent != null) {
                        parentHeight = (parent as ViewGroup).height
                        parentWidth = (parent as ViewGroup).width
                    }

                    showHide = false
                    mStartTime = System.currentTimeMillis()
                    // Press reported as (not dragging, not up).
                    mOnDartListener!!.onDartListener(false, false, mIsDartHide)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (!isHided) {
                    val isLegal = parentHeight > 0 && parentWidth > 0
                    val offsetX = rawX - lastX//变化量
                    val offsetY = rawY - lastY//变化量
                    // Any whole-pixel movement counts as a drag. For example, an offset of (3, 4)
                    // gives a distance of 5. isDrag is recomputed on every move, so it reflects
                    // only the latest offset.
                    val distance = sqrt((offsetX * offsetX + offsetY * offsetY).toDouble()).toInt()
                    isDrag = distance > 0
                    if (isLegal && isDrag) {
                        isFirstHideX = false
                        isStopFirstHideX = false
                        // Dragging cancels any pending hide countdown.
                        timer?.cancel()
                        var finalX = x + offsetX
                        var finalY = y + offsetY//变化量加上自身坐标轴即是最终坐标
                        // The new position is clamped so the view stays inside the parent. With a
                        // parent width of 1080 and a width of 200, finalX stays within 0..880.
                        if (finalX < 0) {//控件坐标左侧区域
                            finalX = 0f
                        } else if (finalX > parentWidth - width) {//控件坐标右侧区域
                            finalX = (parentWidth - width).toFloat()
                        }
                        if (finalY < 0) {//控件坐标顶部区域
                            finalY = 0f
                        } else if (finalY > parentHeight - height) {//控件坐标底部区域
                            finalY = (parentHeight - height).toFloat()
                        }
                        x = finalX
                        y = finalY//赋值
                        lastX = rawX
                        lastY = rawY//保存上次最后一次按下坐标
                        // Dragging is reported only once the press is older than 200 ms.
                        if (System.currentTimeMillis() - mStartTime > 200) {
                            mOnDartListener!!.onDartListener(true, false, mIsDartHide)
                        }
                    }
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (!isHided) {
                    if (parentHeight > 0 && parentWidth > 0 && isDrag) {//没有移动距离继续允许向下传递，手指抬起事件
                        // In mode 0 there is no snapping: the view half-hides only if the release
                        // point already touches an edge on either axis.
                        if (adsorbMode == 0) {
                            if (isHalfHidden) {
                                val offsetX = rawX - lastX//变化量
                                val offsetY = rawY - lastY//变化量
                                val finalX = x + offsetX
                                val finalY = y + offsetY//变化量加上自身坐标轴即是最终坐标
                                isHideX = finalX <= 0 || finalX >= parentWidth - width
                                isHideY = finalY <= 0 || finalY >= parentHeight - height
                                if (isHideX || isHideY) {
                                    startHalfHidden()
                                }
                            }
                        } else {
                            moveToEdge()
                        }
                    }
                    // Pressed state survives release only for a non-drag, so a drag shows no click
                    // feedback.
                    isPressed = !isDrag
                } else {
                    stopHalfHidden()
                }
                // Classification is by time alone. A release under 100 ms after the press fires
                // onClick, and anything longer sets showHide.
                if (System.currentTimeMillis() - mStartTime < 100.0) {
                    showHide = false
                    mOnDartListener!!.onClick()
                } else {
                    showHide = true
                }
                // Release reported as (not dragging, up) on every up or cancel, hidden or not.
                mOnDartListener!!.onDartListener(false, true, mIsDartHide)
            }
            else -> {
            }
        }
        // While dragging, the event stops here and never reaches the child.
        return isDrag || super.dispatchTouchEvent(ev)
    }

    /**
     * Public entry that also records the first-hide flags, so the hide tucks along x and the next
     * restore returns to (0, 0). A duration of zero or less hides at once with no countdown.
     */
    fun startTimer(isFirstHideX: Boolean) {
        this.isFirstHideX = isFirstHideX
        isStopFirstHideX = isFirstHideX
        if (displayDuration <= 0) {
            startHalfHidden()
            return
        }
        if (timer == null) {
            // onTick is empty; only the finish matters, and it tucks the view away.
            timer = object : CountDownTimer(displayDuration.toLong(), displayStep.toLong()) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    startHalfHidden()
                }
            }
        }
        timer?.start()
    }

    /**
     * Same countdown as above, but it leaves the first-hide flags as they are.
     */
    private fun startTimer() {
        if (displayDuration <= 0) {
            startHalfHidden()
            return
        }
        if (timer == null) {
            timer = object : CountDownTimer(displayDuration.toLong(), displayStep.toLong()) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    startHalfHidden()
                }
            }
        }
        timer?.start()
    }

    /**
     * 吸附到最近边缘
     */
    private fun moveToEdge() {
        // The snap takes over the view's animator and its listener, so a restore or hide under way
        // reports no end of its own.
        isShowing = false
        isHiding = false
        // animate() returns the view's single property animator, so setting this listener replaces
        // any hide or restore listener that is still attached.
        val animator = animate().apply {
            interpolator = BounceInterpolator()
            duration = 500
            startDelay = 0
            setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                // The countdown starts only after the bounce settles, and only when half-hiding is
                // enabled.
                override fun onAnimationEnd(animation: Animator?) {
                    if (isHalfHidden) {
                        startTimer()
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }
            })
        }
        val halfWidth = parentWidth / 2
        val halfHeight = parentHeight / 2
        // isHideX/isHideY record which axes later hide and restore calls act on. Mode 1 goes to
        // the nearest corner, 3 goes left or right, 4 goes top or bottom, and mode 0 never reaches
        // this point from a touch.
        when (adsorbMode) {
            1 -> {
                isHideX = true
                isHideY = true
                // The side is chosen by the view's center against the parent midpoint. The margin
                // is measured inward from that edge.
                animator.x(if (x + width / 2 < halfWidth) adsorbXMargin else parentWidth - width - adsorbXMargin)
                animator.y(if (y + height / 2 < halfHeight) adsorbYMargin else parentHeight - height - adsorbYMargin)
            }
            2 -> {
                // Mode 2 compares the center's distance to the nearest left/right edge with its
                // distance to the nearest top/bottom edge, then snaps along the smaller one. For
                // example, a 200×200 view at (100, 900) in a 1080×1920 parent has its center at
                // (200, 1000), giving 200 against 920, so it snaps to x = adsorbXMargin.
                if ((if (x + width / 2 < halfWidth) x + width / 2 else parentWidth - (x + width / 2)) < (if (y + height / 2 < halfHeight) y + height / 2 else parentHeight - (y + height / 2))) {
                    isHideX = true
                    isHideY = false
                    animator.x(if (x + width / 2 < halfWidth) adsorbXMargin else parentWidth - width - adsorbXMargin)
                } else {
                    isHideX = false
                    isHideY = true
                    animator.y(if (y + height / 2 < halfHeight) adsorbYMargin else parentHeight - height - adsorbYMargin)
                }
            }
            3 -> {
                isHideX = true
                isHideY = false
                animator.x(if (x + width / 2 < halfWidth) adsorbXMargin else parentWidth - width - adsorbXMargin)
            }
            4 -> {
                isHideX = false
                isHideY = true
                animator.y(if (y + height / 2 < halfHeight) adsorbYMargin else parentHeight - height - adsorbYMargin)
            }
        }
        animator.start()
    }

    /**
     * 缩回边缘
     */
    private fun startHalfHidden() {
        // Runs only when no other hide or restore is running, half-hiding is enabled, and
        // setIsStartMoveToEdge has not turned it off.
        if (!isShowing && !isHiding && isHalfHidden && mIsStartMoveToEdge) {
            val animator = animate().apply {
                interpolator = LinearInterpolator()
                duration = 200
                setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        isHided = true
                        isHiding = false
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                        // A cancelled hide, for example one replaced by a snap, leaves the view
                        // counted as shown.
                        isHided = false
                        isHiding = false
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        isHiding = true
                        // The view dims to half opacity while tucked. A press sets it back to 1.
                        alpha = 0.5f
                    }
                })
            }
            if (isHideX) {
                val halfWidth = parentWidth / 2
                // Half the view goes past the nearer edge. With a width of 200 in a 1080 parent, x
                // becomes -100 or 980.
                animator.x(if (x + width / 2 < halfWidth) -(width / 2).toFloat() else (parentWidth - width / 2).toFloat())
            }
            if (isFirstHideX) {
                val halfWidth = parentWidth / 2
                animator.x(if (x + width / 2 < halfWidth) -(width / 2).toFloat() else (parentWidth - width / 2).toFloat())
            }
            if (isHideY) {
                val halfHeight = parentHeight / 2
                animator.y(if (y + height / 2 < halfHeight) -(height / 2).toFloat() else (parentHeight - height / 2).toFloat())
            }
            animator.start()
        }
    }

    /**
     * 停止缩回边缘，回到吸附边缘位置
     */
    private fun stopHalfHidden() {
        // Unlike the hide, this does not check isHalfHidden or isHided, so a press can call it on
        // a view that is already shown.
        if (!isShowing && !isHiding) {
            val animator = animate().apply {
                interpolator = LinearInterpolator()
                duration = 200
                startDelay = 0
                setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    // A finished restore restarts the countdown, keeping first-hide mode when it
                    // was armed.
                    override fun onAnimationEnd(animation: Animator?) {
                        isHided = false
                        isShowing = false
                        if (isStopFirstHideX) {
                            startTimer(true)
                        } else {
                            startTimer()
                        }
                    }

                    // A cancelled restore leaves the view shown, and the next hide or restore free
                    // to start.
                    override fun onAnimationCancel(animation: Animator?) {
                        isHided = false
                        isHiding = false
                        isShowing = false
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        isShowing = true
                    }
                })
            }
            if (isHideX) {
                val halfWidth = parentWidth / 2
                // The view returns to the same snapped position moveToEdge would choose on this
                // axis, margin included.
                animator.x(if (x + width / 2 < halfWidth) adsorbXMargin else parentWidth - width - adsorbXMargin)
            }
            if (isStopFirstHideX) {
                // After a first-hide, the view returns to the parent's top-left corner.
                animator.x(0f)
                animator.y(0f)
            }
            if (isHideY) {
                val halfHeight = parentHeight / 2
                animator.y(if (y + height / 2 < halfHeight) adsorbYMargin else parentHeight - height - adsorbYMargin)
            }
            animator.start()
        }
    }

    fun setOnDartListener(onDartListener: OnDartListener?) {
        mOnDartListener = onDartListener
    }

    fun setIsDartHide(isDartHide: Boolean) {
        mIsDartHide = isDartHide
    }

    /**
     * Passing false stops only the half-hide; snapping on release still happens.
     */
    fun setIsStartMoveToEdge(isStartMoveToEdge: Boolean) {
        mIsStartMoveToEdge = isStartMoveToEdge
    }

    /**
     * Receives the touch lifecycle: (false, false) on press, (true, false) while dragging, and
     * (false, true) on release. The last argument always carries the value given to setIsDartHide.
     */
    interface OnDartListener {
        /**
         * 拖拽监听.
         *
         * @param isDart 是否拖拽中.
         * @param isUp   是否抬起
         */
        fun onDartListener(isDart: Boolean, isUp: Boolean, isShow: Boolean)

        /**
         * Called on a release that comes less than 100 ms after the recorded press time.
         */
        fun onClick()
    }
}
