package com.dalvavex.video.video.counted;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ArrayList that counts a head range and a tail range, both measured from index 0.
 */
public class CountedList<T> extends ArrayList<T> implements CountedCollection<T> {

    private int head = 0;
    private int tail = 0;


    /**
     * push back
     */
    @Override
    public void resetItems(List<T> moreItems) {
        // head becomes the batch size whatever was already in the list, e.g. 5 new items give head
        // 5. A null batch leaves head and the items unchanged.
        if (moreItems != null) {
            head = moreItems.size();
            addAll(moreItems);
        }
    }

    @Override
    public int getHeadCount() {
        return head;
    }

    @Override
    public int getTailCount() {
        return tail;
    }

    public boolean isHeadIndex(int index) {
        // Index is in range when 0 <= index < head, so head 0 matches nothing.
        return index >= 0 && index <= head - 1;
    }

    public boolean isTailIndex(int index) {
        return index >= 0 && index <= tail - 1;
    }

    /**
     * An item inserted inside the head range grows the head count.
     */
    @Override
    public void add(int index, T object) {
        // Inserting at index head, just past the range, does not grow it.
        if (isHeadIndex(index)) {
            ++head;
        }
        super.add(index, object);
    }

    /**
     * Appends the items and checks the range that was added.
     */
    @Override
    public boolean addAll(Collection<? extends T> collection) {
        int first = size();
        boolean ret = super.addAll(collection);
        int last = size();
        clampRange(first, last);
        return ret;
    }

    /**
     * Items inserted inside the head or tail range grow the matching count.
     */
    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        boolean ret = false;
        if (collection != null && collection.size() > 0) {
            // Both checks can match, so one insert may grow head and tail together. An empty or
            // null collection changes nothing and returns false.
            if (isHeadIndex(index)) {
                head += collection.size();
            }
            if (isTailIndex(index)) {
                tail += collection.size();
            }

            ret = super.addAll(index, collection);
        }
        return ret;
    }

    @Override
    public void clear() {
        // Counts are reset after the items go, so an empty list reports 0 and 0.
        super.clear();
        head = 0;
        tail = 0;
    }

    @Override
    public boolean remove(Object object) {
        boolean ret = false;
        if (object != null) {
            // Counts follow the first occurrence's index and are adjusted before the item is
            // removed. A null object is never removed and gives false.
            int index = indexOf(object);
            if (isHeadIndex(index)) {
                --head;
            }
            if (index == tail - 1) {
                // the last tail item removed
                clampRange(0, tail - 1);
            } else {
                if (isTailIndex(index)) {
                    --tail;
                }
            }
            ret = super.remove(object);
        }

        return ret;
    }

    private void clampRange(int first, int last) {
        int newFirst = first;
        if (newFirst <= 0) {
            newFirst = 1;
        }
        int newLast = last;
        if (newLast > size()) {
            newLast = size();
        }
        if (newLast <= newFirst) {

        }
    }
}
