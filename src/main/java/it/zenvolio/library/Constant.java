/*
 * Shared log tag string for the library's log output.
 */
package it.zenvolio.library;

public class Constant {

    public static final String TAG = "SYN_LIB";
}
