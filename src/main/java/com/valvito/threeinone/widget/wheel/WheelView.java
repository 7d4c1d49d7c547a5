package com.valvito.threeinone.widget.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel of text items. The item between the two lines in the middle is the
 * selected one; dragging or flinging turns the wheel, which then settles on the nearest item, and
 * tapping an item turns it to the middle. Each item has a text and a value: getCenterItem returns
 * the value of the selected item.
 */
public class WheelView extends View {

    private final List<String> texts = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    /**
     * Number of rows shown.
     */
    private int visibleItems = 5;
    /**
     * Wheel position in items: 0 puts item 0 in the middle. May be fractional while moving, and
     * outside 0..size-1 on a circular wheel.
     */
    private float position = 0;
    private boolean circle = false;
    /**
     * Time in ms the wheel takes to settle on an item.
     */
    private int rate = 200;
    private int textColor = 0xff333333;
    private int lineColor = 0xffdddddd;
    /**
     * Horizontal shift of the text in pixels, positive to the right.
     */
    private int margin = 0;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Only used to work out how far and how long a fling goes.
     */
    private final Scroller scroller;
    /**
     * Moves the wheel after the finger has left, to animTarget (an index, not wrapped).
     */
    private ValueAnimator animator;
    private int animTarget;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float downY;
    private float lastY;
    private boolean dragging = false;

    private OnClickWheel onClickWheel;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
        linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Adds an item whose value is its text.
     */
    public void addData(String text) {
        addData(text, text);
    }

    public void addData(String text, Object value) {
        texts.add(text);
        values.add(value);
        requestLayout();
        invalidate();
    }

    /**
     * Adds the texts as items whose values are their Integer positions in the wheel.
     */
    public void addData(String[] array) {
        for (String text : array) {
            addData(text, texts.size());
        }
    }

    /**
     * Sets the number of rows shown.
     */
    public void setItem(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    /**
     * Sets the time in ms the wheel takes to settle on an item.
     */
    public void setRate(int rate) {
        this.rate = Math.max(0, rate);
    }

    /**
     * A circular wheel goes on from the last item to the first and back.
     */
    public void setCircle(boolean circle) {
        this.circle = circle;
        setPositionNow(normalize(Math.round(position)));
    }

    /**
     * Puts item index in the middle at once. On a circular wheel the index wraps around; on
     * another it is kept within the items.
     */
    public void setCenterItem(int index) {
        setPositionNow(normalize(index));
    }

    /**
     * Puts the first item with this text in the middle; an unknown text leaves the wheel as it is.
     */
    public void setCenterItem(String text) {
        int index = texts.indexOf(text);
        if (index >= 0) {
            setCenterItem(index);
        }
    }

    /**
     * Returns the value of the selected item (the one the wheel rests or comes to rest on), or ""
     * when the wheel is empty.
     */
    public Object getCenterItem() {
        if (values.isEmpty()) {
            return "";
        }
        return values.get(normalize(targetIndex()));
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        requestLayout();
        invalidate();
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    /**
     * Shifts the text sideways by margin pixels, to the right when positive.
     */
    public void setMargin(int margin) {
        this.margin = margin;
        requestLayout();
        invalidate();
    }

    public void setOnClickWheel(OnClickWheel onClickWheel) {
        this.onClickWheel = onClickWheel;
    }

    private void setPositionNow(int index) {
        stopAnimation();
        position = index;
        invalidate();
    }

    /**
     * Index the wheel is heading for, not yet wrapped.
     */
    private int targetIndex() {
        if (animator != null) {
            return animTarget;
        }
        return Math.round(position);
    }

    private int normalize(int index) {
        int size = texts.size();
        if (size == 0) {
            return Math.max(0, index);
        }
        if (circle) {
            return ((index % size) + size) % size;
        }
        return Math.max(0, Math.min(size - 1, index));
    }

    private float itemHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) visibleItems;
    }

