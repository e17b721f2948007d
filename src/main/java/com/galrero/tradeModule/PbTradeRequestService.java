/*
 * Passes app-side calls straight on to PbStubTradeEngine and returns whatever the engine returns,
 * without waiting for its answers. Byte-array arguments are C-style strings: they are cut at their
 * first zero byte and decoded as UTF-8. The engine is built with a lookup that asks the shared
 * trade-speed service for the current server of a login type. Several app calls map to the same
 * engine call, and some arguments are not passed on at all.
 */
package com.galrero.tradeModule;

import com.galrero.commutils.platModule.PbModuleCallbackInterface;
import com.galrero.stubs.trade.PbStubTradeEngine;
import com.galrero.tradespeedunit.PbTradeSpeedModule;

import java.nio.charset.StandardCharsets;

/**
 * Java face of the trade engine (module "PbModuleTrade", id 90002). Every call returns at once
 * (a cid or a request number; negative on failure) and the engine answers later through the
 * module callback: replies with the request's function number and the cid as reservId, pushes
 * such as 56004 after each change. The engine here is the local stand-in of stubs/.
 */
public class PbTradeRequestService {

    private final PbStubTradeEngine mEngine;

    public PbTradeRequestService(PbModuleCallbackInterface cb) {
        // The lambda goes through the singleton each time the engine calls it, so node or server
        // choices made after construction still apply to later logins.
        mEngine = new PbStubTradeEngine(cb, loginType -> PbTradeSpeedModule.getInstance().getTradeSpeedService().getCurrentServer(loginType));
    }

    /**
     * Reads a zero-terminated buffer: null gives "", and bytes after the first 0 are ignored, e.g.
     * {'8',0,'x'} gives "8".
     */
    private static String str(byte[] b) {
        if (b == null) {
            return "";
        }
        int n = 0;
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    /**
     * Logs in on the current trade node of the login type. Returns the connection id (cid) whose
     * login reply 6011 follows, or a negative value with {"2":message} written into errBuf.
     */
    public int WTUserLogin(int owner, int recv, byte[] loginType, byte[] account, byte[] pwd, byte[] tradePwd,
                           int flag, String deviceJson, byte[] errBuf, int errLen) {
        // tradePwd, flag, deviceJson and the other unlisted arguments are not forwarded; only the
        // login type, account and password reach the engine, along with owner, recv and the error
        // buffer.
        return mEngine.login(owner, recv, str(loginType), str(account), str(pwd), errBuf, errLen);
    }

    /** Sends a request of function funcNo with its JSON parameters (null for none). */
    public int WTRequest(int owner, int recv, int cid, int funcNo, String json) {
        return mEngine.request(owner, recv, cid, funcNo, json);
    }

    /** Asks the contract list (answered as push 6018) during a login of type "8". */
    public int WTRequest6018(int cid, int flag, String json) {
        // Only the cid reaches the engine; flag and json are ignored.
        return mEngine.pushContracts(cid);
    }

    /** Lets a login of type "8" go on after the contract list: the account data is pushed. */
    public int WTProceedLogin(int cid, int flag, String json) {
        // This is the same engine call as WTSynFlash; flag and json are ignored.
        return mEngine.sync(cid);
    }

    /** Decrypts a field of the login reply into out; returns the length written or -1. */
    public int WTDecrypt(int cid, byte[] in, int inLen, byte[] out, int outLen) {
        // The cid is not passed, so the engine decrypts without reference to any connection.
        return mEngine.decrypt(in, inLen, out, outLen);
    }

    /** Full resync of the account: money, orders, fills and positions are pushed again. */
    public int WTSynFlash(int cid) {
        return mEngine.sync(cid);
    }

    /** Incremental query of one list, e.g. {"3":6020}. */
    public int WTIncreQuery(int cid, String json) {
        // The JSON is handed over unchanged, so its keys are whatever the engine expects.
        return mEngine.increQuery(cid, json);
    }

    /** {"Count":n,"Accinfo":[{"CID","ServiceIP","Port"}]} of the logged-in connections. */
    public String WTGetLoginList() {
        return mEngine.loginList();
    }

    public void WTLogout(int cid) {
        mEngine.logout(cid);
    }

    /** Closes the link of connection cid; the engine reports the link's state (1707) as module status. */
    public void WTDisconnect(int cid) {
        mEngine.closeConnection(cid);
    }

    /** Reconnects the closed link of connection cid; its states (1708, 1709) follow as module status. -1 when it is not closed. */
    public int WTReconnect(int cid) {
        return mEngine.reconnect(cid);
    }
}
