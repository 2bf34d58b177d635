/*
 * Carries an invite code, three integer status fields and a list of integer roles, with plain
 * accessors and no checks.
 */
package com.quadavia.im.bean.me;

import java.util.List;

public class LoginAuto {

    private String myInviteCode;
    /**
     * These int fields default to 0 when never set, and role stays null until setRole runs, so
     * callers must guard before iterating it.
     */
    private int payPassword;
    private int serialStatus;
    private int tokenExists;
    private List<Integer> role;


    public String getMyInviteCode() {
        return myInviteCode;
    }

    public int getPayPassword() {
        return payPassword;
    }

    public List<Integer> getRole() {
        return role;
    }

    public int getSerialStatus() {
        return serialStatus;
    }

    public int getTokenExists() {
        return tokenExists;
    }


    public void setMyInviteCode(String myInviteCode) {
        this.myInviteCode = myInviteCode;
    }

    public void setPayPassword(int payPassword) {
        this.payPassword = payPassword;
    }

    public void setRole(List<Integer> role) {
        this.role = role;
    }

    public void setSerialStatus(int serialStatus) {
        this.serialStatus = serialStatus;
    }

    public void setTokenExists(int tokenExists) {
        this.tokenExists = tokenExists;
    }


}
