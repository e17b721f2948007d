/*
 * Keeps the app's engine modules in a registry keyed by name and prepares their config files. The
 * expected order is initialize with the application, then copyPbresConf to unpack the config, then
 * startModule to register the engines; queryModule and QueryModule look them up afterwards.
 * Registration ignores module ids, so registering a name a second time replaces the first module.
 */
package com.galrero.platform;

import android.app.Application;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.platModule.PbAPIManagerInterface;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.hqunit.PbHQModule;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.tradespeedunit.PbTradeSpeedModule;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The module platform: unpacks the app's config, starts the engine modules and hands them out by name
 * ("PbModuleHQ", "PbModuleTrade", "PbModuleTradeSpeed", "PbModuleSelfStock"). The engines answer through
 * PbUIManager, the app's module callback.
 */
public class PbPlatMainController implements PbAPIManagerInterface {
    private static final String TAG = "PbPlatMainController";
    /**
     * The single shared instance. mApp stays null until initialize runs, and the file methods
     * depend on it.
     */
    private static PbPlatMainController sInstance;

    private Application mApp;
    private String mModuleConfPath;
    /**
     * Maps a name to a module object; it is accessed only through the synchronized register,
     * unregister and query methods.
     */
    private final HashMap<String, Object> mModules = new HashMap<String, Object>();

    public static synchronized PbPlatMainController getInstance() {
        if (sInstance == null) {
            sInstance = new PbPlatMainController();
        }
        return sInstance;
    }

    public void initialize(Application app) {
        mApp = app;
    }

    /**
     * Unpacks assets/zipName into the files directory when forced, on the first start (no previous version)
     * or when the version changed. True when the config was unpacked.
     */
    public boolean copyPbresConf(String curVer, String beforeVer, String zipName, boolean force) {
        // Unpacking is skipped only when it is not forced, the versions match and a pbres folder
        // already exists; a null previous version always unpacks. Example: "2.1" after "2.1" with
        // pbres present returns false, while "2.1" after "2.0" unpacks.
        if (!force && beforeVer != null && beforeVer.equals(curVer)
                && new File(mApp.getFilesDir(), "pbres").exists()) {
            return false;
        }
        byte[] buf = new byte[8192];
        // Both streams close automatically, and entries overwrite files already in the files
        // directory.
        try (InputStream in = mApp.getAssets().open(zipName); ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are joined to the files directory as given, so nested paths land in
                // matching subfolders.
                File out = new File(mApp.getFilesDir(), entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are created for files whose directory entries come later or are
                // absent.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // The zip stream stops at the end of the current entry, so this loop copies
                    // exactly one file.
                    while ((n = zip.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            PbLog.e(TAG, "copyPbresConf " + zipName + " failed: " + e);
            return false;
        }
    }

    /** The config folder (under the files directory) the modules read their settings from. */
    public void setModuleConfPath(String path) {
        // The path is only stored; getModuleConfPath returns it unchanged and gives null until it
        // is set.
        mModuleConfPath = path;
    }

    public String getModuleConfPath() {
        return mModuleConfPath;
    }

    public void startModule() {
        PbUIManager callback = PbUIManager.getInstance();
        // Every engine is registered with id 0 and gets PbUIManager as its callback, except the
        // trade speed service, which comes from its own module.
        RegModule("PbModuleHQ", 0, PbHQModule.getInstance().start(callback));
        RegModule("PbModuleTrade", 0, new PbTradeRequestService(callback));
        RegModule("PbModuleTradeSpeed", 0, PbTradeSpeedModule.getInstance().getTradeSpeedService());
        // Self-stock data lives in a JSON file in the files directory.
        RegModule("PbModuleSelfStock", 0,
                new PbSelfStockService(callback, new File(mApp.getFilesDir(), "PbSelfStock.json")));
    }

    public int queryModule(String name, int id, PbModuleObject out) {
        return QueryModule(name, id, out);
    }

    @Override
    public synchronized int RegModule(String szModuleName, int iModuleId, Object pObject) {
        // Replaces any module already stored under the name and always returns 0.
        mModules.put(szModuleName, pObject);
        return 0;
    }

    @Override
    public synchronized int UnRegModule(String szModuleName, int iModuleId, Object pObject) {
        // Returns 0 when something was removed and -1 when the name was not registered.
        return mModules.remove(szModuleName) != null ? 0 : -1;
    }

    @Override
    public synchronized int QueryModule(String szModuleName, int iModuleId, PbModuleObject pModuleObj) {
        Object module = mModules.get(szModuleName);
        // A null holder still gets the result code: 0 when found, -1 when not.
        if (pModuleObj != null) {
            pModuleObj.mModuleObj = module;
        }
        return module != null ? 0 : -1;
    }
}
