/*
 * Reads and writes the app's server addresses, keyed by the stored address mode. HQ sites come
 * from a config file followed by a per-mode file of hand-added sites. Trade servers come from the
 * trade-speed module's JSON server file, grouped by login type and node. The trade server picked
 * for each mode, login type and node is kept in preferences as "ip:port" and pushed to the module
 * with TSP_SetConLastServer. Every method looks up the mode when it is called, so switching modes
 * changes which files and keys all the others use.
 */
package com.galrero.pbmobile.settings.address;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradespeedunit.PbTradeSpeedService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYAccountDataManager;
import com.galrero.uimanager.data.PbUser;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Server addresses of the app, per address mode (pref "pref_key_app_address_mode": PBFILE_MODE_ZS
 * or PBFILE_MODE_FZ):
 * - HQ sites: the configured ones of the mode (config file PbHQServer.cfg, {"<mode>":[{"ip",
 *   "port1","port2","note"}]}) followed by the ones added by hand (file PbHQManualSite_<mode>.json
 *   under the app's files, a list of getJsonObject(bean)). The picked site is an adapter position
 *   under HQ_SERVER_ZS / HQ_SERVER_FZ (0 = automatic, k = k-th site).
 * - Trade servers: the trade-speed module's server file; the node used per login type is the one
 *   of the newest history account of that type (else node 1), and the server picked in a node is
 *   kept under "trade_server_<mode>_<type>_<node>" ("ip:port") and handed to the module.
 */
public final class PbAddressUtils {
    /**
     * Key inside the SETTINGS preference file. When it is absent, getAddressMode falls back to
     * MODE_ZS.
     */
    private static final String MODE_KEY = "pref_key_app_address_mode";
    private static final String MODE_ZS = "PBFILE_MODE_ZS";
    private static final String MODE_FZ = "PBFILE_MODE_FZ";
    /**
     * Preference file shared by the mode, the picked HQ index and the picked trade servers.
     */
    private static final String SETTINGS = "MySettingConfig";
    private static final String HQ_SITE_FILE = "PbHQServer.cfg";
    /**
     * Source tag for hand-added entries. Any other source is treated as "Config".
     */
    private static final String SOURCE_MANUAL = "ManualAdd";

    /** Called when a delete animation has ended (view is null when the row wasn't laid out). */
    public interface OnAnimationEndListener {
        void onAnimationEnd(View view);
    }

    /**
     * Holds static helpers only and is never instantiated.
     */
    private PbAddressUtils() {
    }

    private static Context context() {
        // May be null. Every method that touches files then returns an empty result, returns -1,
        // or does nothing.
        return PbGlobalData.getInstance().getContext();
    }

    private static String getAddressMode() {
        return PbPreferenceEngine.getInstance().getString(SETTINGS, MODE_KEY, MODE_ZS);
    }

    /** Preference key of the picked HQ site for the current address mode. */
    public static String getHqServerIndexKey() {
        // Any mode other than MODE_FZ, including an unknown one, maps to the ZS key.
        return TextUtils.equals(getAddressMode(), MODE_FZ) ? "HQ_SERVER_FZ" : "HQ_SERVER_ZS";
    }

    /** Stores the address mode; HQ sites, history accounts and picked servers are kept per mode. */
    public static void switchAddressMode(String resType) {
        // A null or empty mode is ignored and the current one is kept.
        if (!TextUtils.isEmpty(resType)) {
            PbPreferenceEngine.getInstance().saveString(SETTINGS, MODE_KEY, resType);
        }
    }

    // ------------------------------------------------------------------ HQ sites

    private static ArrayList<PbAddressAdapter.AddressBean> readSites(String text, String source) {
        // Accepts either a JSON object keyed by mode, using only the current mode's array, or a
        // bare array as the hand-added file stores it. Empty text, text that doesn't parse, or any
        // other shape gives an empty list. Entries that aren't objects are skipped, and a missing
        // field stays null.
        ArrayList<PbAddressAdapter.AddressBean> list = new ArrayList<>();
        Object parsed = TextUtils.isEmpty(text) ? null : JSONValue.parse(text);
        if (parsed instanceof JSONObject) {
            // If the current mode has no key, parsed becomes null and the list stays empty.
            parsed = ((JSONObject) parsed).get(getAddressMode());
        }
        if (parsed instanceof JSONArray) {
            for (Object o : (JSONArray) parsed) {
                if (o instanceof JSONObject) {
                    JSONObject jo = (JSONObject) o;
                    PbAddressAdapter.AddressBean bean = new PbAddressAdapter.AddressBean();
                    bean.ip = jo.getAsString("ip");
                    bean.port1 = jo.getAsString("port1");
                    bean.port2 = jo.getAsString("port2");
                    bean.note = jo.getAsString("note");
                    bean.source = source;
                    list.add(bean);
                }
            }
        }
        return list;
    }

    private static String manualSiteFile() {
        // The mode is part of the file name, so each mode keeps its own hand-added sites.
        return "PbHQManualSite_" + getAddressMode() + ".json";
    }

    public static ArrayList<PbAddressAdapter.AddressBean> getHqServerSite() {
        // Config sites come first, then hand-added ones, and a stored HQ index k means the k-th
        // entry of this combined list. Adding or removing config sites therefore shifts what the
        // stored index of a hand-added site points to.
        ArrayList<PbAddressAdapter.AddressBean> sites = new ArrayList<>();
        Context ctx = context();
        if (ctx == null) {
            // Without a context, neither file is read and the list is empty.
            return sites;
        }
        PbFileService fileService = new PbFileService(ctx);
        sites.addAll(readSites(fileService.readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName(HQ_SITE_FILE)), "Config"));
        // The hand-added file is read by its bare name, while the config file goes through the
        // resource config path.
        sites.addAll(readSites(fileService.readFileWithPath(manualSiteFile()), SOURCE_MANUAL));
        return sites;
    }

    /** The HQ sites as "ip:port" in list order, for the HQ engine that connects to them. */
    public static ArrayList<String> getHqServerAddresses() {
        ArrayList<String> list = new ArrayList<>();
        for (PbAddressAdapter.AddressBean bean : getHqServerSite()) {
            // Only port1 is used here and port2 is dropped. For example, host h with port1 p gives
            // "h:p".
            list.add(bean.ip + ":" + bean.port1);
        }
        return list;
    }

    /**
     * Reverses readSites' mapping of one entry. source isn't written, because which file a site
     * sits in already tells its source.
     */
    public static JSONObject getJsonObject(PbAddressAdapter.AddressBean bean) {
        JSONObject jo = new JSONObject();
        jo.put("ip", bean.ip);
        jo.put("port1", bean.port1);
        jo.put("port2", bean.port2);
        jo.put("note", bean.note);
        return jo;
    }

    /** Replaces the hand-added HQ sites of the current mode. */
    public static void saveHqSiteFile(ArrayList<JSONObject> sites) {
        Context ctx = context();
        if (ctx == null) {
            return;
        }
        JSONArray arr = new JSONArray();
        // The whole hand-added file is replaced, so callers must pass every hand-added site they
        // want to keep, not only a new one.
        arr.addAll(sites);
        new PbFileService(ctx).saveFileWithPath(manualSiteFile(), arr.toJSONString());
    }

    // ------------------------------------------------------------------ trade servers

    public static JSONObject readTradeServer(PbTradeSpeedService service) {
        if (service == null) {
            return null;
        }
        // The first call uses a 1024-byte buffer. A positive return is taken as the size needed,
        // so the call is repeated with a buffer one byte larger. Only a final return of 0 counts
        // as success; anything else gives null.
        byte[] buf = new byte[1024];
        int ret = service.TSP_GetServerFromFile(buf.length, buf);
        if (ret > 0) {
            buf = new byte[ret + 1];
            ret = service.TSP_GetServerFromFile(buf.length, buf);
        }
        if (ret != 0) {
            return null;
        }
        // Trailing zero bytes left in the buffer are trimmed before decoding, so they don't reach
        // the JSON text.
        int len = buf.length;
        while (len > 0 && buf[len - 1] == 0) {
            len--;
        }
        Object parsed = JSONValue.parse(new String(buf, 0, len, StandardCharsets.UTF_8));
        // Null from a failed parse, or text that isn't a JSON object, both give null.
        return parsed instanceof JSONObject ? (JSONObject) parsed : null;
    }

    private static PbTradeSpeedService tradeSpeedService() {
        // Looks up the trade-speed module through the platform controller. The result is null when
        // the lookup leaves no module object.
        PbModuleObject moduleObject = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTradeSpeed", 0, moduleObject);
        return (PbTradeSpeedService) moduleObject.mModuleObj;
    }

    public static String getTradeTypeName(String loginType) {
        // Only the listed login type codes have names. Null and any other code give an empty
        // string.
        if (loginType == null) {
            return "";
        }
        switch (loginType) {
            case "0":
                return "普通沪深";
            case "5":
                return "融资融券";
            case "6":
                return "股票期权";
            case "7":
                return "黄金";
            case "8":
                return "期货";
            case "9":
                return "外盘";
            case "10":
                return "现货";
            default:
                return "";
        }
    }

    /** "ip:port" as the trade login reports it; an IPv6 address is bracketed, a missing port left out. */
    public static String convertIPAddress(String ipAndPort) {
        if (TextUtils.isEmpty(ipAndPort)) {
            return "";
        }
        // Splits at the last colon, so the colons of an unbracketed IPv6 address stay in ip. For
        // example, "a:b:c:443" becomes ip "a:b:c" and port "443", giving "[a:b:c]:443", while
        // "host" is returned as "host".
        int at = ipAndPort.lastIndexOf(':');
        String ip = at < 0 ? ipAndPort : ipAndPort.substring(0, at);
        String port = at < 0 ? "" : ipAndPort.substring(at + 1);
        if (ip.contains(":")) {
            ip = "[" + ip + "]";
        }
        return TextUtils.isEmpty(port) ? ip : ip + ":" + port;
    }

    private static JSONObject getNode(JSONObject cfg, String loginType, int node) {
        // Expected layout is cfg.LoginType_<type>.Node<n>. A missing or non-object level at any
        // step gives null.
        Object type = cfg == null ? null : cfg.get("LoginType_" + loginType);
        Object obj = type instanceof JSONObject ? ((JSONObject) type).get("Node" + node) : null;
        return obj instanceof JSONObject ? (JSONObject) obj : null;
    }

    public static String getNode1Name(JSONObject cfg, String loginType) {
        JSONObject node = getNode(cfg, loginType, 1);
        // Null when the node or its NodeName is absent.
        return node == null ? null : node.getAsString("NodeName");
    }

    private static int nodeNumber(String nodeId) {
        // Any value below 1 becomes 1, so node 1 is the fallback whenever an id doesn't give a
        // positive number.
        int n = PbSTD.StringToInt(nodeId);
        return n < 1 ? 1 : n;
    }

    private static String serverKey(String mode, String loginType, int node) {
        // For example, mode PBFILE_MODE_FZ, type 8 and node 2 give
        // "trade_server_PBFILE_MODE_FZ_8_2".
        return "trade_server_" + mode + "_" + loginType + "_" + node;
    }

    /**
     * 1-based node of the newest history account of this login type ("" when there is none). The
     * server last picked in that node is handed to the trade-speed module, so it is used at login.
     */
    public static String getTradeSelectNodeId(String loginType) {
        ArrayList<PbUser> users = PbJYAccountDataManager.getInstance().getAccountListByLoginType(loginType);
        // The first account in the list decides the node. With no accounts the id stays "" and
        // node 1 is used.
        String nodeId = users != null && users.size() > 0 ? users.get(0).getNodeId() : "";
        PbTradeSpeedService service = tradeSpeedService();
        // The server file is read again on every call. Without the module, readTradeServer gives
        // null and so node is null, which means service is never dereferenced below.
        JSONObject node = getNode(readTradeServer(service), loginType, nodeNumber(nodeId));
        String last = PbPreferenceEngine.getInstance().getString(SETTINGS, serverKey(getAddressMode(), loginType, nodeNumber(nodeId)), "");
        if (node != null && !TextUtils.isEmpty(last)) {
            service.TSP_SetConLastServer(node.getAsString("NodeName"), last);
        }
        // A null node id from the account is returned as "".
        return nodeId == null ? "" : nodeId;
    }

    /** [0] the node's servers as AddressBeans, [1] the position of the picked one or null; null without config. */
    public static Object[] getTradeServerByLoginType(JSONObject cfg, String loginType, String nodeId) {
        // AddressCount sets how many Address<k>/Port<k> pairs are read, with k starting at 1. A
        // missing Port<k> falls back to DefaultPort.
        JSONObject node = getNode(cfg, loginType, nodeNumber(nodeId));
        if (node == null) {
            return null;
        }
        ArrayList<PbAddressAdapter.AddressBean> list = new ArrayList<>();
        int count = PbSTD.StringToInt(node.getAsString("AddressCount"));
        for (int k = 1; k <= count; k++) {
            PbAddressAdapter.AddressBean bean = new PbAddressAdapter.AddressBean();
            bean.ip = node.getAsString("Address" + k);
            bean.port1 = node.getAsString("Port" + k);
            if (TextUtils.isEmpty(bean.port1)) {
                bean.port1 = node.getAsString("DefaultPort");
            }
            bean.note = node.getAsString("NodeName");
            // Only the exact ManualAdd tag marks a server as hand-added; no tag, or any other tag,
            // means "Config".
            bean.source = SOURCE_MANUAL.equals(node.getAsString("Source" + k)) ? SOURCE_MANUAL : "Config";
            list.add(bean);
        }
        // The stored pick is matched against each row's "ip:port1". With no match, the position
        // stays null; otherwise it is a boxed Integer.
        String last = PbPreferenceEngine.getInstance().getString(SETTINGS, serverKey(getAddressMode(), loginType, nodeNumber(nodeId)), "");
        Object selected = null;
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(last, list.get(i).ip + ":" + list.get(i).port1)) {
                selected = i;
                break;
            }
        }
        return new Object[]{list, selected};
    }

    /** Keeps the picked server of the login type's node and hands it to the trade-speed module. */
    public static void saveTradeSelectNode(PbAddressAdapter.AddressBean bean, String loginType) {
        if (bean == null) {
            return;
        }
        // getTradeSelectNodeId also pushes the previously stored server to the module before this
        // line overwrites it. The new server is pushed again below.
        int node = nodeNumber(getTradeSelectNodeId(loginType));
        String address = bean.ip + ":" + bean.port1;
        // The key uses the current mode, whereas saveTradeServerAddress takes the mode as a
        // parameter.
        PbPreferenceEngine.getInstance().saveString(SETTINGS, serverKey(getAddressMode(), loginType, node), address);
        PbTradeSpeedService service = tradeSpeedService();
        JSONObject nodeCfg = getNode(readTradeServer(service), loginType, node);
        if (nodeCfg != null) {
            service.TSP_SetConLastServer(nodeCfg.getAsString("NodeName"), address);
        }
    }

    /**
     * Writes the list as the servers of the login type's node into the trade-speed server file and
     * keeps the row at selection as the picked server. Returns the bytes written (> 0), -1 without
     * config, -2 when the node is missing, -3 when the file didn't take the new text.
     */
    public static int saveTradeServerAddress(ArrayList<PbAddressAdapter.AddressBean> list, int selection, JSONObject cfg,
                                             String loginType, String addressMode) {
        Context ctx = context();
        if (cfg == null || list == null || ctx == null) {
            return -1;
        }
        // The node is chosen from the newest account of the login type, not by the caller. cfg is
        // then changed in place.
        int nodeNo = nodeNumber(getTradeSelectNodeId(loginType));
        JSONObject node = getNode(cfg, loginType, nodeNo);
        if (node == null) {
            return -2;
        }
        // Old entries are removed using the old count, so a shorter list leaves no stale keys. For
        // example, with an old count of 3 and a new list of 2, Address3, Port3 and Source3 are
        // removed and AddressCount becomes "2".
        int old = PbSTD.StringToInt(node.getAsString("AddressCount"));
        for (int k = 1; k <= old; k++) {
            node.remove("Address" + k);
            node.remove("Port" + k);
            node.remove("Source" + k);
        }
        for (int k = 1; k <= list.size(); k++) {
            PbAddressAdapter.AddressBean bean = list.get(k - 1);
            node.put("Address" + k, bean.ip);
            node.put("Port" + k, bean.port1);
            // Only hand-added entries get a Source<k> key. Config entries have none, which
            // getTradeServerByLoginType reads as "Config".
            if (SOURCE_MANUAL.equals(bean.source)) {
                node.put("Source" + k, SOURCE_MANUAL);
            }
        }
        node.put("AddressCount", String.valueOf(list.size()));
        String text = cfg.toJSONString();
        String path = PbGlobalData.getInstance().getPbresConfPathWithFileName(PbTradeSpeedService.SERVER_FILE);
        PbFileService fileService = new PbFileService(ctx);
        fileService.saveFileWithPath(path, text);
        // The file is read back to detect a write that didn't take. In that case the picked server
        // preference is left unchanged.
        if (!text.equals(fileService.readFileWithPath(path))) {
            return -3;
        }
        // An out-of-range selection, such as -1, still writes the list but keeps the previous
        // pick.
        if (selection >= 0 && selection < list.size()) {
            PbAddressAdapter.AddressBean bean = list.get(selection);
            PbPreferenceEngine.getInstance().saveString(SETTINGS, serverKey(addressMode, loginType, nodeNo), bean.ip + ":" + bean.port1);
        }
        // Returns the UTF-8 byte count of the written text, which is always positive for a JSON
        // object.
        return text.getBytes(StandardCharsets.UTF_8).length;
    }

    // ------------------------------------------------------------------ list animations

    /** Blinks a row (the add row after edit mode is turned on). */
    public static void showAnimation(View view) {
        if (view == null) {
            return;
        }
        // Fades to 20% opacity and back. Repeat count 3 with REVERSE gives four 300 ms legs, 1.2 s
        // in all, ending fully opaque.
        AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
        blink.setDuration(300);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(3);
        view.startAnimation(blink);
    }

    /** Shakes a button sideways. */
    public static void showVibrateAnimation(View view) {
        if (view == null) {
            return;
        }
        // Moves up to 10 px to the right. CycleInterpolator(3) makes three back-and-forth cycles
        // within 500 ms, ending at the start position.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(3));
        view.startAnimation(shake);
    }

    /** Slides a row out to the left, then calls the listener (at once when there is no view). */
    public static void showDeleteAnimation(final View view, final OnAnimationEndListener listener) {
        if (view == null) {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }
        // X moves from 0 to minus the view's own width while Y stays put. Nothing here removes the
        // row or resets the view; that is left to the listener.
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        slide.setDuration(300);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    // The listener receives the same view that was animated.
                    listener.onAnimationEnd(view);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(slide);
    }
}
