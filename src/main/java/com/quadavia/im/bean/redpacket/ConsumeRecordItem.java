package com.quadavia.im.bean.redpacket;

import java.util.List;

/**
 * A page of the money statement (consumeRecordUrl). The coin statement screen asks for one month at
 * a time and gets the rows (PageDataEntity) as a plain list; the page fields are kept for a paged
 * answer.
 */
public class ConsumeRecordItem {
    private int pageIndex;
    private int pageSize;
    private int total;
    private List<PageDataEntity> pageData;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<PageDataEntity> getPageData() {
        return pageData;
    }

    public void setPageData(List<PageDataEntity> pageData) {
        this.pageData = pageData;
    }

    /**
     * One statement row: time in epoch seconds (as text), what it was for, and the amount, positive
     * for money in and negative for money out.
     */
    public static class PageDataEntity {
        private String time;
        private String desc;
        private double money;

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public double getMoney() {
            return money;
        }

        public void setMoney(double money) {
            this.money = money;
        }
    }
}
