/*
 * Shared default character-set name, a mutable static initially set to UTF-8.
 */
package com.xy.lib;

public class Charsets {
    public static String charset = "UTF-8";
}
