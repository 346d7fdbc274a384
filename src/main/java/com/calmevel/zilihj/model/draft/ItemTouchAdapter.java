package com.calmevel.zilihj.model.draft;

/**
 * Reports an item moved from one position to another, and resets.
 */
interface ItemTouchAdapter {
    /**
     * when item has moved
     */
    void onMove(int fromPosition,int toPosition);

    void reset();
}
