/* Stand-in for Adobe AIR's native extension context (com.adobe.fre, no public artifact). */
package com.adobe.fre;

public abstract class FREContext {
}
