package com.telderio.wrapper;

/**
 * Last daylight-saving rule instance of a docbeat user's {@link TimeZone}. The timezone holds one
 * only as a typed slot; no caller reads anything from it yet, so it carries no fields.
 */
public class LastRuleInstance {



}
