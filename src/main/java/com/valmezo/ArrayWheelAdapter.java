package com.valmezo;

/**
 * The first length items of an array, for a WheelView.
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;
    private final int length;

    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = Math.min(length, items.length);
    }

    public int getItemsCount() {
        return length;
    }

    public String getItem(int index) {
        return String.valueOf(items[index]);
    }
}