    private float textHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxText = 0;
        for (String text : texts) {
            maxText = Math.max(maxText, textPaint.measureText(text));
        }
        float padding = 16 * getResources().getDisplayMetrics().density;
        int wantWidth = (int) (maxText + 2 * padding + Math.abs(margin)) + getPaddingLeft() + getPaddingRight();
        int wantHeight = (int) (textHeight() * 2 * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        if (itemHeight <= 0) {
            return;
        }
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f + margin;

        linePaint.setColor(lineColor);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);

        int size = texts.size();
        if (size == 0) {
            return;
        }
        float baseSize = textPaint.getTextSize();
        int half = visibleItems / 2 + 1;
        int first = (int) Math.floor(position) - half;
        int last = (int) Math.ceil(position) + half;
        canvas.save();
        canvas.clipRect(0, getPaddingTop(), getWidth(), getHeight() - getPaddingBottom());
        for (int k = first; k <= last; k++) {
            int index;
            if (circle) {
                index = ((k % size) + size) % size;
            } else if (k < 0 || k >= size) {
                continue;
            } else {
                index = k;
            }
            float distance = Math.abs(k - position);
            // rows shrink and fade away from the middle
            float scale = 1 - 0.12f * Math.min(distance, 3);
            int alpha = (int) (255 * Math.max(0.25f, 1 - 0.35f * distance));
            textPaint.setTextSize(baseSize * scale);
            textPaint.setColor(textColor);
            textPaint.setAlpha(alpha * (textColor >>> 24) / 255);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float y = centerY + (k - position) * itemHeight - (fm.ascent + fm.descent) / 2;
            canvas.drawText(texts.get(index), centerX, y, textPaint);
        }
        canvas.restore();
        textPaint.setTextSize(baseSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || texts.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float itemHeight = itemHeight();
        if (itemHeight <= 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // keep a scrolling parent from taking the drag
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // catching the moving wheel holds it where it is
                dragging = animator != null;
                stopAnimation();
                downY = y;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    position -= (y - lastY) / itemHeight;
                    if (!circle) {
                        position = Math.max(0, Math.min(texts.size() - 1, position));
                    }
                    invalidate();
                }
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        fling(-velocity, itemHeight);
                    } else {
                        settleTo(Math.round(position));
                    }
                } else {
                    // a tap turns the tapped row to the middle
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int offset = Math.round((y - centerY) / itemHeight);
                    settleTo(Math.round(position) + offset);
                    performClick();
                    if (onClickWheel != null) {
                        onClickWheel.OnClickWheel(this);
                    }
                }
                recycleTracker();
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                settleTo(Math.round(position));
                recycleTracker();
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void fling(float velocity, float itemHeight) {
        int start = Math.round(position * itemHeight);
        scroller.fling(0, start, 0, Math.round(velocity), 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
        // end the fling on a row, so no second movement is needed
        int end = Math.round(scroller.getFinalY() / itemHeight);
        int duration = scroller.getDuration();
        scroller.forceFinished(true);
        if (!circle) {
            end = Math.max(0, Math.min(texts.size() - 1, end));
        }
        animateTo(end, Math.max(rate, duration));
    }

    private void settleTo(int index) {
        if (!circle) {
            index = Math.max(0, Math.min(texts.size() - 1, index));
        }
        animateTo(index, rate);
    }

    private void animateTo(final int index, int duration) {
        stopAnimation();
        if (position == index || duration == 0) {
            position = normalize(index);
            invalidate();
            return;
        }
        animTarget = index;
        final ValueAnimator anim = ValueAnimator.ofFloat(position, index);
        anim.setDuration(duration);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator == anim) {
                    animator = null;
                }
                if (!cancelled) {
                    // exactly on the row, wrapped into the items
                    position = normalize(index);
                    invalidate();
                }
            }
        });
        animator = anim;
        anim.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            ValueAnimator anim = animator;
            animator = null;
            anim.cancel();
        }
    }

    public interface OnClickWheel {
        void OnClickWheel(View thisView);
    }
}
