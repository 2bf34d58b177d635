/*
 * Pairs a total count with one list of UserListBean entries. Nothing here ties total to the list's
 * size, so each is read on its own.
 */
package com.quadavia.im.bean.me;

import com.quadavia.im.bean.meet.UserListBean;

import java.util.List;

public class InviteList {

    private int total;
    private List<UserListBean> list;


    public int getTotal() {
        return total;
    }

    public List<UserListBean> getList() {
        return list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setList(List<UserListBean> list) {
        this.list = list;
    }


}
