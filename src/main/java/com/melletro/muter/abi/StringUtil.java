/*
 * True for null or zero-length text; whitespace-only text counts as non-empty.
 */
package com.melletro.muter.abi;

/** String checks. */
public class StringUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
