package com.galrero.pbmobile.customui;

/**   
 * (回调接口) 
 */
public interface PbOnCallBackListener {

	/**点击两下的回调*/
	public void callbackDoubleClick();

	/**显示弹出框的回调*/
	public void callbackShowPop(boolean isDown);
	
	/**设置画图的数据
	 * @param start K线起始位置
	 * */
	public void setDrawData(int start);
	
	/**判断数据是否足够
	 * @param iScreenNum 屏幕内数据个数
	 * @return 剩余数据个数
	 * */
	public int hasEnoughData(int iScreenNum);

	/**
	 *	缩放手势回调
	 */
	public void pinchGestureCallBack(int kcursorlist_item,Boolean mRefreshHQ);

}
