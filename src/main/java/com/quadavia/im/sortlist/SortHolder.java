package com.quadavia.im.sortlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A sorted list together with the letters it holds (letter to first position), as
 * ContactSorter.sort gives them.
 */
public class SortHolder<T> {

    private List<SortEntry<T>> entries = new ArrayList<>();
    private Map<String, Integer> existMap = new HashMap<>();

    public List<SortEntry<T>> getEntries() {
        return entries;
    }

    public void setEntries(List<SortEntry<T>> entries) {
        this.entries = entries;
    }

    public Map<String, Integer> getExistMap() {
        return existMap;
    }

    public void setExistMap(Map<String, Integer> existMap) {
        this.existMap = existMap;
    }

    /**
     * Sorts the items and keeps the result here.
     */
    public void sort(List<T> items, ContactSorter.NameGetter<T> nameGetter) {
        Map<String, Integer> letters = new HashMap<>();
        entries = ContactSorter.sort(items, letters, nameGetter);
        existMap = letters;
    }
}
