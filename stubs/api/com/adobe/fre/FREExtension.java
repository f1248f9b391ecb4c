/* Stand-in for Adobe AIR's native extension entry point (com.adobe.fre, no public artifact). */
package com.adobe.fre;

public interface FREExtension {
    /** Called by the runtime for the extension's context of the given type. */
    FREContext createContext(String contextType);
}
