package com.zentarel.swipe_reveal_layout;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the open or closed state of each row id, so a recycled SwipeRevealLayout shows the
 * state of the item it now holds.
 */
public class ViewBinderHelper {

    /**
     * One entry per id that was ever bound. Entries are never removed.
     */
    private final Map<String, Boolean> states = new HashMap<>();

    public ViewBinderHelper() {
    }

    /**
     * Applies the remembered state of id (closed if unknown) without animation, then records
     * later opens and closes of the layout under id. A null layout is ignored.
     */
    public void bind(SwipeRevealLayout layout, final String id) {
        if (layout == null) {
            return;
        }
        // Detach the previous id first, so applying the state is not recorded under it.
        layout.stateListener = null;
        Boolean opened = states.get(id);
        // An unknown id gives null, and this check keeps it from being unboxed.
        if (opened != null && opened) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        // The listener captures this bind's id, so later swipes on the recycled layout are
        // recorded for the item it now shows.
        layout.stateListener = new SwipeRevealLayout.StateListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout view, boolean isOpened) {
                // Closing stores false rather than removing the entry; both read as closed.
                states.put(id, isOpened);
            }
        };
    }
}
