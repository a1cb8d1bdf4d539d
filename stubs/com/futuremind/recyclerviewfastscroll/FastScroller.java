// Stand-in for FastScroller of the recyclerviewfastscroll library
// (com.futuremind.recyclerviewfastscroll), which cannot be had: written from its callers alone.
package com.futuremind.recyclerviewfastscroll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A fast scroll bar placed beside a RecyclerView, on its right edge. Dragging the handle scrolls
 * the list to the matching position and shows the adapter's section title in a bubble left of
 * the handle; the handle follows the list when it scrolls by itself.
 */
public class FastScroller extends LinearLayout {

    private static final int COLOR_HANDLE = 0xFF9E9E9E;
    private static final int COLOR_ACTIVE = 0xFF29B6F6;

    private TextView bubble;
    private View handle;
    private GradientDrawable handleBackground;
    private RecyclerView recyclerView;
    private boolean dragging;
    private float touchWidth;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            // While dragging the handle follows the finger instead.
            if (!dragging) {
                updateHandleFromList();
            }
        }
    };

    public FastScroller(Context context) {
        super(context);
        init();
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.TOP);
        touchWidth = dp(32);

        bubble = new TextView(getContext());
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        bubble.setGravity(Gravity.CENTER);
        bubble.setMinWidth((int) dp(56));
        bubble.setMinHeight((int) dp(56));
        bubble.setPadding((int) dp(8), 0, (int) dp(8), 0);
        GradientDrawable bubbleBackground = new GradientDrawable();
        bubbleBackground.setColor(COLOR_ACTIVE);
        bubbleBackground.setCornerRadius(dp(28));
        bubble.setBackground(bubbleBackground);
        bubble.setVisibility(INVISIBLE);
        LayoutParams bubbleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleParams.rightMargin = (int) dp(8);
        addView(bubble, bubbleParams);

        handle = new View(getContext());
        handleBackground = new GradientDrawable();
        handleBackground.setColor(COLOR_HANDLE);
        handleBackground.setCornerRadius(dp(3));
        handle.setBackground(handleBackground);
        handle.setVisibility(INVISIBLE);
        LayoutParams handleParams = new LayoutParams((int) dp(6), (int) dp(48));
        handleParams.rightMargin = (int) dp(4);
        addView(handle, handleParams);
    }

    /**
     * Binds the scroller to the list. Calling it again, for example after a refresh, moves the
     * scroll listener to the new list rather than adding a second one.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
            post(new Runnable() {
                @Override
                public void run() {
                    updateHandleFromList();
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateHandleFromList();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle's column starts a drag; elsewhere it passes on to
                // the views below.
                if (recyclerView == null || handle.getVisibility() != VISIBLE
                        || event.getX() < handle.getLeft() - touchWidth) {
                    return false;
                }
                dragging = true;
                handleBackground.setColor(COLOR_ACTIVE);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scrollToTouch(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollToTouch(event.getY());
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    handleBackground.setColor(COLOR_HANDLE);
                    bubble.setVisibility(INVISIBLE);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return true;
                }
                return false;
        }
        return super.onTouchEvent(event);
    }

    // The touch height as a fraction of the scroller's height picks the same fraction of the items.
    private void scrollToTouch(float y) {
        if (getHeight() <= 0) {
            return;
        }
        float fraction = Math.max(0f, Math.min(1f, y / getHeight()));
        setHandleFraction(fraction);

        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            bubble.setVisibility(INVISIBLE);
            return;
        }
        int position = Math.min(count - 1, (int) (fraction * count));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }

        String title = null;
        if (adapter instanceof SectionTitleProvider) {
            try {
                title = ((SectionTitleProvider) adapter).getSectionTitle(position);
            } catch (Exception e) {
                // A row the adapter cannot title gets no bubble.
                title = null;
            }
        }
        if (title == null || title.isEmpty()) {
            bubble.setVisibility(INVISIBLE);
        } else {
            bubble.setText(title);
            bubble.setVisibility(VISIBLE);
        }
    }

    // Places the handle by the list's scroll position, and hides it when the list cannot scroll.
    private void updateHandleFromList() {
        if (recyclerView == null) {
            return;
        }
        int offset = recyclerView.computeVerticalScrollOffset();
        int extent = recyclerView.computeVerticalScrollExtent();
        int range = recyclerView.computeVerticalScrollRange();
        if (range <= extent) {
            handle.setVisibility(INVISIBLE);
            return;
        }
        handle.setVisibility(VISIBLE);
        setHandleFraction(Math.max(0f, Math.min(1f, offset / (float) (range - extent))));
    }

    private void setHandleFraction(float fraction) {
        int height = getHeight();
        float handleY = fraction * (height - handle.getHeight());
        handle.setY(handleY);
        float bubbleY = handleY + handle.getHeight() / 2f - bubble.getHeight() / 2f;
        bubble.setY(Math.max(0f, Math.min(height - bubble.getHeight(), bubbleY)));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
