package com.telderio.callrouting;

import com.telderio.wrapper.CallRouterNumber;

import java.util.ArrayList;

/**
 * The user's list of call-routing numbers as returned by the forwarding-numbers request, with the
 * response status.
 */
public class ContactNumberBean {

    private String status = "";
    /**
     * Null when the response had no "numbers" key; an empty list when it had an empty one.
     */
    private ArrayList<CallRouterNumber> numbers;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<CallRouterNumber> getNumbers() {
        return numbers;
    }

    public void setNumbers(ArrayList<CallRouterNumber> numbers) {
        this.numbers = numbers;
    }

}
