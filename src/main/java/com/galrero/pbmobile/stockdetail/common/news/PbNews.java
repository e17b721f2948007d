/*
 * Plain data holder with public fields and no behaviour.
 */
package com.galrero.pbmobile.stockdetail.common.news;

/**
 * One item of a contract's news list.
 */
public class PbNews {
    public String NewsID;
    public int Type;
    public String Title;
}
