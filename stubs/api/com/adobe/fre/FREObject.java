/*
 * Stand-in for Adobe AIR's ActionScript value handed to native functions (com.adobe.fre, no public
 * artifact): wraps an int or a String that the runtime (here the host code) passes.
 */
package com.adobe.fre;

public class FREObject {
    private final Object value;

    public FREObject(Object value) {
        this.value = value;
    }

    public int getAsInt() {
        return ((Number) value).intValue();
    }

    public String getAsString() {
        return (String) value;
    }
}
