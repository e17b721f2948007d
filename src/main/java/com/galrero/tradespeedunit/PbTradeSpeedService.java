/*
 * Finds the server address for a login type by reading the trade-server JSON file on every lookup
 * and combining it with two in-memory maps. One map holds the chosen node index per login type,
 * the other the remembered server per node name. TSP_SetCurrentNode and TSP_SetConLastServer only
 * fill those maps. getCurrentServer reads the file, picks the node, then prefers a remembered
 * server over the node's first address. The maps are guarded by the object's lock, while file
 * reading runs outside it.
 */
package com.galrero.tradespeedunit;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Trade nodes and their servers, from the trade-server file of the app's config
 * ({"LoginType":[..],"LoginType_<t>":{"NodeCount","Node<n>":{"NodeName","NodeId","AddressCount",
 * "Address<k>","Port<k>",...}}}), and the node chosen for each login type. No speed test is run:
 * a node's server is the one last chosen for it (TSP_SetConLastServer), else its first address.
 */
public class PbTradeSpeedService {

    /** Name of the trade-server file under the app's config path. */
    public static final String SERVER_FILE = "PbTradeServer.cfg";

    /**
     * Maps a login type to its 1-based node index; a login type never set here uses node 1.
     */
    private final HashMap<String, Integer> mCurrentNode = new HashMap<>();
    /**
     * Maps a node name to "ip:port". Entries are keyed by NodeName alone, so nodes of different
     * login types that share a name share one entry.
     */
    private final HashMap<String, String> mLastServer = new HashMap<>();

    private String readFile() {
        Context ctx = PbGlobalData.getInstance().getContext();
        if (ctx == null) {
            return null;
        }
        String text = new PbFileService(ctx).readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName(SERVER_FILE));
        // An empty file is treated like an unreadable one, so callers see null in both cases.
        return TextUtils.isEmpty(text) ? null : text;
    }

    /**
     * Copies the trade-server file (zero-padded) into buf. Returns 0 when done, the size needed when
     * buf (of bufLen bytes) is too small, -1 when the file can't be read, -3 when it isn't JSON.
     */
    public int TSP_GetServerFromFile(int bufLen, byte[] buf) {
        String text = readFile();
        if (text == null) {
            return -1;
        }
        if (!(JSONValue.parse(text) instanceof JSONObject)) {
            return -3;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The usable room is the smaller of bufLen and the array length, and a null buf gives 0.
        int room = Math.min(bufLen, buf == null ? 0 : buf.length);
        // The text needs at least one spare byte for the terminating zero: 100 bytes of text with
        // room 100 return 100 and leave buf untouched, while room 101 succeeds.
        if (bytes.length >= room) {
            return bytes.length;
        }
        System.arraycopy(bytes, 0, buf, 0, bytes.length);
        // Everything after the text up to room is zeroed, so the copy is always zero-terminated.
        for (int i = bytes.length; i < room; i++) {
            buf[i] = 0;
        }
        return 0;
    }

    /** Chooses node nodeIndex (1-based) for loginType. */
    public int TSP_SetCurrentNode(String loginType, int nodeIndex) {
        return TSP_SetCurrentNode(loginType, nodeIndex, false);
    }

    /** As the two-argument form; byAccount (server chosen by account) changes nothing here. */
    public int TSP_SetCurrentNode(String loginType, int nodeIndex, boolean byAccount) {
        // An empty login type or an index below 1 returns 1 and keeps the old choice. An index
        // past the file's nodes is stored anyway, and getCurrentServer then returns null.
        if (TextUtils.isEmpty(loginType) || nodeIndex < 1) {
            return 1;
        }
        synchronized (this) {
            mCurrentNode.put(loginType, nodeIndex);
        }
        return 0;
    }

    /** Remembers "ip:port" as the server to use for the node named nodeName. */
    public synchronized int TSP_SetConLastServer(String nodeName, String address) {
        if (TextUtils.isEmpty(nodeName) || TextUtils.isEmpty(address)) {
            return 1;
        }
        mLastServer.put(nodeName, address);
        return 0;
    }

    private JSONObject currentNode(String loginType) {
        String text = readFile();
        Object cfg = text == null ? null : JSONValue.parse(text);
        if (!(cfg instanceof JSONObject)) {
            return null;
        }
        Object type = ((JSONObject) cfg).get("LoginType_" + loginType);
        if (!(type instanceof JSONObject)) {
            return null;
        }
        Integer at;
        synchronized (this) {
            at = mCurrentNode.get(loginType);
        }
        // The node key is "Node" plus the index, e.g. index 2 reads "Node2", and index 1 is used
        // when nothing was chosen.
        Object node = ((JSONObject) type).get("Node" + (at == null ? 1 : at));
        return node instanceof JSONObject ? (JSONObject) node : null;
    }

    /** "ip:port" of the current node's server for loginType, or null when the file has no such node. */
    public String getCurrentServer(String loginType) {
        JSONObject node = currentNode(loginType);
        if (node == null) {
            return null;
        }
        synchronized (this) {
            // A remembered server wins over the file. A node without NodeName finds nothing here,
            // since empty names are never stored.
            String last = mLastServer.get(node.getAsString("NodeName"));
            if (last != null) {
                return last;
            }
        }
        String ip = node.getAsString("Address1");
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        // The port falls back to DefaultPort; with neither present, the result is the address
        // followed by a bare colon.
        String port = node.getAsString("Port1");
        if (TextUtils.isEmpty(port)) {
            port = node.getAsString("DefaultPort");
        }
        return ip + ":" + (port == null ? "" : port);
    }
}
