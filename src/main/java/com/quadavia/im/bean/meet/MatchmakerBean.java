/*
 * Holds three strings and a nested pair of counters, each reached through plain getters and
 * setters. Both counter slots share one StatusBean type that carries a single int count.
 */
package com.quadavia.im.bean.meet;

public class MatchmakerBean {

    private String avatarUrl;
    private DateCountsMapBean dateCountsMap;
    private String empNickName;
    /**
     * A String id, so it is kept exactly as given, with no numeric parsing.
     */
    private String empUserId;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public DateCountsMapBean getDateCountsMap() {
        return dateCountsMap;
    }

    public String getEmpNickName() {
        return empNickName;
    }

    public String getEmpUserId() {
        return empUserId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setDateCountsMap(DateCountsMapBean dateCountsMap) {
        this.dateCountsMap = dateCountsMap;
    }

    public void setEmpNickName(String empNickName) {
        this.empNickName = empNickName;
    }

    public void setEmpUserId(String empUserId) {
        this.empUserId = empUserId;
    }

    /**
     * Either slot is null if never set, so reading getStatus_new().getCount() needs a null check
     * first.
     */
    public static class DateCountsMapBean {

        private StatusBean status_new;
        private StatusBean status_normal;

        public StatusBean getStatus_new() {
            return status_new;
        }

        public StatusBean getStatus_normal() {
            return status_normal;
        }

        public void setStatus_new(StatusBean status_new) {
            this.status_new = status_new;
        }

        public void setStatus_normal(StatusBean status_normal) {
            this.status_normal = status_normal;
        }
    }

    public static class StatusBean {

        /**
         * Defaults to 0 when never set.
         */
        private int count;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
