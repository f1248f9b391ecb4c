/* Stand-in for Adobe AIR's native extension entry point (com.adobe.fre, no public artifact). */
package com.adobe.fre;

public interface FREExtension {
    /** Called by the runtime once, after it has instantiated the extension. */
    void initialize();

    /** Called by the runtime for the extension's context of the given type. */
    FREContext createContext(String contextType);

    /** Called by the runtime when it unloads the extension. */
    void dispose();
}
