/*
 * Detects self-trades among the current account's deals and reports them in dialogs. A 1002
 * message from module 90002 triggers a check when its function is 6016, or 56004 with field 223
 * equal to 3. The check is handed to PbFrequencyControlUtils as task 123321. It scans the original
 * deal data for two records with the same exchange trade number but different order numbers, where
 * the first record's order number is in mLocalWTBH. Found pairs are shown on the UI thread and
 * their order numbers are removed from mLocalWTBH. A test seeding helper and a JSON file reader
 * are also included.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbOptionSelfDealDialog;
import com.galrero.pbmobile.utils.PbFrequencyControlUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * 期权自成交管理
 */
public class PbOptionSelfDealManager {
    private PbOptionSelfDealManager() {

    }

    /**
     * Returns at once when there is no trade data or no local order numbers, since no self-trade
     * could then be matched. The second parameter is not read.
     */
    public static void processMsg(Message msg, PbHandler mHander) {
        final PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentTradeData == null || currentTradeData.mLocalWTBH.size() == 0) {
            return;
        }


        Bundle bundle = msg.getData();
        int moduleID = bundle.getInt( "moduleId" );
        if (msg.what == 1002) {
            int nFunctionNO = bundle.getInt( "functionNO" );
            JSONObject jData = (JSONObject) bundle.getSerializable( "jData" );

            boolean needCheck = false;
            if (moduleID == 90002) {
                if (nFunctionNO == 56004) {
                    int orderStatus = PbSTD.StringToInt( jData.getAsString( "223" ) );
                    if (orderStatus == 3) {
                        needCheck = true;
                    }
                } else {
                    if (nFunctionNO == 6016) {
                        needCheck = true;
                    }
                }
            }

            if (needCheck) {//判断自成交
                // The task captures currentTradeData as it was when the message arrived, so the
                // removals below apply to that object even if the current trade data has changed
                // by the time the task runs.
                PbFrequencyControlUtils.getInstance().addTaskAndReplaceLastOne( new PbFrequencyControlUtils.MyTask( 123321, () -> {
                    HashSet<SelfDealBean> set = checkSelfDealExist();
                    // Only 1 to 9 detected pairs produce dialogs. An empty set, a null result or
                    // 10 or more pairs show nothing and leave mLocalWTBH unchanged.
                    if (set != null && set.size() < 10 && set.size() > 0) {
                        Activity activity = PbActivityStack.getInstance().currentActivity();
                        if (activity != null) {
                            activity.runOnUiThread( () -> {
                                PbLog.d( "==>检测到自成交.." + set );
                                for (SelfDealBean bean : set) {
                                    new PbOptionSelfDealDialog( activity ).showWithData( bean );
                                    if (currentTradeData != null) {
                                        // Removing both order numbers means neither record counts
                                        // as own in later checks, so the same pair is not reported
                                        // again.
                                        currentTradeData.mLocalWTBH.remove( bean.jItem1.getAsString( "65" ) );
                                        currentTradeData.mLocalWTBH.remove( bean.jItem0.getAsString( "65" ) );
                                    }
                                }

                            } );
                        }

                    }
                }, 1000, false ) );

            }
        }

    }

    /**
     * Returns null without trade data or deal data; otherwise returns a possibly empty set. Every
     * record is compared with every other record. For example, A (order 1, trade X) and B (order
     * 2, trade X) with order 1 local give the bean (A,B). If order 2 is also local, (B,A) is built
     * too, but equals only compares the trade number, X for both, so the set keeps just the first
     * bean.
     */
    public static HashSet<SelfDealBean> checkSelfDealExist() {
        PbTradeData mTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (mTradeData != null) {

            String cjbh, wtbh, cjbh2, wtbh2;
            JSONObject originalObject = mTradeData.GetDRCJ_ORIGNAL();

            if (originalObject != null){
                JSONArray dataArray = (JSONArray) originalObject.get("data");
                HashSet<SelfDealBean> set = new HashSet<>(  );
                HashMap<String,Integer> totalNumMap = new HashMap<>();
                for (int i = 0; i < dataArray.size(); i++) {
                    JSONObject item = (JSONObject) dataArray.get( i );
                    wtbh = item.getAsString( "65" );
                    cjbh = item.getAsString( "650" );

                    // Only the outer record's order number decides ownership; the inner record may
                    // come from anyone.
                    boolean isOwn = mTradeData.mLocalWTBH.contains( wtbh );


                    if (TextUtils.isEmpty( cjbh ) || TextUtils.isEmpty( wtbh )) {
                        continue;
                    }
                    for (int j = 0; j < dataArray.size(); j++) {
                        JSONObject item2 = (JSONObject) dataArray.get( j );
                        wtbh2 = item2.getAsString( "65" );
                        cjbh2 = item2.getAsString( "650" );
                        if (TextUtils.isEmpty( cjbh2 ) || TextUtils.isEmpty( wtbh2 )) {
                            continue;
                        }

                        if (!wtbh2.equals( wtbh )) {
                            //找到两个不一样的委托编号
                            if (cjbh2.equals( cjbh )) {
                                if (!wtbh2.equals( wtbh )) {
                                    // Keyed by trade number, so later records with the same number
                                    // overwrite the quantity. Each trade number contributes one
                                    // value to the total, however many records share it.
                                    totalNumMap.put( cjbh2, PbSTD.StringToInt( item2.getAsString( "113" ) ) );

                                    if (isOwn) {
                                        //成交编号一样且属于本地委托交易，成立自成交
                                        final SelfDealBean selfDealBean = new SelfDealBean( item, item2 );
                                        set.add( selfDealBean );
                                    }

                                }
                            }
                        }
                    }
                }

                // TOTALNUM is static and is only written when a match exists, so a scan with no
                // matches leaves the previous total in place.
                if (totalNumMap.size() > 0) {

                    int totalNum = 0;
                    Set<String> strings = totalNumMap.keySet();
                    for (String key : strings) {
                        int num = totalNumMap.get( key );
                        totalNum+=num;
                    }

                    SelfDealBean.TOTALNUM = totalNum;
                }

                return set;
            }
        }
        return null;
    }

    /**
     * Every display field is derived from jItem0 alone. Equality and hash use only JYS_CJBH, so a
     * HashSet holds at most one bean per exchange trade number.
     */
    public static class SelfDealBean {
        public int TotalNum;
        public JSONObject jItem0;
        public JSONObject jItem1;
        public String hqCode;//行情代码
        public String cjPrice;//成交价格
        public String num;//成交数量
        public String JYS_CJBH;//交易所成交编号
        public static int TOTALNUM;


        @SuppressWarnings("WeakerAccess")
        public SelfDealBean(JSONObject jItem0, JSONObject jItem1) {
            this.jItem0 = jItem0;
            this.jItem1 = jItem1;


            StringBuffer tmpCode = new StringBuffer();

            String marketCode = this.jItem0.getAsString( "63" );

            // Converts the trade market and code of jItem0 into a quote code, written into
            // tmpCode.
            PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode( this.jItem0.getAsString( "54" ),
                    marketCode, null, tmpCode );

            this.hqCode = tmpCode.toString();
            // Formats the price with four decimals, so a parsed 12.5 becomes "12.5000".
            this.cjPrice = String.format( "%.4f", PbSTD.StringToDouble( this.jItem0.getAsString( "114" ) ) );
            this.num = this.jItem0.getAsString( "113" );
            this.JYS_CJBH = this.jItem0.getAsString( "650" );

        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SelfDealBean that = (SelfDealBean) o;
            return Objects.equals( JYS_CJBH, that.JYS_CJBH );
        }

        @Override
        public int hashCode() {
            return Objects.hash( JYS_CJBH );
        }
    }

    /**
     * Adds two fixed order numbers to mLocalWTBH, so deal records carrying them count as own in
     * the next check. The handler parameter is not read.
     */
    public static void testME(PbHandler mHander) {
        PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();

        if (currentTradeData != null) {
            //为测试添加本地委托编号
            currentTradeData.mLocalWTBH.add( "70033" );
            currentTradeData.mLocalWTBH.add( "70032" );
        }
    }

    /**
     * Reads My.json from the conf folder under the app's files directory. Any exception is printed
     * and turned into an empty array, while a file without "data" returns null instead.
     */
    public static JSONArray readConfigCenterInPbRes() {
        StringBuilder builder = new StringBuilder();
        //files目录绝对路径
        builder.append( PbMobileApplication.getInstance().getFilesDir().getAbsolutePath() );
        //分隔符  /
        builder.append( File.separator );
        //res文件夹名
        builder.append( PbGlobalData.CONF_PATH );
        builder.append( File.separator );
        //欲测试读取的文件名
        builder.append( "My.json" );
        String path = builder.toString();
        try {
            return readJsonArrayFromFile( path );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    /**
     * Sizes the buffer from available() and fills it with one read. The bytes are decoded with the
     * platform default charset. The top level must be a JSON object, and its "data" value is cast
     * to an array.
     */
    private static JSONArray readJsonArrayFromFile(String path) throws IOException {
        BufferedInputStream bis = new BufferedInputStream( new FileInputStream( path ) );
        int bytes = bis.available();
        byte[] buffer = new byte[bytes];
        bis.read( buffer );
        bis.close();
        String jsonString = new String( buffer );

        JSONObject centerJSON = (JSONObject) JSONValue.parse( jsonString );
        JSONArray centerJSONArray = (JSONArray) centerJSON.get( "data" );
        return centerJSONArray;

    }
}
