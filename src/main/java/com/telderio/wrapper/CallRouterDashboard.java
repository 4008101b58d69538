/*
 * Holds one dashboard result made of a SetStatus, a CallRouterNumber and an expiration string. The
 * fields are public but also have plain getters and setters.
 */
package com.telderio.wrapper;

public class CallRouterDashboard {
    public SetStatus status;
    public CallRouterNumber number;
    public String expiration = "";

    public SetStatus getStatus() {
        return status;
    }

    public void setStatus(SetStatus status) {
        this.status = status;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public CallRouterNumber getNumber() {
        // Never returns null. When no number is set, it returns a newly constructed
        // CallRouterNumber without storing it back into the field.
        return number == null ? new CallRouterNumber() : number;
    }

    public void setNumber(CallRouterNumber number) {
        this.number = number;
    }
}
