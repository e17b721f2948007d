/*
 * Lets the user turn alert ringing on or off and pick one ring for the alert type passed in by
 * intent, either a device ringtone or a sound bundled in the app's assets. onPreCreated binds
 * views and reads the intent keys, then applies theme colors, then loads both ring lists on a
 * worker thread and builds their adapters back through the handler. The on/off flag and the chosen
 * ring are stored in the "MySettingConfig" preferences, and selectedRingName holds the name that
 * gets reported. Each click previews the sound through one shared MediaPlayer and reports the
 * choice to the server, and leaving through either back path releases that player.
 */
package com.galrero.pbmobile.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCustomToggleButton;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.settings.adapter.PbLocalRingAdapter;
import com.galrero.pbmobile.settings.adapter.PbSysRingAdapter;
import com.galrero.pbmobile.utils.PackagePbSound;
import com.galrero.pbmobile.utils.PbRingUtils;
import com.galrero.pbmobile.ytz.PbYTZDataPushManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.io.IOException;
import java.util.List;

import net.minidev.json.JSONObject;

public class PbAlertRingSelectionActivity extends PbBaseActivity implements ReferenceHandlerInterface {
    RecyclerView systemRingList;
    RecyclerView localRingList;
    /**
     * Preference key of the on/off ringing flag, taken from the intent; showAppRunningNotification
     * reads it, and every click handler checks it first.
     */
    String toggleKey;
    /**
     * Shared by both previews: created lazily, reset for each new sound and set to null once
     * released.
     */
    MediaPlayer mediaPlayer;
    PbSysRingAdapter systemRingAdapter;
    PbLocalRingAdapter localRingAdapter;
    private Dialog loadingDialog;
    /**
     * Alert type from the intent, defaulting to 1205; it picks ringPrefKey and, for 1208 or 1210,
     * the push type sent to the server.
     */
    int settingType;
    /**
     * Preference key under which the chosen ring is stored, derived from settingType.
     */
    String ringPrefKey;
    ReferencePbHandler handler;
    private ImageView backButton;
    private TextView titleView;
    private TextView systemField;
    private TextView localField;
    /**
     * Name reported to the server: the English file name for a bundled sound, or the title for a
     * system ringtone.
     */
    String selectedRingName;
    PbCustomToggleButton ringToggle;
    RelativeLayout localRingLayout;
    View localRingLine;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_alert_ring_selection_activity);
        mPagerId = 804001;
        // The same handler also becomes the base class's mBaseHandler and is later used to post
        // the loaded lists back for UI work.
        handler = new ReferencePbHandler(this);
        mBaseHandler = handler;
        // Order matters here: views and intent keys must be set before theming touches systemField
        // and localField, and ringPrefKey must exist before the load restores the saved choice.
        registerHQBroadCast();
        unregisterNetworkChangeReceiver();
        unregisterHQBroadCast();
    }

    @Override
    public void onBackPressed() {
        // Stops and frees the preview player so a sound does not keep playing after the screen
        // closes.
        releasePlayer();
        super.onBackPressed();
    }

    private void registerNetworkChangeReceiver(){
        // Reports the current choice only for alert type 1208 (push type 5) and 1210 (push type
        // 4); any other type sends nothing.
        if(settingType == 1208) {
            reportRingToServer(selectedRingName,5);
        }else if(settingType == 1210){
            reportRingToServer(selectedRingName,4);
        }
    }

    private void reportRingToServer(String ringStr,int pushType){
        boolean isAlertRing = showAppRunningNotification();
        // With ringing off, an empty name is reported; otherwise the name is cut at the first dot,
        // so "bell.mp3" is sent as "bell".
        if (!isAlertRing){
            ringStr = "";
        }
        int index = ringStr.indexOf(".");
        if (index != -1) {
            ringStr = ringStr.substring(0, index);
        }
        PbYTZDataPushManager.getInstance().sendRingTypeToServer(mOwner, mReceiver, pushType, ringStr);
        PbLog.d("PbRing", " send ring to server:" + ringStr + " type:" + pushType);
    }

    private void registerHQBroadCast() {
        backButton = (ImageView) this.findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        // Header back releases the player and returns RESULT_OK; the ring/vibration screen rereads
        // the stored ring on any return.
        backButton.setOnClickListener(v -> {
            releasePlayer();
            setResult(RESULT_OK);
            finish();
        });
        titleView  = (TextView) this.findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_Alert_ring_selection);
        titleView.setVisibility(View.VISIBLE);
        systemField  = findViewByIdAutoCast(R.id.alert_ring_system_field);
        localField = findViewByIdAutoCast(R.id.alert_ring_local_field);
        ringToggle = findViewByIdAutoCast(R.id.pb_alert_ring_toggle);
        ringToggle.setOnToggleChanged((view, isChecked) -> {
            // Toggle changes are ignored until the loader has built systemRingAdapter, so nothing
            // is saved while the lists are still loading.
            if (systemRingAdapter == null) {
                return;
            }
            PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", toggleKey, isChecked);
            if(systemRingAdapter != null) {
                systemRingAdapter.setListSelectable(isChecked);
            }
            if(localRingAdapter != null){
                localRingAdapter.setListSelectable(isChecked);
            }
            // On switching on, a ring already stored is highlighted again; with none stored, the
            // first system ringtone is selected and saved as a system ring.
            if(isChecked){
                if(!TextUtils.isEmpty(getJYConnectStateText())){
                    unregisterJYBroadCast();
                }else {
                    if(systemRingAdapter != null) {
                        String name = systemRingAdapter.getItem(0).getTitle(PbAlertRingSelectionActivity.this);
                        systemRingAdapter.setSelectionRingName(name);
                        saveSelectedRing(false, name, name);
                    }
                }
            }
            // Runs for both on and off, so switching off reports an empty name.
            registerNetworkChangeReceiver();
        });
        toggleKey = getIntent().getStringExtra(PbAlertSettingActivity.PB_ALERT_RING_FROM);
        // settingType falls back to 1205 when the intent carries no type.
        settingType = getIntent().getIntExtra(PbAlertSettingActivity.PB_ALERT_SETTING_TYPE,1205);
        ringPrefKey = PbRingUtils.getPrefRingSettingType(settingType);
        localRingList = findViewByIdAutoCast(R.id.alert_local_ring_recycleview);
        localRingLayout = findViewByIdAutoCast(R.id.alert_ring_local_rl);
        localRingLine = findViewByIdAutoCast(R.id.alert_local_ring_line);
        //System ring recycleview
        systemRingList =  findViewByIdAutoCast(R.id.alert_system_ring_recycleview);
    }

    private void registerLimitReceiver(){
        PackagePbSound packPbSound = PbRingUtils.getLocalRingList(this);
        if(packPbSound == null || packPbSound.getArr() == null || packPbSound.getArr().size() == 0){
            localRingList.setVisibility(View.GONE);
            localRingLayout.setVisibility(View.GONE);
            localRingLine.setVisibility(View.GONE);
        }
        if(packPbSound != null && !TextUtils.isEmpty(packPbSound.getTitle())){
            localField.setText(packPbSound.getTitle());
        }
        localRingAdapter = new PbLocalRingAdapter(this, packPbSound == null ? null : packPbSound.getArr());
        localRingAdapter.setItemClickListern((item, position) -> {
            if(showAppRunningNotification() == false) return;
            stopPlayback();
            if(item != null && systemRingAdapter != null){
                playAssetRing(this, item.getIphoneFileEName());
                saveSelectedRing(true,item.getIphoneFileName(),item.getIphoneFileEName());
                systemRingAdapter.setSelectionRingName("");
                registerNetworkChangeReceiver();
            }
        });
        LinearLayoutManager localLayoutManager2 = new LinearLayoutManager(this);
        localLayoutManager2.setOrientation(RecyclerView.VERTICAL);
        localRingList.setLayoutManager(localLayoutManager2);
        localRingList.setAdapter(localRingAdapter);
    }

    protected void closeProgress() {
        // Cancels, dismisses and drops the dialog only while the activity is still alive, so the
        // next showProgress builds a fresh one.
        if (this != null && !this.isDestroyed() && !this.isFinishing() )  {
            if(null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    protected void showProgress() {
        // Reuses a dialog that is already held; otherwise inflates the loading layout into a new
        // one.
        if(null == loadingDialog) {
            loadingDialog = new Dialog(this, R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
        }
        loadingDialog.show();

    }




    private void unregisterLimitReceiver(){
        // 转圈
        showProgress();
        // Both ring lists are queried on a worker thread, and all view and adapter work is posted
        // back through handler.
        new Thread(() -> {
            List<Ringtone> listSystem = PbRingUtils.getRingtoneList(PbAlertRingSelectionActivity.this);
            PackagePbSound listLocal = PbRingUtils.getLocalRingList(PbAlertRingSelectionActivity.this);
            handler.post(() -> {
                // Hides the whole local section (list, header and divider) when there are no
                // bundled sounds.
                if(listLocal == null || listLocal.getArr() == null || listLocal.getArr().size() == 0){
                    localRingList.setVisibility(View.GONE);
                    localRingLayout.setVisibility(View.GONE);
                    localRingLine.setVisibility(View.GONE);
                }
                if(listLocal != null && !TextUtils.isEmpty(listLocal.getTitle())){
                    localField.setText(listLocal.getTitle());
                }
                localRingAdapter = new PbLocalRingAdapter(PbAlertRingSelectionActivity.this, listLocal == null ? null : listLocal.getArr());
                // Local click is ignored while ringing is off; otherwise it stops any running
                // preview, plays the asset by its English file name, stores it as a local ring and
                // clears the system list's highlight, so only one list shows a selection.
                localRingAdapter.setItemClickListern((item, position) -> {
                    if(showAppRunningNotification() == false) return;
                    stopPlayback();
                    // systemRingAdapter is created later in this same posted block, so it is set
                    // by the time a user can click.
                    if(item != null && systemRingAdapter != null){
                        playAssetRing(PbAlertRingSelectionActivity.this, item.getIphoneFileEName());
                        saveSelectedRing(true,item.getIphoneFileName(),item.getIphoneFileEName());
                        systemRingAdapter.setSelectionRingName("");
                        registerNetworkChangeReceiver();
                    }
                });
                LinearLayoutManager localLayoutManager2 = new LinearLayoutManager(PbAlertRingSelectionActivity.this);
                localLayoutManager2.setOrientation(RecyclerView.VERTICAL);
                localRingList.setLayoutManager(localLayoutManager2);
                localRingList.setAdapter(localRingAdapter);

                // Inside the lambda, this still refers to the activity.
                systemRingAdapter = new PbSysRingAdapter(this,listSystem);
                // System click follows the same flow, but the preview is found by list position,
                // and the ringtone title serves as both the stored value and the reported name.
                systemRingAdapter.setItemClickListern((item, position) -> {
                    if(showAppRunningNotification() == false) return;
                    stopPlayback();
                    if(item != null){
                        playRingtone(PbAlertRingSelectionActivity.this,position);
                        String name = item.getTitle(PbAlertRingSelectionActivity.this);
                        saveSelectedRing(false,name,name);
                        if(localRingAdapter != null){
                            localRingAdapter.setSelectionRingName("");
                        }
                        registerNetworkChangeReceiver();
                    }
                });

                LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(PbAlertRingSelectionActivity.this);
                linearLayoutManager2.setOrientation(RecyclerView.VERTICAL);
                systemRingList.setLayoutManager(linearLayoutManager2);
                systemRingList.setAdapter(systemRingAdapter);

                // Once both adapters exist, the toggle shows the saved flag and, if it is on, the
                // stored ring is highlighted; the dialog closes last.
                boolean isShow = showAppRunningNotification();
                ringToggle.setChecked(isShow);
                if (isShow){
                    unregisterJYBroadCast();
                }
                closeProgress();
            });
        }).start();
    }

    private void unregisterNetworkChangeReceiver() {
        // Applies theme colors by color id; systemField and localField must already be bound,
        // which registerHQBroadCast does first.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.ind_alert_ring_selection_ll, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.ind_alert_selection_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.pb_alert_vib_setting_rl, "c_4_15");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.ind_alert_ring_ll, "c_4_15");
        PbThemeManager.getInstance().setTextColor(systemField, "c_1_7");
        PbThemeManager.getInstance().setTextColor(localField, "c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.pb_alert_vib_setting_tv, "c_1_6");
    }

    private void unregisterHQBroadCast() {
        // Only starts the asynchronous load of both lists.
        unregisterLimitReceiver();
    }

    private void unregisterJYBroadCast() {
        // Highlights the stored ring in the list it belongs to and sets selectedRingName the way
        // saveSelectedRing does: the adapter's English file name for a local ring, the shown name
        // for a system ring. If that list's adapter is null, neither the highlight nor the name
        // changes.
        String name = PbPreferenceEngine.getInstance()
                .getString("MySettingConfig", ringPrefKey, "");
        String showName = PbRingUtils.getInstance().getShowName(name);
        if(PbRingUtils.getInstance().isRingFromLocal(name)){
            if(localRingAdapter != null) {
                localRingAdapter.setSelectionRingName(showName);
                selectedRingName = localRingAdapter.getSelectedENFileName();
            }
        }else{
            if(systemRingAdapter != null) {
                systemRingAdapter.setSelectionRingName(showName);
                selectedRingName = showName;
            }
        }
    }

    private void saveSelectedRing(boolean isLocal,String value,String ENName){
        // The preference keeps the form produced by getSavedRingName for local or system rings;
        // ENName is kept only in memory, for reporting.
        PbPreferenceEngine.getInstance().saveString("MySettingConfig", ringPrefKey,
        PbRingUtils.getInstance().getSavedRingName(isLocal,value));
        selectedRingName = ENName;
    }

    private String getJYConnectStateText() {
        // Returns the displayable form of the stored ring; the toggle handler treats an empty
        // result as no stored ring.
        String name = PbPreferenceEngine.getInstance()
                .getString("MySettingConfig", ringPrefKey, "");
        return PbRingUtils.getInstance().getShowName(name);
    }

    private boolean showAppRunningNotification()
    {
        // Ringing counts as off when the flag has never been saved.
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", toggleKey, false);
    }

    private void stopPlayback() {
        // Stops only a player that is running; the object is kept for reuse.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    private void releasePlayer() {
        stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void playRingtone(Context context, int position) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            // reset returns a reused player to its idle state, which setDataSource needs before it
            // can take a new source.
            mediaPlayer.reset();
            Uri uri = PbRingUtils.getRingToneUri(context, position);
            mediaPlayer.setDataSource(context, uri);
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // With the alarm volume at zero, nothing is prepared or played.
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                // System ringtones preview on the alarm stream and play once.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }

        } catch (IOException e) {
            // A failed load is only logged: no sound plays, and the caller still saves the
            // selection.
            e.printStackTrace();
        }
    }

    private void playAssetRing(Context context, String item){
        AudioManager manager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        manager.setStreamVolume(AudioManager.STREAM_MUSIC,manager.getStreamVolume(AudioManager.STREAM_MUSIC),0);
        AssetFileDescriptor fileDescriptor;
        try {
            // Bundled sounds sit under PbRingUtils.getRingDir() in the assets; offset and length
            // are passed because an asset descriptor can point into a larger file.
            fileDescriptor = context.getAssets().openFd(PbRingUtils.getRingDir()+item);
            if(mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            // Unlike system ringtones, bundled sounds play on the music stream with no zero-volume
            // check.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataAllReturn(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData) {
        // Of the handler callbacks, only this full-data return does anything, and it only logs the
        // data.
        PbLog.d("PbRing", " on data all return:" + jData);
    }

    @Override
    public void onDataCurStatus(int moduleId, int requestNO, int functionNO, long errorCode, int status, JSONObject jData) {

    }

    @Override
    public void onDataPush(int moduleId, int requestNO, int functionNO, long errorCode, int reservId, JSONObject jData) {

    }

    @Override
    public void onOtherMessage(int what, Bundle bundle) {
    }
}
