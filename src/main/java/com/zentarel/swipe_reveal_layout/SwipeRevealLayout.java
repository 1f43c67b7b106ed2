package com.zentarel.swipe_reveal_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Row container with two children: the back (child 0, e.g. Edit and Delete, aligned to the end)
 * and the front (child 1). Dragging the front to the left reveals the back; on release it opens
 * fully when dragged past half the back's width, otherwise it closes. Only horizontal drags past
 * the touch slop are intercepted, so taps still reach the front's own views.
 */
public class SwipeRevealLayout extends FrameLayout {

    /**
     * Told every time open or close runs, so ViewBinderHelper can remember the state.
     */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean isOpened);
    }

    StateListener stateListener;

    private final int touchSlop;
    private boolean opened;
    private boolean dragging;
    private boolean downOnFront;
    private float downX;
    private float downY;
    /**
     * The front's offset at touch down. A drag on an open row continues from the open position
     * rather than from 0.
     */
    private float startTranslation;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void open(boolean animate) {
        opened = true;
        // The listener is called even when the row was already open.
        setOffset(-getBackView().getWidth());
        if (stateListener != null) {
            stateListener.onStateChanged(this, true);
        }
    }

    public void close(boolean animate) {
        opened = false;
        setOffset(0);
        if (stateListener != null) {
            stateListener.onStateChanged(this, false);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // open() before the first layout knows no back width yet, so the offset is set again here.
        if (getChildCount() >= 2 && !dragging) {
            setOffset(opened ? -getBackView().getWidth() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With fewer than two children there is no front or back, and the layout acts as a plain
        // FrameLayout.
        if (getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                // While open, a touch on the front is kept here: a tap closes the row.
                return opened && downOnFront;
            case MotionEvent.ACTION_MOVE:
                // Returning true once a drag starts takes the gesture from the children, which
                // receive ACTION_CANCEL.
                return checkStartDrag(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                // Consuming the down event is what makes the rest of the gesture arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                if (dragging) {
                    dragTo(ev.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The final finger position is applied first, so settle judges where the front
                    // actually ended up.
                    dragTo(ev.getX());
                    settle();
                } else if (opened && downOnFront) {
                    close(true);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // On cancel there is no final position, so the row settles from wherever the
                    // last move left it.
                    settle();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startTranslation = getFrontView().getTranslationX();
        dragging = false;
        View front = getFrontView();
        float frontLeft = front.getLeft() + front.getTranslationX();
        // The hit test uses the translated front. With a 400 px front and a 120 px back open, the
        // front spans -120 to 280, so a down at x 300 falls on the back.
        downOnFront = downX >= frontLeft && downX < frontLeft + front.getWidth();
    }

    /**
     * Starts a drag once the finger has moved horizontally past the touch slop, and keeps the
     * parent list from scrolling during it. Returns whether a drag is on.
     */
    private boolean checkStartDrag(MotionEvent ev) {
        if (!dragging) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            // Requiring dx > dy leaves mostly vertical moves to the scrolling list.
            if (dx > touchSlop && dx > dy) {
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return dragging;
    }

    private void dragTo(float x) {
        // The offset is clamped to [-back width, 0]. For example, starting at -120 and moving 50
        // to the right gives -70.
        float offset = startTranslation + (x - downX);
        float min = -getBackView().getWidth();
        if (offset < min) {
            offset = min;
        }
        if (offset > 0) {
            offset = 0;
        }
        setOffset(offset);
    }

    private void settle() {
        // With a 120 px back, -61 opens the row, while -60 (exactly half) closes it.
        if (-getFrontView().getTranslationX() > getBackView().getWidth() / 2f) {
            open(true);
        } else {
            close(true);
        }
    }

    /**
     * Moves the front. The back is hidden while the front covers it, so a touch on a closed row
     * never reaches the Edit or Delete buttons underneath.
     */
    private void setOffset(float offset) {
        getFrontView().setTranslationX(offset);
        getBackView().setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private View getBackView() {
        return getChildAt(0);
    }

    private View getFrontView() {
        return getChildAt(1);
    }
}
