/*
 * Plain mutable holder filled by the push parsers; its fields are public and may be null, and the
 * type defaults to 0.
 */
package com.galrero.pbmobile.ytz.pbytzui;

/** One cloud notice: its type (msgType), status, title and text. */
public class PbNotificationBean {
    public int msgTypeInt;
    public String msgStatus;
    public String msgTitle;
    public String msgContent;

    @Override
    public String toString() {
        // The content is left out of the text.
        return "PbNotificationBean{type=" + msgTypeInt + ", status=" + msgStatus + ", title=" + msgTitle + "}";
    }
}
