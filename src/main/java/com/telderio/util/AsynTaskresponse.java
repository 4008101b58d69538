/*
 * Declares no fields or methods; it is an empty public class.
 */
package com.telderio.util;

public class AsynTaskresponse {

}
