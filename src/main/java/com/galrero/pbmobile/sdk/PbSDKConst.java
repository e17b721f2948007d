/*
 * Holds string constants only, so the KEY_MODULAR extra is compared with VALUE_TRUE as text, not
 * read as a boolean.
 */
package com.galrero.pbmobile.sdk;

/** Keys and values of the SDK launch extras. */
public class PbSDKConst {
    /** Launch extra: "true" when the app runs as a module inside a host app. */
    public static final String KEY_MODULAR = "PB_KEY_MODULAR";
    public static final String VALUE_TRUE = "true";
}
