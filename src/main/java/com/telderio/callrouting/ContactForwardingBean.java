/*
 * Pairs a routing status string with its CallRouterNumber.
 */
package com.telderio.callrouting;

import com.telderio.wrapper.CallRouterNumber;

public class ContactForwardingBean
{
    public String status;
    public CallRouterNumber number;
}
