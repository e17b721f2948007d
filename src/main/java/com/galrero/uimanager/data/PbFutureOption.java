/*
 * Holds one futures or options position row for display, and is serializable so the whole row can
 * be passed along. Most values are kept as CharSequence display text through plain accessors that
 * store the given reference. Several accessors use short names that differ from the field they
 * touch.
 */
package com.galrero.uimanager.data;

import java.io.Serializable;

public class PbFutureOption implements Serializable {
	private static final long serialVersionUID = 1L;
	//仓位类型
	public final static int FLAG_NULL = 0;
	/**
	 * These flags are the values for groupFlag. That field is a short, so passing them to
	 * setGroupFlag needs a cast.
	 */
	public final static int FLAG_TODAY= 1;
	public final static int FLAG_YESTODAY = 2;
	
	private CharSequence tradeMarket;// 交易市场
	private CharSequence hyName;// 行业简称
	private CharSequence tradeCode;// 交易代码
	private CharSequence ccNum;// 可用持仓
	private CharSequence averagePrice;// 持仓均价
	private CharSequence originalAveragePrice;// 原始持仓均价
	private CharSequence nowPrice;// 当前价格
	private CharSequence floatingPnl;// 浮动盈亏
	private CharSequence dueDate;//交割日期
	private CharSequence availableNum;// 可用数量
	private CharSequence dueDays;//交割日天数
	private CharSequence baoZJ;//保证金
	public int zszyCount;//止损止盈条数
	public String jzStr; //交割日闪烁
	
	/**
	 * A plain int, unlike dueDays, which holds display text.
	 */
	private int days; 
	private int imageOne; //主推标题
	private int imageTwo;
	private int imageThree;
	
	private String hedgeNote;// 对冲背景
	
	private boolean marginFlag;// 保证金标志
	private boolean futuresOptionFlag;// 是否为期货期权
	private boolean counterFlag;// 是否对冲
	
	private short hqMarket;//行情市场
	private String hqCode;//行情代码
	private short groupFlag;//仓位类型
	private int mssl;//每手数量  
	
	public void setHqMarket(short market) {
		hqMarket = market;
	}
	
	public void setGroupFlag(short group) {
		groupFlag = group;
	}
	
	public short getGroupFlag() {
		return groupFlag;
	}

	public short getHqMarket() {
		return hqMarket;
	}

	public void setHqCode(String code) {
		hqCode = code;
	}
	
	public String getHqCode() {
		return hqCode;
	}
	
	public void setMSSL(int mssl) {
		this.mssl = mssl;
	}
	
	public int getMSSL() {
		return mssl;
	}
	
	public CharSequence getTradeMarket() {
		return tradeMarket;
	}

	public void setTradeMarket(CharSequence tradeMarket) {
		this.tradeMarket = tradeMarket;
	}

	public CharSequence getHyName() {
		return hyName;
	}

	public void setHyName(CharSequence hyName) {
		this.hyName = hyName;
	}

	public CharSequence getTradeCode() {
		return tradeCode;
	}

	public void setTradeCode(CharSequence tradeCode) {
		this.tradeCode = tradeCode;
	}

	public CharSequence getCcNum() {
		return ccNum;
	}

	public void setCcNum(CharSequence ccNum) {
		this.ccNum = ccNum;
	}

	public CharSequence getAveragePrice() {
		return averagePrice;
	}
	
	public CharSequence getOriginalAveragePrice() {
		return originalAveragePrice;
	}

	public void setAveragePrice(CharSequence averagePrice) {
		this.averagePrice = averagePrice;
	}

	public void setOriginalAveragePrice(CharSequence originalAveragePrice) {
		this.originalAveragePrice = originalAveragePrice;
	}
	public CharSequence getNowPrice() {
		return nowPrice;
	}

	public void setNowPrice(CharSequence nowPrice) {
		this.nowPrice = nowPrice;
	}

	/**
	 * Reads floatingPnl, which setFDYK writes.
	 */
	public CharSequence getFDYK() {
		return floatingPnl;
	}

	public void setFDYK(CharSequence fDYK) {
		this.floatingPnl = fDYK;
	}

	public CharSequence getDueDate() {
		return dueDate;
	}

	public void setDueDate(CharSequence dueDate) {
		this.dueDate = dueDate;
	}

	/**
	 * Reads availableNum, not ccNum.
	 */
	public CharSequence getKyNum() {
		return availableNum;
	}

	public void setKyNum(CharSequence kyNum) {
		this.availableNum = kyNum;
	}
	public CharSequence getDueDays() {
		return dueDays;
	}

	public void setDueDays(CharSequence dueDays) {
		this.dueDays = dueDays;
	}

	public CharSequence getBaoZJ() {
		return baoZJ;
	}

	public void setBaoZJ(CharSequence baoZJ) {
		this.baoZJ = baoZJ;
	}

	public int getDays() {
		return days;
	}
	public void setDays(int days) {
		this.days = days;
	}

	/**
	 * The image accessors map image_one, image_two and image_three to imageOne, imageTwo and
	 * imageThree.
	 */
	public int getImage_one() {
		return imageOne;
	}
	public void setImage_one(int image_one) {
		this.imageOne = image_one;
	}
	public int getImage_two() {
		return imageTwo;
	}
	public void setImage_two(int image_two) {
		this.imageTwo = image_two;
	}
	public int getImage_three() {
		return imageThree;
	}
	public void setImage_three(int image_three) {
		this.imageThree = image_three;
	}

	/**
	 * Reads marginFlag, which setMMBZ writes.
	 */
	public boolean getMMBZ() {
		return marginFlag;
	}

	/**
	 * Writes counterFlag, which isBeiDui reads back.
	 */
	public void setBeiDui(boolean beidui) {
		this.counterFlag = beidui;
	}

	public boolean isBeiDui() {
		return counterFlag;
	}

	public void setMMBZ(boolean mmbz) {
		this.marginFlag = mmbz;
	}

	/**
	 * Reads futuresOptionFlag, which setQHQQ writes.
	 */
	public boolean isQHQQ() {
		return futuresOptionFlag;
	}

	public void setQHQQ(boolean qhqq) {
		this.futuresOptionFlag = qhqq;
	}

	/**
	 * Stores the text in hedgeNote, which getTBBZ returns.
	 */
	public void setTBBZ(String tbbz) {
		this.hedgeNote = tbbz;
	}

	public String getTBBZ() {
		return hedgeNote;
	}

}
