// Stand-in for the AIR runtime's extension API (com.adobe.fre): the extension's entry point that AIR loads.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
