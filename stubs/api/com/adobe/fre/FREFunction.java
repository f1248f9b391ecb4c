/* Stand-in for Adobe AIR's native extension function (com.adobe.fre, no public artifact). */
package com.adobe.fre;

public interface FREFunction {
    /** Called by the runtime when ActionScript calls the function; returns its result or null. */
    FREObject call(FREContext context, FREObject[] args);
}
