/*
 * Draws the 27 index labels evenly over the padded height, centred across the width, with the one
 * under the finger coloured and bold. selected is the state that touch handling and drawing share:
 * each touch event maps y to an index, updates selected, calls the listener and invalidates so
 * onDraw repaints. Down always reports onLetterSelected, while a move reports onLetterChanged only
 * when the index changes. Up or cancel reports onLetterReleased with the last selected letter and
 * clears the highlight.
 */
package com.valvito.threeinone.widget.contactListView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical index bar with the letters A to Z and "#". Touching it reports the letter under the
 * finger: selected on touch down, changed while the finger moves to another letter, released when
 * it lifts.
 */
public class SideBarView extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int COLOR_NORMAL = 0xff666666;
    private static final int COLOR_SELECTED = 0xff14cbd2;

    private LetterSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the letter under the finger, -1 when not touched.
     */
    private int selected = -1;

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setOnLetterSelectListen(LetterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is about two widths of W; height gives each of the 27 labels one text line, both
        // plus padding, trimmed by the parent's spec through resolveSize.
        int wantWidth = (int) (paint.measureText("W") * 2) + getPaddingLeft() + getPaddingRight();
        int wantHeight = (int) ((paint.descent() - paint.ascent()) * LETTERS.length)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        if (itemHeight <= 0) {
            return;
        }
        // shrink the text when the bar is too short for it
        float size = paint.getTextSize();
        // A label may use at most 80% of its slot: a 270 px content height gives 10 px slots, so
        // text larger than 8 px shrinks to 8 px for this draw.
        float fit = itemHeight * 0.8f;
        if (size > fit) {
            paint.setTextSize(fit);
        }
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selected ? COLOR_SELECTED : COLOR_NORMAL);
            paint.setFakeBoldText(i == selected);
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2;
            // Ascent is negative, so subtracting half of ascent plus descent puts the text's
            // vertical middle on centerY.
            canvas.drawText(LETTERS[i], x, centerY - (fm.ascent + fm.descent) / 2, paint);
        }
        // Restores the configured size so a shrink does not carry into later draws or into
        // onMeasure.
        paint.setTextSize(size);
    }

    private float itemHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    private int letterIndexAt(float y) {
        float itemHeight = itemHeight();
        if (itemHeight <= 0) {
            // With no content height, every touch maps to A.
            return 0;
        }
        int index = (int) ((y - getPaddingTop()) / itemHeight);
        // Clamping maps a drag above or below the view to A or #, for example y = -20 with 10 px
        // slots gives index 0.
        return Math.max(0, Math.min(LETTERS.length - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = letterIndexAt(event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected = index;
                if (listener != null) {
                    listener.onLetterSelected(LETTERS[index]);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (index != selected) {
                    selected = index;
                    if (listener != null) {
                        listener.onLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // selected is normally set by the down event; falling back to the current index
                // covers an up or cancel that arrives without one.
                String letter = LETTERS[selected < 0 ? index : selected];
                selected = -1;
                if (listener != null) {
                    listener.onLetterReleased(letter);
                }
                invalidate();
                return true;
        }
        // Other actions, such as a second pointer, go to View's default handling.
        return super.onTouchEvent(event);
    }

    public interface LetterSelectListener {
        void onLetterSelected(String letter);

        void onLetterChanged(String letter);

        void onLetterReleased(String letter);
    }
}
