/*
 * Holds one serializable integer range with a start, an end and a lastIndex that defaults to -1,
 * and answers containment, matching, overlap and nearest-edge questions against another pair of
 * positions.
 */
package com.galtalin.lky.galtalin.record.bean;

import java.io.Serializable;

public class LyricSignRangeInfo implements Serializable {
    private int start;
    private int end;

    private int lastIndex;

    public LyricSignRangeInfo(int start, int end) {
        this.start = start;
        this.end = end;
        lastIndex = -1;
    }

    public LyricSignRangeInfo(int start, int end, int lastIndex) {
        this.start = start;
        this.end = end;
        this.lastIndex = lastIndex;
    }

    /**
     * The lower bound is strict and the upper one is not: for range 2..8, (3,8) is contained but
     * (2,8) is not.
     */
    public boolean containsRange(int start2, int end2) {
        return start < start2 && end >= end2;
    }

    public boolean matchesRange(int start2, int end2) {
        // Either orientation matches, so range 2..8 matches both (2,8) and (8,2).
        return (start == start2 && end == end2) || (start == end2 && end == start2);
    }

    public boolean overlaps(int start2, int end2) {
        // Only asks whether either given endpoint lies strictly inside; for range 2..8, the pairs
        // (2,8) and (0,10) both give false.
        return (start2 > start && start2 < end) || (end2 > start && end2 < end);
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public Integer getStartObject() {
        return start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public Integer getEndObject() {
        return end;
    }

    public int nearestEdge(int pivot) {
        // Ties go to end: for range 2..8, pivot 5 gives 3-3=0 and returns 8, while pivot 4 gives
        // 2-4=-2 and returns 2.
        return (pivot - start) - (end - pivot) < 0 ? start : end;
    }

    public int getLastIndex() {
        return lastIndex;
    }
}
