/*
 * Compile-time settings: a debug flag and the server root all endpoint addresses start with.
 */
package com.obdetra.health.utils;

public class Config {
    public static final boolean debug = false;
    public static final String WEB_ROOT = "http://server.vendor.example";
}
