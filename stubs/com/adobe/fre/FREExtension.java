// Stand-in for the Adobe AIR runtime's com.adobe.fre.FREExtension, which no registry serves.
package com.adobe.fre;

public interface FREExtension {
    FREContext createContext(String contextType);

    void initialize();

    void dispose();
}
