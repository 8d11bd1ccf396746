// Stand-in for the Adobe AIR runtime's com.adobe.fre.FREObject, which no registry serves: it
// carries an ActionScript string across the native boundary.
package com.adobe.fre;

public class FREObject {

    private final String mValue;

    private FREObject(String value) {
        mValue = value;
    }

    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public String getAsString() {
        return mValue;
    }
}
