/*
 * Holds one boolean flag, false until set, with a plain getter and setter.
 */
package com.quadavia.im.bean.me;

public class SignInBean {
    private boolean hasSignUp;

    public boolean isHasSignUp() {
        return hasSignUp;
    }

    public void setHasSignUp(boolean hasSignUp) {
        this.hasSignUp = hasSignUp;
    }
}
