package com.galrero.uimanager.data;

public class PbDealRecord {
	public static final int MAX_NUM_DETAILDATA_ARRAY = 12;
	public int date;
	public int time;/* 时间 */
	/*// ==0 内盘,>0 外盘 ==0，丁 ==1，乙 ==2，量比 ==3 笔均量*/
	public byte inoutflag;
	
	public int now;/* 成交价格 */
	public double volume;/* 现手 */
	public double totalVolume;/* 成交量 */
	public double ccl;/* 持仓量 */
	public PbDealRecord(){
		
	}
	/**
	 * volume is passed as int and widened to the double field; totalVolume and ccl stay at 0.
	 */
	public PbDealRecord(int time, int now, int volume,byte inoutflag){
		this.time = time;
		this.now = now;
		this.volume = volume;
		this.inoutflag = inoutflag;
	}

}
