/*
 * An ArrayList that can reorder itself in place with a binary-search insertion sort under a
 * supplied comparator.
 */
package com.syrovia.common;

import java.util.ArrayList;
import java.util.Comparator;

public final class SortedArrayList<E> extends ArrayList<E> {

    /**
     * 原地二分插入排序；找到相等元素时插入到该元素之后。
     */
    public final void insertionSort(Comparator<? super E> c) {
        E key;
        int begin, end, mid;
        for (int i = 1; i < size(); i++) {
            key = get(i);

            begin = 0;
            end = i - 1;

            while (true) {
                if (begin > end) {
                    // A miss is encoded as -(insertion point) - 1 and decoded below. For [3,1,2],
                    // key 1 misses with begin 0 and moves to index 0; key 2 then lands at index 1,
                    // giving [1,2,3].
                    mid = -begin - 1;
                    break;
                }
                mid = begin + (end - begin) / 2;
                int cmp = c.compare(get(mid), key);
                if (cmp == 0) break;

                if (cmp > 0) {
                    end = mid - 1;
                } else {
                    begin = mid + 1;
                }
            }

            if (mid >= 0) {
                mid++;
            } else {
                mid = -mid - 1;
            }

            // An insertion point equal to i means the element is already in place, so it is left
            // alone.
            if (mid < i) {
                remove(i);
                add(mid, key);
            }
        }
    }
}
