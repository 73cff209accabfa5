/*
 * Holds a single compile-time constant flag, LOG, currently set to false.
 */
package com.mivolix.prezencam;

public class MyDebug {
    public static final boolean LOG=false;
}
