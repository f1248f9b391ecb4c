/*
 * Stand-in for Adobe AIR's exception for an FREObject used when it is no longer valid
 * (com.adobe.fre, no public artifact).
 */
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
}
