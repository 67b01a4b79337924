// Stand-in for the management server's client API: one value of a URL, as text.
package com.sun.symon.base.server.types;

public class StObject {

    private String value;

    public StObject(String value) {
        this.value = value;
    }

    public String toString() {
        return value;
    }
}
