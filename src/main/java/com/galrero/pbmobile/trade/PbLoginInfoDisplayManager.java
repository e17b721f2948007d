/*
 * Shows the current user's node login info after login and routes incoming system-info messages to
 * the trade switch page. Node login info is shown either as a plain message alert or as a dialog
 * whose text is read from a config file. When a system-info message names a different environment
 * from the one already logged in, the user is asked to confirm, and confirming logs out the
 * current account first. All dialogs and page commands use whichever activity is on top of
 * PbActivityStack at the moment they run.
 */
package com.galrero.pbmobile.trade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbLoginInfoDisplayManager {
    /**
     * Created on the first getInstance call and then held in this static field for the life of the
     * process.
     */
    private static PbLoginInfoDisplayManager instance;

    private PbLoginInfoDisplayManager() {
    }

    public static PbLoginInfoDisplayManager getInstance() {
        if (instance == null) {
            instance = new PbLoginInfoDisplayManager();
        }
        return instance;
    }

    /**
     * The Handler is created inside runOnUiThread, so it binds to the main looper, and
     * showNodeLoginInfo runs there 1000 ms later.
     */
    public void startLoginInfoDisplay() {
        PbActivityStack.getInstance().currentActivity().runOnUiThread( () -> {
            new Handler().postDelayed( () -> {
                //登录框展示
                showNodeLoginInfo();
            }, 1000 );
        } );
    }

    /**
     * Returns silently when there is no current user or no node login info. The first two
     * characters of the info are dropped, and the login info type then decides which dialog shows
     * the remainder.
     */
    private void showNodeLoginInfo() {
        PbUser _user = PbJYDataManager.getInstance().getCurrentUser();
        if (_user == null) {
            return;
        }
        String widthType = _user.getNodeLoginInfo();
        if (widthType == null) {
            return;
        }
        // At least one character must remain after the two-character cut. For example, "ab"
        // (length 2) returns, while "abc" becomes "c".
        if (widthType.length() >= 3) {
            widthType = widthType.substring( 2, widthType.length() );
        } else {
            return;
        }

        // Type 1 shows the remaining text itself. Type 2 treats it as a file name under the
        // resource config path. Any other value shows nothing.
        int type = PbSTD.StringToInt( _user.getNodeLoginInfoType() );
        if (type == 1) {
            showLoginInfoAlert( widthType );
        } else if (type == 2) {
            showLoginInfoFileDialog( widthType );
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside touch, and its only button has an empty
     * listener, so the button triggers no action of its own.
     */
    private void showLoginInfoAlert(String msg) {

        new PbAlertDialog( PbActivityStack.getInstance().currentActivity() ).builder()
                .setMsg( msg )
                .setCancelable( false )
                .setCanceledOnTouchOutside( false )
                .setNegativeButton( "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                } )
                .show();
    }

    /**
     * Resolves the name against the resource config path. A null or empty read shows no dialog at
     * all. Otherwise the file text goes into a non-cancellable dialog whose positive button logs
     * out the current account.
     */
    private void showLoginInfoFileDialog(String filename) {
        PbFileService mFileService = new PbFileService( PbActivityStack.getInstance().currentActivity() );
        String dataInfo = mFileService.readFileWithPath( PbGlobalData.getInstance().getPbresConfPathWithFileName( filename ) );
        if (dataInfo == null || dataInfo.isEmpty())//读取文件失败
        {
            return;
        }
        new PbAlertDialog( PbActivityStack.getInstance().currentActivity() ).builder()
                .setTzxxMsg( dataInfo )
                .setCancelable( false )
                .setCanceledOnTouchOutside( false )
                .setNegativeButton( "确认", view -> {
                } )
                .setPositiveButton( "退出登录", view -> {
                    logoutAccountIfCurrent( PbJYDataManager.getInstance().getCurrentCid() );//退出
                } ).show();
    }

    /**
     * Logs out cid before checking it against the current cid, so the comparison sees whatever
     * current cid logoutAccount leaves behind. For the current account it clears the refresh flag,
     * the current cid and the contract map. It then either finishes a trade detail screen or, when
     * the top page is a JY page, issues the page command 802002.
     */
    private void logoutAccountAndRefresh(int cid) {
        PbJYDataManager.getInstance().logoutAccount( cid );
        if (PbJYDataManager.getInstance().getCurrentCid() == cid) {
            //返回到登录页面
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            PbJYDataManager.getInstance().clearCurrentCid();
            ProfitCheckManager.getInstance().clearContractMap();
            Activity activity = PbActivityStack.getInstance().currentActivity();
            if (activity instanceof PbTradeDetailActivity) {
                activity.finish();
                // This early return also skips the password-change screen check below, which
                // otherwise runs for current and non-current accounts alike.
                return;
            } else {
                if (PbHandler.isJYPage( PbUIManager.getInstance().getTopPageId() )) {
                    Intent intent = new Intent();
                    intent.putExtra( "pageId", 802002 );
                    PbUICommand command = new PbUICommand( 802002,
                            PbActivityStack.getInstance().currentActivity(), intent, false );
                    PbUIManager.getInstance().execUICommand( command );
                }
            }
        }

        // If the account's trade connection is gone, an open password-change screen for it is
        // closed.
        if (!PbJYDataManager.getInstance().isTradeConnected( cid )) {
            Activity activity = PbActivityStack.getInstance().currentActivity();
            if (activity != null && activity instanceof PbTradePwdChangeActivity) {
                activity.finish();
            }
        }
    }

    /**
     * Expects a "systemInfo" string of exactly two non-empty comma-separated parts. For example,
     * "X,3" gives tradeType "X" and systemType "3". With no user logged in for that trade type, or
     * with a matching environment, it goes straight to the switch page; a different environment
     * needs confirmation first.
     */
    public void preHandleMessage(Message message) {
        Bundle bundle = message.getData();
        if (bundle != null) {
            //额外的信息
            String extraInfoStr = bundle.getString( "systemInfo" );
            if (extraInfoStr == null) {
                return;
            }
            // String.split drops trailing empty strings, so "X," yields one element and returns
            // here, while ",3" yields two and is stopped by the isEmpty check below.
            String[] infos = extraInfoStr.split( "," );
            if (infos == null || infos.length != 2) {
                return;
            }
            String tradeTypeStr = infos[0];
            String systemTypeStr = infos[1];//1正式 2模拟 3仿真
            if (TextUtils.isEmpty( tradeTypeStr ) || TextUtils.isEmpty( systemTypeStr )) {
                return;
            }
            final ArrayList<PbUser> users = PbJYDataManager.getInstance().getAlreadyLoginUserArrayFromLoginType( tradeTypeStr );

            if (users == null || users.isEmpty()) {
                gotoTradeSwitchPage( tradeTypeStr, systemTypeStr );
            } else {
                //存在已登录用户，需要判断正式模式、仿真模式是否一样
                String oldSystem = users.get( 0 ).getNodeSystemType();
                if (!oldSystem.equalsIgnoreCase( systemTypeStr )) {
                    //类型不一致，进行交易环境切换
                    String msg = String.format( "当前已登录%s交易环境，切换%s交易会使%s环境交易退出，是否切换？", getTradeModeName( oldSystem ),
                            getTradeModeName( systemTypeStr ), getTradeModeName( oldSystem ) );
                    new PbAlertDialog( PbActivityStack.getInstance().currentActivity() ).builder()
                            .setMsg( msg )
                            .setCancelable( false )
                            .setCanceledOnTouchOutside( false )
                            .setNegativeButton( "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            } )
                            .setPositiveButton( "确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming logs out the current account and then opens
                                    // the switch page.
                                    logoutAccountAndRefresh( PbJYDataManager.getInstance().getCurrentCid() );
                                    gotoTradeSwitchPage( tradeTypeStr, systemTypeStr );
                                }
                            } )
                            .show();
                } else {
                    //一致，直接跳转
                    gotoTradeSwitchPage( tradeTypeStr, systemTypeStr );
                }
            }
        }
    }

    /**
     * Compares with "1".equalsIgnoreCase(...), so a null systemType falls through to "未知" instead
     * of throwing.
     */
    private String getTradeModeName(String systemType) {
        if ("1".equalsIgnoreCase( systemType )) {
            return "正式";
        } else if ("2".equalsIgnoreCase( systemType )) {
            return "模拟";
        } else if ("3".equalsIgnoreCase( systemType )) {
            return "仿真";
        }
        return "未知";
    }

    /**
     * The command is always built with id 802002, while the intent's pageId extra is 802007. The
     * trade and system types travel as intent extras.
     */
    private void gotoTradeSwitchPage(String tradeType, String systemType) {
        Intent intent = new Intent();
        intent.putExtra( "pageId", 802007 );
        intent.putExtra( "tradeType", tradeType );
        intent.putExtra( "systemType", systemType );
        PbUICommand command = new PbUICommand( 802002,
                PbActivityStack.getInstance().currentActivity(), intent, false );
        PbUIManager.getInstance().execUICommand( command );
    }

    /**
     * The full logout-and-return path runs only when cid is the current cid and the top page is a
     * JY page. In every other case only logoutAccount(cid) runs, with no UI change. Unlike
     * logoutAccountAndRefresh, the refresh flag is cleared before logging out, and the page
     * command is sent whenever the top activity is not a trade detail screen.
     */
    private void logoutAccountIfCurrent(int cid) {
        if (PbJYDataManager.getInstance().getCurrentCid() == cid && PbHandler.isJYPage( PbUIManager.getInstance().getTopPageId() )) {
            //返回到登录页面
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            // This re-read equals cid here, because the condition above has just compared them.
            int purCid = PbJYDataManager.getInstance().getCurrentCid();
            PbJYDataManager.getInstance().logoutAccount( purCid );
            PbJYDataManager.getInstance().clearCurrentCid();
            ProfitCheckManager.getInstance().clearContractMap();
            Activity activity = PbActivityStack.getInstance().currentActivity();
            if (activity instanceof PbTradeDetailActivity) {
                activity.finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra( "pageId", 802002 );
                PbUICommand command = new PbUICommand( 802002,
                        PbActivityStack.getInstance().currentActivity(), intent, false );
                PbUIManager.getInstance().execUICommand( command );
            }
        } else {
            PbJYDataManager.getInstance().logoutAccount( cid );
        }
    }
}
