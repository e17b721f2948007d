/*
 * Installs itself as the default handler for uncaught exceptions and, on a crash, writes a text
 * report into a per-day folder under the environment files path, then ends the process. The report
 * is built from instance fields that separate collectors fill: device info, Build fields, /proc
 * status and memory stats. For that reason saveCrashLog must run the collectors before
 * writeCrashReport reads those fields. init must supply a Context before any crash, because the
 * collectors use it. uploadRequest later zips a chosen day folder and posts it as multipart form
 * data, and deletes the folder and zip only when the upload succeeds.
 */
package com.galrero.pbmobile;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.settings.bean.PbCrashLogBean;
import com.galrero.pbmobile.upgrade.PbUpgradeManager;
import com.galrero.pbmobile.utils.PbDeleteFileUtil;
import com.galrero.pbmobile.utils.PbZipUtil;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import cz.msebera.android.httpclient.Header;

public class PbCrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = PbCrashHandler.class.toString();
    public static final String CRASH_LOG_ENVIR_SPELL = "/PbMobile/CrashLog/";
    public static final String CRASH_LOG_EXTENSION = ".txt";
    public static final String CRASH_LOG_DATE_PATTERN = "yyyy-MM-dd-HH-mm-ss";
    public static final String CRASH_LOG_DATE_DIR_PATTERN = "yyyyMMdd";
    /**
     * CRASH_LOG_DIR and CRASH_LOG_TIP are fixed at class load from the SD card directory.
     * saveCrashLog and uploadRequest instead build their directory from the environment files
     * path.
     */
    public static final String CRASH_LOG_DIR = PbFileService.getSDCardDirectory() + CRASH_LOG_ENVIR_SPELL;
    public static final String CRASH_LOG_TIP = "内部存储" + CRASH_LOG_ENVIR_SPELL;
    public static final String CRASH_LOG_ENVIR_ADDRESS = PbFileService.getSDCardDirectory() + "";

    /**
     * The instance is created at class load, so getInstance normally returns it without taking its
     * null branch.
     */
    private static PbCrashHandler instance = new PbCrashHandler();

    /**
     * Set by init and read by the collectors and uploadRequest, so init has to run before either
     * path is used.
     */
    private Context context; // 程序的context对象

    /**
     * deviceInfo, systemInfo, statusContent and memoryInfo are buffers that the collectors write
     * and writeCrashReport reads, in that order, during one crash.
     */
    private String deviceInfo = "";
    private String systemInfo = "";
    private static final String versionPrefix = "Version: ";

    /**
     * Holds the raw /proc/<pid>/status text with "\r\n" line ends, or an empty string when the
     * file cannot be read.
     */
    private String statusContent = "";

    private String memoryInfo = "";

    private PbCrashHandler(){};

    public static PbCrashHandler getInstance(){
        if( null == instance ){
            instance = new PbCrashHandler();
        }

        return instance;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        this.context = context;
        // Replaces the current default handler without keeping a reference to it. Crashes on every
        // thread that has no handler of its own come here, and nothing is chained after.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is written on the crashing thread before the activities close and the process
        // exits. saveCrashLog also sleeps two seconds before returning.
        saveCrashLog(ex, thread);
        ex.printStackTrace();
        PbActivityStack.getInstance().finishAllActivity();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void saveCrashLog(Throwable ex, Thread thread){
        String envir = PbGlobalData.getInstance().getEnvironmentFilesPath();

        // No report is written without a throwable or when the environment path is empty.
        if(null == ex || TextUtils.isEmpty(envir))
            return;

        // For example, envir "/data/x" gives "/data/x/PbMobile/CrashLog/". The trailing slash lets
        // writeCrashReport append the day folder name directly.
        String crashDir = envir + CRASH_LOG_ENVIR_SPELL;
        PbFileService.makeDir(crashDir);    //创建目录

        //日志文件名称
        SimpleDateFormat sdf = new SimpleDateFormat(CRASH_LOG_DATE_PATTERN);
        // Both formatters use the fixed GMT+08 zone rather than the device zone, so names do not
        // change with device settings.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));   //格式化时区
        Date nowDate = new Date();
        // crashDate serves both as the file name stem and as the first line of the report.
        String crashDate = sdf.format(nowDate);
        String fileName = crashDate+CRASH_LOG_EXTENSION;

        //日志子目录名称
        SimpleDateFormat sdf1 = new SimpleDateFormat(CRASH_LOG_DATE_DIR_PATTERN);
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        // The same Date feeds both formatters, so the day folder always matches the date part of
        // the file name, even close to midnight.
        String DateDirName = sdf1.format(nowDate);

        // These four calls must come first, because writeCrashReport reads the fields they fill.
        collectDeviceInfo(context);
        collectPackageInfo(context);
        // Builds the status path of this process; for example, pid 1234 gives "/proc/1234/status".
        String procPath = "/proc/" + android.os.Process.myPid() + "/status";
        readStatusFile(procPath);
        collectMemoryInfo();
        writeCrashReport(ex,DateDirName,fileName,crashDate,crashDir);

        try {
            // An interrupt only logs and ends the two-second pause early.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            PbLog.e(TAG, "Error :InterruptedException");
        }
    }

    /**
     * Builds a brace-wrapped block of four-space-indented "key = value" lines. When the upgrade
     * manager reports no app version, it falls back to the stored "appresver" preference; if both
     * are empty, the value is written as it is, and null prints as "null". It also sets
     * PREF_KEY_HAS_CRASH_LOG in "MySettingConfig" before any file is written.
     */
    private void collectDeviceInfo(Context cxt) {
        StringBuilder sb = new StringBuilder();
        String appVer = PbUpgradeManager.getInstance().getCurrentResVer();
        if (appVer == null || appVer.isEmpty()) {
            String aoaVer = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), "appresver", "");
            if (aoaVer != null && !aoaVer.isEmpty()) {
                appVer = aoaVer;
            }
        }

        sb.append("{").append("\n");

        sb.append("    ").append("brokerId").append(" = ").append(PbGlobalData.getInstance().getJGID()).append("\n");
        sb.append("    ").append("appPackage").append(" = ").append(cxt.getApplicationInfo().processName).append("\n");
        sb.append("    ").append("appVer").append(" = ").append(appVer).append("\n");

        // The SDK version and date are fixed literals, the same ones uploadRequest sends.
        sb.append("    ").append("appSdkVer").append(" = ").append("6.3.0.0").append("\n");
        sb.append("    ").append("appSdkDate").append(" = ").append("2019-09-27").append("\n");

        sb.append("    ").append("phone").append(" = ").append(PbGlobalData.getInstance().getPhoneNum()).append("\n");

        sb.append("    ").append("phoneModel").append(" = ").append(Build.BRAND + " " + Build.MODEL).append("\n");
        sb.append("    ").append("phoneOs").append(" = ").append("Android " + Build.VERSION.RELEASE).append("\n");

        sb.append("}").append("\n");
        sb.append("\n");

        deviceInfo = sb.toString();
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "PREF_KEY_HAS_CRASH_LOG", true);
    }

    /**
     * Adds a "Version: " line and then one "NAME: value" line for each field declared on Build.
     */
    private void collectPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);

            if (pi != null) {
                // The version text comes from global data; the PackageInfo lookup only decides
                // whether this line is written.
                systemInfo += versionPrefix + PbGlobalData.getInstance().getAppVersion() + "\n";
            }
        } catch (PackageManager.NameNotFoundException e) {
            PbLog.e(TAG, "Error while collect package info NameNotFoundException");
        }

        // Build's declared fields are static, so field.get(null) reads them. A field that fails is
        // logged and skipped, so the remaining fields are still recorded.
        Field[] fields1 = Build.class.getDeclaredFields();

        for (Field field : fields1) {
            try {
                field.setAccessible(true);
                systemInfo += field.getName() + ": " + field.get(null) + "\n";
            } catch (Exception e) {
                PbLog.e(TAG, "Error while collect crash info Exception");
            }
        }
    }

    /**
     * Reads the file line by line into statusContent, joining lines with "\r\n". A missing file or
     * a read error resets it to empty. RandomAccessFile.readLine maps each byte to one character.
     */
    private void readStatusFile(String filename) {
        if (TextUtils.isEmpty(filename))
            return;

        RandomAccessFile reader = null;

        try {
            statusContent = "";
            reader = new RandomAccessFile(filename, "r");
            StringBuilder sb = new StringBuilder();
            String line = null;

            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\r\n");
            }

            statusContent = sb.toString();
        } catch (FileNotFoundException e) {
            statusContent = "";
            e.printStackTrace();
        } catch (IOException e) {
            statusContent = "";
            e.printStackTrace();
        }
    }

    /**
     * Concatenates the time, device info, memory info, Build text, trace text and process status
     * in that order. It saves the result as logDir + dateDir + "/" + fileName, creating the day
     * folder if needed. Any exception is logged and swallowed, so the crash path itself does not
     * throw here.
     */
    private void writeCrashReport(final Throwable throwable, String dateDir,String fileName,String time,String logDir) {
        if (TextUtils.isEmpty(logDir)) {
            return;
        }

        StringWriter sw = null;
        PrintWriter pw = null;

        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);

            throwable.printStackTrace(pw);
            Throwable cause = throwable.getCause();

            // Walks the cause chain and prints each cause's trace after the top-level trace.
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }

            final String result = sw.toString();

            //整理日志写文件相关数据
            StringBuilder sb = new StringBuilder();
            sb.append(time).append("\n");
            sb.append(this.deviceInfo).append("\n");
            sb.append(this.memoryInfo).append("\n");
            sb.append(this.systemInfo);
            sb.append(result).append("\n");
            sb.append(this.statusContent);

            // mkdirs also creates missing parents, for example ".../CrashLog/<yyyyMMdd>".
            File file = new File(logDir+dateDir);
            if(!file.exists()){
                file.mkdirs();
            }

            String content = sb.toString();
            PbFileService.saveDataToFile(new File(logDir+dateDir+"/"+ fileName), content);
        } catch (Exception ee) {
            PbLog.e(TAG, "an error occured while writing report file...Exception");
        } finally {
            // Closing the PrintWriter also closes the StringWriter it wraps.
            PbFileService.close(pw);
        }
    }

    /**
     * Returns without action for a null bean or an empty environment path. Otherwise it zips
     * logBean.dateDirPath into crashDir as "<id>.zip" (for example, id 7 gives
     * ".../PbMobile/CrashLog/7.zip") and posts it. callback may be null.
     */
    public void uploadRequest(PbCrashLogBean logBean, String accountId,final OnCrashLogUploadCallback callback){
        String envir = PbGlobalData.getInstance().getEnvironmentFilesPath();

        if(logBean == null || TextUtils.isEmpty(envir)){
            return;
        }

        final String crashDir = envir + CRASH_LOG_ENVIR_SPELL;

        //压缩
        final String id = String.valueOf(logBean.id);
        final String dateDirPath = logBean.dateDirPath;
        final String logName = id + ".zip";
        PbZipUtil.zip(dateDirPath,crashDir,logName);

        //上传
        String broker = PbGlobalData.getInstance().getJGID();
        // The broker id is appended directly to the server base string, with no separator added.
        String server = PbGlobalData.getInstance().getCrashLogServer() + broker;

        final String fn = crashDir+logName;
        File file = new File(fn);

        String version = PbUpgradeManager.getInstance().getCurrentResVer();
        // Uses the same version fallback to the "appresver" preference as collectDeviceInfo.
        if (version == null || version.isEmpty()) {
            String aoaVer = PbPreferenceEngine.getInstance().getString(PbGlobalData.getInstance().getAppPreferenceName(), "appresver", "");
            if (aoaVer != null && !aoaVer.isEmpty()) {
                version = aoaVer;
            }
        }

        // RequestParams.put throws FileNotFoundException when the zip does not exist. Here that is
        // only printed, and the request is still sent with the fields added before it.
        RequestParams params = new RequestParams();
        try {

            params.put("brokerId", PbGlobalData.getInstance().getJGID());
            params.put("phone", accountId);
            params.put("phoneModel", Build.BRAND + " " + Build.MODEL);
            params.put("phoneOs", "Android " + Build.VERSION.RELEASE);
            params.put("appSdkVer", "6.3.0.0");
            params.put("appSdkDate", "2019-09-27");
            params.put("appPackage", context.getApplicationInfo().processName);
            params.put("appVer", version);

            params.put("file", file, "multipart/form-data");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 10000 ms.
        client.setTimeout(10000);
        // post is asynchronous: the method returns at once, and the result arrives in one of the
        // two overrides below.
        client.post(server, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                PbLog.i("upload", "upload success");
                ToastUtils.showToast("日志上传成功");
                // Only success removes the day folder and the zip; after a failure both stay on
                // disk.
                PbDeleteFileUtil.delete(dateDirPath);
                PbDeleteFileUtil.delete(fn);
                if(callback != null){
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                PbLog.i("upload", "upload failure");
                ToastUtils.showToast("日志上传失败");
                if(callback != null){
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * getMemoryStat needs API 23. On older devices this method skips collection and memoryInfo
     * stays empty.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void collectMemoryInfo(){
        // Any exception, for example from getProcessMemoryInfo, is printed and leaves memoryInfo
        // unchanged.
        try{
            ActivityManager actManager = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            if(null != actManager && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                int myPid = android.os.Process.myPid();
                Debug.MemoryInfo[] memoryInfoArray = actManager.getProcessMemoryInfo(new int[]{myPid});
                // Only one pid was requested, so only the first entry is read, with one line per
                // summary key.
                if(memoryInfoArray.length > 0){

                    this.memoryInfo = "java_mem: "+memoryInfoArray[0].getMemoryStat("summary.java-heap")+"\n"+
                            "native_mem: "+memoryInfoArray[0].getMemoryStat("summary.native-heap")+"\n"+
                            "graphics_mem: "+memoryInfoArray[0].getMemoryStat("summary.graphics")+"\n"+
                            "stack_mem: "+memoryInfoArray[0].getMemoryStat("summary.stack")+"\n"+
                            "code_mem: "+memoryInfoArray[0].getMemoryStat("summary.code")+"\n"+
                            "private_other_mem: "+memoryInfoArray[0].getMemoryStat("summary.private-other")+"\n"+
                            "system_mem: "+memoryInfoArray[0].getMemoryStat("summary.system")+"\n"+
                            "total_pss_mem: "+memoryInfoArray[0].getMemoryStat("summary.total-pss")+"\n"+
                            "total_swap_mem: "+memoryInfoArray[0].getMemoryStat("summary.total-swap")+"\n";

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports the outcome of uploadRequest. onSuccess is called after both files have been
     * deleted.
     */
    public interface OnCrashLogUploadCallback{
        void onSuccess();
        void onFailure();
    }
}
