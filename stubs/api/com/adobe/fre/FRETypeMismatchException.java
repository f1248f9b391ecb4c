/*
 * Stand-in for Adobe AIR's exception for an FREObject read as a type it does not hold
 * (com.adobe.fre, no public artifact).
 */
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {
}
