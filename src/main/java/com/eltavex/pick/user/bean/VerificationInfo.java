/*
 * Holds one delay_time text value, read and written through its getter and setter.
 */
package com.eltavex.pick.user.bean;

public class VerificationInfo {

    private String delay_time;

    public String getDelay_time() {
        return delay_time;
    }

    public void setDelay_time(String delay_time) {
        this.delay_time = delay_time;
    }
}
