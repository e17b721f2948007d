package com.galrero.hqunit;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.hqunit.stub.PbHQStubEngine;

/**
 * Java face of the market-data engine (module 90000). Every query returns a request number (>= 0, or < 0 on
 * error) at once; the answer comes later through the module callback, on the engine's thread, with the
 * function number of the query (trend 11, history 13, ticks 12, base data 2/5, quotation 10, general 999,
 * config file 11927552, name table 15). Connection changes arrive as module statuses (2, 3, 4, 5, 20; 1 on
 * a failure or a disconnect). The first two ints of a query are the owner and receiver page ids.
 */
public class PbHQService {
    private final PbHQStubEngine mEngine;

    public PbHQService(PbModuleCallbackInterface cb) {
        mEngine = new PbHQStubEngine(cb);
    }

    /** Logs in to the HQ server with the account (empty = anonymous) and connects. */
    public int HQLogin(String account, String password) {
        return mEngine.login(account, password);
    }

    /** Connects again with the last login; the server id -1 = the one chosen by setSpecficServer. */
    public int HQReConnect(int serverId) {
        return mEngine.reconnect();
    }

    /** -1 = choose the server automatically, else the index of the server to use. */
    public void setSpecficServer(int index) {
        mEngine.setServer(index);
    }

    public int HQDisconnect(int serverId) {
        return mEngine.disconnect();
    }

    /** The id of the active connection, < 0 when not connected. */
    public int HQCheckActive(int serverId) {
        return mEngine.checkActive();
    }

    /** param {"1":[{"2":market,"3":code},…]} replaces the owner's subscription; pushes 10, then 16 on changes. */
    public int HQSubscribe(int owner, int receiver, int flag, String param) {
        return mEngine.subscribe(owner, param);
    }

    public int HQUnSubscribe(int qsId, int dyFlag, int subType, String codes) {
        return mEngine.unsubscribe(qsId);
    }

    public int HQQueryTrend(int owner, int receiver, short market, String code, String param) {
        return mEngine.queryTrend(owner, receiver, market, code, param);
    }

    /** frequency 0 day, 5 week, 6 month, 1 one minute, 2 five minutes, 3 sixty minutes. */
    public int HQQueryHistory(int owner, int receiver, short market, String code, int frequency, String param) {
        return mEngine.queryHistory(owner, receiver, market, code, frequency, param);
    }

    public int HQQueryTick(int owner, int receiver, short market, String code, String param) {
        return mEngine.queryTick(owner, receiver, market, code, param);
    }

    /** type 2 stock fundamentals, 5 option base data; answered with the type as function number. */
    public int HQQueryBaseData(int owner, int receiver, int type, String param) {
        return mEngine.queryBaseData(owner, receiver, type, param);
    }

    public int HQQueryQuotation(int owner, int receiver, String param) {
        return mEngine.queryQuotation(owner, receiver, param);
    }

    public int HQQueryGeneralData(int owner, int receiver, int type, String param) {
        return mEngine.queryGeneralData(owner, receiver, type, param);
    }

    public int HQQueryConfigFile(int owner, int receiver, String block, String saveDir, String param) {
        return mEngine.queryConfigFile(owner, receiver, block);
    }

    public int HQQueryNameTable(int owner, int receiver, short market, boolean full, String param) {
        return mEngine.queryNameTable(owner, receiver, market);
    }

    /** sortType 0 = rising first, 0x65 = falling first; param {"5":count}. */
    public int HQQueryContractRank(int owner, int receiver, int market, int sortType, String param) {
        return mEngine.queryContractRank(owner, receiver, market, sortType, param);
    }

    /** Writes the market's info (JSON text) into buf; the length written, <= 0 when unknown. */
    public int HQGetMarketInfo(byte[] buf, int len, short market) {
        return mEngine.getMarketInfo(buf, len, market);
    }

    /** Fills table with the market's name table; the number of contracts. */
    public int HQGetNameTableBinary(PbNameTable table, short market) {
        return mEngine.getNameTable(table, market);
    }
}
