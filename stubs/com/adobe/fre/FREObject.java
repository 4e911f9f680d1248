// Stand-in for the AIR runtime's extension API (com.adobe.fre): an ActionScript value, here only a string.
package com.adobe.fre;

public class FREObject {
    private final String value;

    public FREObject(String value) {
        this.value = value;
    }

    public String getAsString() {
        // Never throws, unlike AIR's getAsString, which can throw FRETypeMismatchException.
        return value;
    }
}
