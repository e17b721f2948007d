/*
 * One row of a trade-detail list: date, time, price, volume and open/close text, plus colour codes
 * that drive the display.
 */
package com.galrero.uimanager.data;

public class PbCJListData {
	public static final int MAX_NUM_DETAILDATA_ARRAY = 12;
	public int date;/* 日期 */
	public int time;/* 时间 */
	public int color;/*=0怠盘,>0买盘,<0卖盘*/
	public int zengcang;
	public String now;
	public int xianshou;
	public String kaiping;
	public int priceDirection;// 价格方向(0为未定义，1为持平，2为上涨，3为下跌)
	public int tradeDirectColor = 0;//记录成交明细需要对累计成交进行染色的单元编号，默认为0 不染色
	public PbCJListData(){
		priceDirection = 0;
	}

}
