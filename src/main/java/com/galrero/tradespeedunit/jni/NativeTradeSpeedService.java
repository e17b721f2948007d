package com.galrero.tradespeedunit.jni;

/**
 *  加速通模块服务
 */
public class NativeTradeSpeedService
{
	/**
	 * Native handle of the service object, read through the getter; 0 until set by native code.
	 */
	public long mNativeTradeSpeedServicePtr;

	public long getNativeTradeSpeedServicePtr() {
		return mNativeTradeSpeedServicePtr;
	}

	public native int Init();

	/**
	 * 查询当前加速通节点名称
	 */
	public native int	TSP_GetCurrentNode(String nodeName);

	/**
	 * 获取加速通默认节点
	 *
	 * @param nodeName   返回当前默认节点名称
	 */
	public native int   TSP_GetDefaultNode(String nodeName);

	/**
	 * 设置加速通节点测速周期，单位是秒。
	 *
	 * @param nodename   节点名称
	 * @param timerinter 测速周期，单位是秒。
	 * @param resetflag  是否立刻重启定时器
	 * @return 0--成功，1--失败
	 */
	public native int	TSP_SetCurrentNode(String nodename, int timerinter, boolean resetflag);


	/**
	 * 选中某一个节点为默认节点。
	 * @param nodename 节点名称
	 * @param mode  选取方案，保留。
	 * @return 0--成功，1--失败
	 */
	public native int   TSP_SetDefaultNode(String nodename,int mode);
	/**
	 * Undocumented like its neighbours; it takes a node name and an address string and returns an
	 * int status.
	 */
	public native int   TSP_SetConLastServer(String nodename,String address);

	/**
	 * 触发一次加速通通道测速。并非立刻完成
	 * @param nodename 需要测速的节点名称
	 * @param modeflag 保留参数
	 * @param cycles 需要测速的次数
	 * @return 0--成功，1--失败
	 */
	public native int TSP_SpeedTest(String nodename, int modeflag, int cycles);

	/**
	 * 获取加速通节点服务器列表(节点排序后的)
	 * @param nodename 需要获取服务器的节点名称
	 * @param index 需要获取的索引，从0开始
	 * @param addrdata 内存区域地址，用于存放前置机的结构体地址。
	 * @return 0--成功，>0失败，加速通模块异常，<0指明需要获取的索引超出范围
	 * struct nativetp_preconf_address
	 * {
	 *        int type;        //该服的服务器类型，可取的值为TRADEPLATSVR_INTYPE_HSQH
	 *                                                                <--> TRADEPLATSVR_INTYPE_CTP
	 *                                                                <--> TRADEPLATSVR_INTYPE_QJ
	 *                                                                <--> TRADEPLATSVR_INTYPE_ROHON
	 *        char address[64];//该服务器的字符串型地址（IP:端口）。
	 * }
	 */
	public native int TSP_GetServerList(String nodename, int index, byte[] addrdata);

	/**
	 * 获取原始的服务器顺序列表。需要重新连接时，可调用该接口进行重新连接。
	 * @param nodename 需要获取服务器的节点名称
	 * @param index 需要获取的索引，从0开始
	 * @param addrdata 内存区域地址，用于存放前置机的结构体地址。
	 * @return 0--成功，>0失败，加速通模块异常，<0指明需要获取的索引超出范围
	 */
	public native int TSP_GetServerListOrg(String nodename, int index,byte[] addrdata);


	/**
	 * 获取最优服务器列表前N个。如果为默认节点（名称传空/null/0），则返回最优节点，否则直接获取指定节点的列表（原始/排序）
	 * @param szNodeName 需要获取服务器的节点名称，传空/null/0则为默认节点
	 * @param maxnum 获取服务器最多的数量，由调用方指定
	 * @param addrdata 内存区域地址，用于存放前置机的结构体地址。
	 * @return 如果>0，则返回添加的服务器数量（可能少于maxnum）。
	 *
	 * struct nativetp_preconf_address
	 * {
	 *        int type;        //该服的服务器类型，可取的值为TRADEPLATSVR_INTYPE_HSQH
	 *                                                                <--> TRADEPLATSVR_INTYPE_CTP
	 *                                                                <--> TRADEPLATSVR_INTYPE_QJ
	 *                                                                <--> TRADEPLATSVR_INTYPE_ROHON
	 *        char address[64];//该服务器的字符串型地址（IP:端口）。
	 * }
	 */
	public native int TSP_GetServerListInNode(String nodeName, int index, int maxnum, byte[] addrdata, String szAddr);



	/**
	 * 获取当前模块状态数据。
	 * @return 返回值不为0的话，则outdata的长度可能不够，返回值是需要填充的最大长度，需要重新设置并获取数据。
	 */
	public native int GetModulInfo(byte[] outdata, int len);
	///< 获取当前设备的运行状态/统计信息
	public native int GetRunStat(byte[] outdata, int len);


	/**
	 * 获取一个可用的，默认服务器的地址
	 * @param index  服务器的索引，0表示第一个服务器，1表示第二个服务器（如果有的话）。
	 * @param addrdata 内存区域地址，用于存放前置机的结构体地址。
	 * @return 0--成功，1--失败
	 * struct nativetp_preconf_address
	 * {
	 *        int type;        //该服的服务器类型，可取的值为TRADEPLATSVR_INTYPE_HSQH
	 *                                                                <--> TRADEPLATSVR_INTYPE_CTP
	 *                                                                <--> TRADEPLATSVR_INTYPE_QJ
	 *                                                                <--> TRADEPLATSVR_INTYPE_ROHON
	 *        char address[64];//该服务器的字符串型地址（IP:端口）。
	 * }
	 */
	public native int TSP_GetServerFromFile(int index, byte[] addrdata);



}
