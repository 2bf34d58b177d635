package com.quadavia.im.sortlist;

/**
 * One row of a list sorted by first letter: the item and the letter it is filed under ("A" to
 * "Z", or "#" for anything else).
 */
public class SortEntry<T> {

    private final String firstLetter;
    private final T bean;

    public SortEntry(String firstLetter, T bean) {
        this.firstLetter = firstLetter;
        this.bean = bean;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public T getBean() {
        return bean;
    }
}
