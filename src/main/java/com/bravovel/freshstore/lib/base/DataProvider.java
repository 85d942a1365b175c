/*
 * Exposes one native method that returns a string for a debug flag and a key.
 */
package com.bravovel.freshstore.lib.base;

public class DataProvider {

    public native String md5Value(boolean debug, String key);
}
