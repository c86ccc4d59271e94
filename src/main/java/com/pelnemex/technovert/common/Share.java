/*
 * Holds a single static, mutable string, historyDate, that any code in the process can read or
 * set.
 */
package com.pelnemex.technovert.common;

public class Share {
    public static String historyDate;
}
