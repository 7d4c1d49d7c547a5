/*
 * Extends ListView so each row can slide left to uncover a strip of image buttons built by a
 * SwipeMenuCreator. setAdapter wraps the caller's adapter in MenuAdapter. Its getView puts each
 * row view into a MenuLayout, which holds the content and the button strip and moves both by one
 * clamped offset. onInterceptTouchEvent records the down point and the row under it, and the first
 * movement past the touch slop chooses between swiping and scrolling. onTouchEvent then drags the
 * row and, on release, animates it open or shut. openRow tracks the one open row, so a touch
 * elsewhere, a button tap or recycling that row closes it.
 */
package com.valvito.threeinone.widget.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows can be swiped to the left to reveal a menu of buttons on their right.
 * The menu of each row is filled by the SwipeMenuCreator; tapping a button calls the
 * OnMenuItemClickListener with the row position and the button index. At most one row is open.
 */
public class SwipeMenuListView extends ListView {

    /**
     * States of one gesture: undecided, swiping a row, or scrolling the list. startTouch resets to
     * TOUCH_REST on each down, and checkSwipe leaves that state at most once per gesture.
     */
    private static final int TOUCH_REST = 0;
    private static final int TOUCH_SWIPE = 1;
    private static final int TOUCH_SCROLL = 2;

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * This list has no pull-to-refresh header and no load-more footer; the flags only record what
     * the caller asked for.
     */
    private boolean pullRefreshEnable = false;
    private boolean pullLoadEnable = false;

