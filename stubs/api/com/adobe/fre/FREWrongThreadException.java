/*
 * Stand-in for Adobe AIR's exception for a call made off the thread the runtime called the
 * function on (com.adobe.fre, no public artifact).
 */
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
}
