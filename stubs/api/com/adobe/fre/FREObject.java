/*
 * Stand-in for Adobe AIR's ActionScript value handed to native functions (com.adobe.fre, no public
 * artifact): wraps an int or a String that the runtime (here the host code) makes with newObject;
 * reading it as the other type throws FRETypeMismatchException.
 */
package com.adobe.fre;

public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException,
            FREWrongThreadException, IllegalStateException {
        if (!(value instanceof Integer)) {
            throw new FRETypeMismatchException();
        }
        return (Integer) value;
    }

    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException,
            FREWrongThreadException, IllegalStateException {
        if (value != null && !(value instanceof String)) {
            throw new FRETypeMismatchException();
        }
        return (String) value;
    }
}