    /**
     * Distance in pixels the finger must move before checkSwipe chooses a direction; it is scaled
     * to the screen density.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private int touchState = TOUCH_REST;
    /**
     * Whether the list has been told to drop the current gesture, which a row swipe takes over.
     */
    private boolean listCancelled = false;
    /**
     * Row under the finger, and its menu offset when the finger went down.
     */
    private MenuLayout touchedRow;
    private int touchedStartOffset;
    /**
     * The one row whose menu is open or opening, or null when every row is closed. It is cleared
     * on setAdapter and when getView recycles that row.
     */
    private MenuLayout openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /**
     * Rows of the given adapter are wrapped into rows that carry the menu.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old rows will no longer be shown, so references to them are dropped before the new
        // adapter's rows arrive.
        openRow = null;
        touchedRow = null;
        // Null is passed on unwrapped, so the list simply clears.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * Called from onInterceptTouchEvent on each ACTION_DOWN, so the gesture state is reset before
     * either the list or a row handles the gesture.
     */
    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        touchState = TOUCH_REST;
        listCancelled = false;
        touchedRow = null;
        // pointToPosition gives an adapter position, and subtracting the first visible position
        // turns it into a child index; for example, position 12 with row 10 at the top is child 2.
        int position = pointToPosition((int) downX, (int) downY);
        if (position != INVALID_POSITION) {
            View child = getChildAt(position - getFirstVisiblePosition());
            if (child instanceof MenuLayout) {
                touchedRow = (MenuLayout) child;
                // The drag is measured from this value, so grabbing an open row (offset equal to
                // the menu width) and moving right closes it from where it already is.
                touchedStartOffset = touchedRow.getOffset();
            }
        }
        // touching anything else closes the open menu
        if (openRow != null && openRow != touchedRow) {
            openRow.smoothClose();
            openRow = null;
        }
    }

    /**
     * Decides from the first movement whether this gesture swipes a row or scrolls the list.
     */
    private void checkSwipe(MotionEvent ev) {
        if (touchState != TOUCH_REST) {
            return;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // A swipe needs horizontal movement past the slop that beats the vertical movement, on a
        // row that has buttons. With a slop of 8, dx 20 and dy 5 swipes, while dx 5 and dy 20
        // scrolls. Below the slop in both directions, nothing is decided yet.
        if (dx > touchSlop && dx > dy && touchedRow != null && touchedRow.getMenuWidth() > 0) {
            touchState = TOUCH_SWIPE;
            if (getParent() != null) {
                // Keeps an enclosing scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (dy > touchSlop) {
            touchState = TOUCH_SCROLL;
        }
    }

    /**
     * Runs for every touch down, before any row sees it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The list intercepts only after a swipe is decided, so a plain tap still reaches a row's
        // buttons.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkSwipe(ev);
                if (touchState == TOUCH_SWIPE) {
                    // take the gesture from the row's buttons
                    return true;
                }
                break;
        }
        // The list's own intercept logic still decides vertical scrolling.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                checkSwipe(ev);
                if (touchState == TOUCH_SWIPE) {
                    if (!listCancelled) {
                        // stop the list's own press and scroll handling
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        listCancelled = true;
                    }
                    // Moving left raises the offset: with a start offset of 0, downX 300 and x
                    // 200, the row is dragged to 100 pixels. setOffset clamps the result to
                    // 0..menu width.
                    touchedRow.dragTo((int) (touchedStartOffset - (ev.getX() - downX)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchState == TOUCH_SWIPE) {
                    touchState = TOUCH_REST;
                    // Releasing past half the menu width opens the row fully, and anything less
                    // closes it. With a menu 200 wide, an offset of 120 opens and 90 closes;
                    // exactly 100 closes because the comparison is strict.
                    if (touchedRow.getOffset() > touchedRow.getMenuWidth() / 2) {
                        touchedRow.smoothOpen();
                        openRow = touchedRow;
                    } else {
                        touchedRow.smoothClose();
                        if (openRow == touchedRow) {
                            openRow = null;
                        }
                    }
                    return true;
                }
                // A gesture that ended without a swipe falls through to the list for normal click
                // and scroll handling.
                touchState = TOUCH_REST;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Called from each menu button's click listener with that button's index in the menu.
     */
    private void onMenuButtonClick(MenuLayout row, int index) {
        boolean keepOpen = false;
        if (onMenuItemClickListener != null) {
            // getPosition holds the adapter position that getView last set on this row.
            keepOpen = onMenuItemClickListener.onMenuItemClick(row.getPosition(), row.getMenu(), index);
        }
        // false from the listener closes the menu
        if (!keepOpen) {
            row.smoothClose();
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * position is the row, index the button within its menu. Returning true keeps the menu
         * open.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Hands every row of the wrapped adapter over inside a MenuLayout.
     */
    private class MenuAdapter implements WrapperListAdapter {

        /**
         * The caller's adapter; every list query except getView passes straight through to it.
         */
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuLayout row;
            // A recycled row keeps its menu and buttons, and only its content is refreshed. It is
            // first snapped shut so it does not show up open at another position. The menu is
            // built only when a row is created, so menuCreator.create cannot vary the buttons per
            // position.
            if (convertView instanceof MenuLayout) {
                row = (MenuLayout) convertView;
                row.closeNow();
                // The old content view goes to the wrapped adapter as its convertView, with the
                // row as its parent.
                View content = adapter.getView(position, row.getContentView(), row);
                // If the adapter built a new view instead of reusing the old one, the new view
                // replaces the old one inside the row.
                if (content != row.getContentView()) {
                    row.setContentView(content);
                }
            } else {
                View content = adapter.getView(position, null, parent);
                SwipeMenu menu = new SwipeMenu();
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuLayout(getContext(), content, menu);
            }
            // At this point the row is closed (by closeNow above, or because it is new), so it can
            // no longer count as the open row.
            if (row == openRow) {
                openRow = null;
            }
            row.setPosition(position);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }

    /**
     * A row: the adapter's view, and right of it, outside the row, the menu buttons. Opening
     * the menu moves both to the left by up to the menu's width.
     */
    private class MenuLayout extends FrameLayout {

        private View contentView;
        private final LinearLayout menuView;
        private final SwipeMenu menu;
        private ValueAnimator animator;
        private int position;
        /**
         * How far, in pixels, content and menu are moved left: 0 is closed, and the menu width is
         * fully open.
         */
        private int offset = 0;

        MenuLayout(Context context, View contentView, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = menu.getMenuItems();
            // One ImageView per menu item, in order; the index captured for each button is what
            // onMenuButtonClick reports.
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                ImageView button = new ImageView(context);
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setBackground(item.getBackground());
                button.setImageDrawable(item.getIcon());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onMenuButtonClick(MenuLayout.this, index);
                    }
                });
                // Each button takes its item's width and the full row height; getMenuWidth sums
                // the same widths.
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            // Content goes in first, at child 0, so the menu strip is drawn over it.
            setContentView(contentView);
            addView(menuView);
        }

        View getContentView() {
            return contentView;
        }

        void setContentView(View view) {
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = view;
            // Index 0 keeps the content under the menu, and applyOffset moves the new view to the
            // current offset.
            addView(contentView, 0);
            applyOffset();
        }

        SwipeMenu getMenu() {
            return menu;
        }

        int getPosition() {
            return position;
        }

        void setPosition(int position) {
            this.position = position;
        }

        /**
         * Sum of the item widths; items of 120 and 80 give 200. A menu with no items gives 0, and
         * checkSwipe then never starts a swipe on that row.
         */
        int getMenuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        int getOffset() {
            return offset;
        }

        /**
         * While the finger moves the row, any animation of it stops.
         */
        void dragTo(int newOffset) {
            stopAnimation();
            setOffset(newOffset);
        }

        void setOffset(int newOffset) {
            // Clamped to 0..menu width, so a drag past either end stops there; with a width of
            // 200, a request for 250 gives 200.
            offset = Math.max(0, Math.min(getMenuWidth(), newOffset));
            applyOffset();
        }

        private void applyOffset() {
            // Both move together, so the menu laid out just right of the row slides into view as
            // the content leaves.
            contentView.setTranslationX(-offset);
            menuView.setTranslationX(-offset);
        }

        void smoothOpen() {
            smoothTo(getMenuWidth());
        }

        void smoothClose() {
            smoothTo(0);
        }

        void closeNow() {
            stopAnimation();
            setOffset(0);
        }

        /**
         * Any running animation is cancelled first so two animations never compete over the
         * offset; if the offset already equals the target, nothing starts.
         */
        private void smoothTo(int target) {
            stopAnimation();
            if (offset == target) {
                return;
            }
            animator = ValueAnimator.ofInt(offset, target);
            // Every open or close animation lasts 200 ms, whatever the distance.
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        private void stopAnimation() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The row's height is the content's height; its width is what the list offers, or the
            // content's own width when the width is unconstrained.
            measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? contentView.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
            int height = contentView.getMeasuredHeight();
            // Content whose width differs from the row's is measured again at exactly the row
            // width and its first measured height.
            if (contentView.getMeasuredWidth() != width) {
                contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            // The menu is measured at the total width of its items, which lies outside the row's
            // own measured width.
            menuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            contentView.layout(0, 0, width, height);
            // The menu sits past the right edge, from width to width plus the menu width, and
            // shows only when the row is translated left.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }
}
