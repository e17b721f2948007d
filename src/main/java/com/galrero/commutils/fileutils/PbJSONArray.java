package com.galrero.commutils.fileutils;

/**
 * Request-parameter array builder: each element added is JSON text (usually a PbJSONObject's getString()).
 */
public class PbJSONArray {
    private final StringBuilder mBody = new StringBuilder();

    public void add(String jsonText) {
        if (mBody.length() > 0) {
            mBody.append(',');
        }
        mBody.append(jsonText);
    }

    public String getString() {
        return "[" + mBody + "]";
    }
}
