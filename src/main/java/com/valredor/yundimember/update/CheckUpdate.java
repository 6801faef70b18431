/*
 * Checks a server for a newer app version and reacts in the UI with an update dialog (forced or
 * optional), a new-version badge on a version TextView, or a latest-version toast. A constructor
 * fills the request model, either from the manifest meta-data and package info or from explicit
 * arguments, and each check method sends that model. The result callback stores the response
 * model, builds the dialog text and posts a message code to updateCheckHandler, which does the UI
 * work on the handler's thread. Confirming the dialog starts DownloadService for an APK URL or
 * opens any other URL in a viewer. A second listener handles results from the Umeng update agent
 * with the same dialog and version view.
 */
package com.valredor.yundimember.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.valredor.sdk.api2.ValredorAPIImpl;
import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCUpdateModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.YunDiApplication;
import com.valredor.yundimember.activity.widget.UpdateDialog;
import com.valredor.yundimember.common.Constants;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;

public class CheckUpdate {
    /**
     * Message codes posted by the check callbacks and dispatched by updateCheckHandler. AUTO codes
     * come from the two autoCheckUpdate methods and CLICK codes from clickCheckUpdate. Each code
     * must also be listed in removeCheckUpdateMessages so it can be dropped from the queue.
     */
    private static final int MESSAGE_AUTO_UPDATE = 100;
    private static final int MESSAGE_CLICK_UPDATE = 101;
    private static final int MESSAGE_AUTO_NO_UPDATE = 102;
    private static final int MESSAGE_CLICK_NO_UPDATE = 103;
    private static final int MESSAGE_AUTO_DIALOG_UPDATE = 104;
    private static final int MESSAGE_AUTO_FORCE_DIALOG_UPDATE = 105;
    private static final int MESSAGE_AUTO_SHOW_NEW_ICON_UPDATE = 106;
    private static final int MESSAGE_AUTO_SHOW_VERSION_UPDATE = 107;
    private static final int MESSAGE_CLICK_DIALOG_UPDATE = 108;
    private static final int MESSAGE_CLICK_FORCE_DIALOG_UPDATE = 109;
    private static final int MESSAGE_CLICK_SHOW_NO_UPDATE_TOAST_UPDATE = 110;
    private static final int MESSAGE_AUTO_FORCE_DIALOG_SHOW_NEW_ICON_UPDATE = 111;
    private static final int MESSAGE_AUTO_DIALOG_SHOW_NEW_ICON_UPDATE = 112;
    private static final int MESSAGE_AUTO_NO_SHOW_VERSION_UPDATE = 113;


    /**
     * Arguments for showNewIconOrVersion: "1" replaces the version text with the new-version
     * drawable, and "0" removes the drawable and shows the installed version name.
     */
    private static final String SHOW_NEW_VERSION_ICON = "1";
    private static final String SHOW_VERSION_NAME = "0";

    /**
     * Last result from the update agent listener; its version and updateLog feed mUpdateContent.
     */
    private UpdateResponse mResponse = null;
    private Boolean mIsIgnore = false;
    /**
     * These flags are read only by showUpdateListener. A forced update bypasses the
     * ignored-version check, the toast flag enables the no-update and timeout toasts, the icon
     * flag lets the listener change mTvVersion, and the dialog flag controls whether a dialog
     * opens.
     */
    private Boolean mIsForceUpdate = false;
    private Boolean mIsShowForceUpdateToast = false;
    private Boolean mIsShowNewVersionIcon = false;
    private Boolean mIsShowUpdateDialog = true;
    private Context mContext;
    /**
     * Body text of the update dialog. It is read when showUpdateDialog creates the dialog, so a
     * build step must run before a dialog message is posted.
     */
    private String mUpdateContent;
    /**
     * When non-null, the listener's dialog text reports that the new version is already downloaded
     * instead of listing sizes.
     */
    private File mFile = null;
    protected ProgressDialog mProgressDialog;
    private UpdateDialog mUpdateDialog;
    /**
     * Set only by the two-argument constructor. While it is null, showNewIconOrVersion and the
     * listener's badge updates do nothing.
     */
    private TextView mTvVersion;
    private String newVersion;
    /**
     * The listener checks whether the new version string occurs inside these strings to choose
     * between a forced and an optional dialog.
     */
    private String mustUpdateVersionStr;
    private String notMustUpdateVersionStr;
    private String mAppUpdateKey;
    private String mAppPlatform;
    private String mPackageName;
    private String mChannel;
    private String mVersionName;

    /**
     * Request sent unchanged by every getUpdateInfo call; the constructors fill its key, platform,
     * package, channel and version name.
     */
    private SCUpdateModel mRequestSCUpdateModel = new SCUpdateModel();
    /**
     * Latest server response. doConfirm reads its app URL, so it must be set before the dialog's
     * confirm button is pressed.
     */
    private SCUpdateModel mSCUpdateModel;

    /**
     * Reads the request fields from the running app's manifest and package info. Any exception is
     * swallowed, so the request model may stay partly filled.
     */
    public CheckUpdate(Context context) {
        super();
        try {
            mContext = context;
            initAppInfo(context);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Same as the one-argument constructor, but also stores the view used for the badge or version
     * name. The view is stored after initAppInfo, so an exception there leaves mTvVersion null.
     */
    public CheckUpdate(Context context, TextView tv) {
        super();
        try {
            mContext = context;
            initAppInfo(context);
            mTvVersion = tv;
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Takes every request field from the caller instead of the manifest. No version view is set,
     * so badge and version-name updates have no effect.
     */
    public CheckUpdate(Context context, String appUpdateKey, String appPlatform, String packageName, String channel, String versionName) {
        super();
        try {
            mContext = context;
            mAppUpdateKey = appUpdateKey;
            mAppPlatform = appPlatform;
            mPackageName = packageName;
            mChannel = channel;
            mVersionName = versionName;

            mRequestSCUpdateModel.setAppUpdateKey(mAppUpdateKey);
            mRequestSCUpdateModel.setAppPlatform(mAppPlatform);
            mRequestSCUpdateModel.setPackageName(mPackageName);
            mRequestSCUpdateModel.setChannel(mChannel);
            mRequestSCUpdateModel.setVersionName(mVersionName);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Copies the info map into the fields and the request model. A missing key, such as from an
     * empty map after a lookup failure, yields null for that field.
     */
    public void initAppInfo(Context context) {
        HashMap<String, String> appInfoHashMap = getCurrentAppInfo(context);
        mAppUpdateKey = appInfoHashMap.get("APPUPDATEKEY");
        mAppPlatform = appInfoHashMap.get("APPPLATFORM");
        mPackageName = appInfoHashMap.get("PACKAGENAME");
        mChannel = appInfoHashMap.get("CHANNEL");
        mVersionName = appInfoHashMap.get("VERSIONNAME");

        mRequestSCUpdateModel.setAppUpdateKey(mAppUpdateKey);
        mRequestSCUpdateModel.setAppPlatform(mAppPlatform);
        mRequestSCUpdateModel.setPackageName(mPackageName);
        mRequestSCUpdateModel.setChannel(mChannel);
        mRequestSCUpdateModel.setVersionName(mVersionName);
    }

    /**
     * Builds a map with the keys APPUPDATEKEY, CHANNEL, APPPLATFORM (always "0"), PACKAGENAME,
     * VERSIONNAME and VERSIONCODE. Values that Utils.isEmpty reports as empty are stored as "". If
     * the package lookup fails, the exception is printed and an empty map is returned.
     */
    public HashMap<String, String> getCurrentAppInfo(Context context) {
        HashMap<String, String> appInfoMap = new HashMap<>();
        ApplicationInfo appInfo = null;
        PackageInfo packageInfo = null;
        try {
            // GET_META_DATA is required for appInfo.metaData to carry the manifest meta-data
            // entries read below.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (appInfo != null) {
                appInfoMap.put("APPUPDATEKEY", Utils.isEmpty(appInfo.metaData.getString("VALREDOR_APP_UPDATE_KEY")) ? "" : appInfo.metaData.getString("VALREDOR_APP_UPDATE_KEY"));
                appInfoMap.put("CHANNEL", Utils.isEmpty(appInfo.metaData.getString("VALREDOR_UPDATE_CHANNEL")) ? "" : appInfo.metaData.getString("VALREDOR_UPDATE_CHANNEL"));
                appInfoMap.put("APPPLATFORM", "0");
                appInfoMap.put("PACKAGENAME", Utils.isEmpty(packageInfo.packageName) ? "" : packageInfo.packageName);
                appInfoMap.put("VERSIONNAME", Utils.isEmpty(packageInfo.versionName) ? "" : packageInfo.versionName);
                appInfoMap.put("VERSIONCODE", String.valueOf(packageInfo.versionCode));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfoMap;
    }

    //自动更新，isShowUpdateDialog = false，即只显示新版本标识，不弹出更新对话框
    public void autoCheckUpdate(final boolean isShowUpdateDialog) {
        // The request runs with SERVERONLY style and answers through the callback. The callback
        // only records the model and posts a message code, leaving all dialog and view work to
        // updateCheckHandler.
        ValredorAPIImpl valredorAPIImpl = ValredorAPIImpl.getInstance(mContext);
        valredorAPIImpl.getUpdateInfo(mRequestSCUpdateModel, new SCResultInterface() {
            @Override
            public <T> void onSuccess(T result, SCSuccess scSuccess, SCError scError) {
                SCUpdateModel updateModel = (SCUpdateModel) result;
                mSCUpdateModel = updateModel;
                String update = updateModel.getUpdate();
                // Only "1" (update available) and "0" (no update) are handled. Any other value
                // posts no message.
                switch (update) {
                    case "1"://有更新
                        buildUpdateContent(updateModel);
                        if (isShowUpdateDialog) {
                            String forceUpdate = updateModel.getForceUpdate();
                            // updateTag stays -1 when forceUpdate is neither "1" nor "0". In that
                            // case the second switch matches nothing, so no dialog appears; for
                            // example, forceUpdate "2" gives tag -1 and no message.
                            int updateTag = -1;
                            switch (forceUpdate) {
                                case "1"://强制更新，必须更新才可以使用
                                    updateTag = 0;
                                    break;
                                case "0"://可以不更新，非强制
                                    updateTag = 1;
                                    break;
                            }
                            switch (updateTag) {
                                case 0:
                                    updateCheckHandler.sendEmptyMessage(MESSAGE_AUTO_FORCE_DIALOG_UPDATE);
                                    break;
                                case 1:
                                    updateCheckHandler.sendEmptyMessage(MESSAGE_AUTO_DIALOG_UPDATE);
                                    break;
                            }
                        } else {
                            // Without a dialog, only the badge is shown.
                            updateCheckHandler.sendEmptyMessage(MESSAGE_AUTO_SHOW_NEW_ICON_UPDATE);
                        }
                        break;
                    case "0"://没有更新
                        // With dialogs enabled, MESSAGE_AUTO_NO_UPDATE reaches a handler case with
                        // no action, so the screen is unchanged. Otherwise the installed version
                        // name is shown.
                        if (isShowUpdateDialog)
                            updateCheckHandler.sendEmptyMessage(MESSAGE_AUTO_NO_UPDATE);
                        else
                            updateCheckHandler.sendEmptyMessage(MESSAGE_AUTO_SHOW_VERSION_UPDATE);
                        break;
                }
            }

            @Override
            public void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable) {
                // On failure, the version view falls back to the installed version name, the same
                // result as "no update" without a dialog.
                updateCheckHandler.sendEmptyMessage(MESSAGE_AUTO_SHOW_VERSION_UPDATE);
                Log.d("CheckUpdate", scError.toString());
            }

            @Override
            public void onCancle(SCSuccess scSuccess, SCError scError) {
                // Cancel and finish only log; they post no message and change no UI.
                Log.d("CheckUpdate", scError.toString());
            }

            @Override
            public void onFinish(SCSuccess scSuccess, SCError scError) {
                Log.d("CheckUpdate", scError.toString());
            }
        }, SCEnum.STYLE_GETDATA.SERVERONLY);
    }

    /**
     * Differs from autoCheckUpdate(boolean) in that an available update always produces both the
     * dialog and the badge. "No update" and failure both show the version name.
     */
    public void autoCheckUpdate() {
        ValredorAPIImpl valredorAPIImpl = ValredorAPIImpl.getInstance(mContext);
        valredorAPIImpl.getUpdateInfo(mRequestSCUpdateModel, new SCResultInterface() {
            @Override
            public <T> void onSuccess(T result, SCSuccess scSuccess, SCError scError) {
                SCUpdateModel updateModel = (SCUpdateModel) result;
                mSCUpdateModel = updateModel;
                String update = updateModel.getUpdate();
                switch (update) {
                    case "1"://有更新
                        buildUpdateContent(updateModel);
                        String forceUpdate = updateModel.getForceUpdate();
                        int updateTag = -1;
                        switch (forceUpdate) {
                            case "1"://强制更新，必须更新才可以使用
                                updateTag = 0;
                                break;
                            case "0"://可以不更新，非强制
                                updateTag = 1;
                                break;
                        }
                        switch (updateTag) {
                            case 0:
                                // The combined code makes the handler open the forced dialog and
                                // then set the badge in one message.
                                updateCheckHandler.sendEmptyMessage(MESSAGE_AUTO_FORCE_DIALOG_SHOW_NEW_ICON_UPDATE);
                                break;
                            case 1:
                                updateCheckHandler.sendEmptyMessage(MESSAGE_AUTO_DIALOG_SHOW_NEW_ICON_UPDATE);
                                break;
                        }
                        break;
                    case "0"://没有更新
                        // "No update" and failure (below) post the same code, so both show the
                        // installed version name.
                        updateCheckHandler.sendEmptyMessage(MESSAGE_AUTO_NO_SHOW_VERSION_UPDATE);
                        break;
                }
            }

            @Override
            public void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable) {
                updateCheckHandler.sendEmptyMessage(MESSAGE_AUTO_NO_SHOW_VERSION_UPDATE);
                Log.d("CheckUpdate", scError.toString());
            }

            @Override
            public void onCancle(SCSuccess scSuccess, SCError scError) {
                Log.d("CheckUpdate", scError.toString());
            }

            @Override
            public void onFinish(SCSuccess scSuccess, SCError scError) {
                Log.d("CheckUpdate", scError.toString());
            }
        }, SCEnum.STYLE_GETDATA.SERVERONLY);
    }

    /**
     * The progress dialog opens before the request. onSuccess, onFailure and onCancle each dismiss
     * it; onFinish does not.
     */
    public void clickCheckUpdate() {
        showProgressDialog("检测更新中...");
        ValredorAPIImpl valredorAPIImpl = ValredorAPIImpl.getInstance(mContext);
        valredorAPIImpl.getUpdateInfo(mRequestSCUpdateModel, new SCResultInterface() {
            @Override
            public <T> void onSuccess(T result, SCSuccess scSuccess, SCError scError) {
                // The progress dialog is dismissed first so it does not sit behind the update
                // dialog or the toast.
                dismissProgressDialog();
                SCUpdateModel updateModel = (SCUpdateModel) result;
                mSCUpdateModel = updateModel;
                String update = updateModel.getUpdate();
                switch (update) {
                    case "1"://有更新
                        buildUpdateContent(updateModel);
                        String forceUpdate = updateModel.getForceUpdate();
                        int updateTag = -1;
                        switch (forceUpdate) {
                            case "1"://强制更新，必须更新才可以使用
                                updateTag = 0;
                                break;
                            case "0"://可以不更新，非强制
                                updateTag = 1;
                                break;
                        }
                        switch (updateTag) {
                            case 0:
                                updateCheckHandler.sendEmptyMessage(MESSAGE_CLICK_FORCE_DIALOG_UPDATE);
                                break;
                            case 1:
                                updateCheckHandler.sendEmptyMessage(MESSAGE_CLICK_DIALOG_UPDATE);
                                break;
                        }
                        break;
                    case "0"://没有更新
                        // "No update" maps to a toast plus the version name.
                        updateCheckHandler.sendEmptyMessage(MESSAGE_CLICK_SHOW_NO_UPDATE_TOAST_UPDATE);
                        break;
                }
            }

            @Override
            public void onFailure(SCSuccess scSuccess, SCError scError, Throwable throwable) {
                dismissProgressDialog();
                // Failure posts the same code as "no update", so the user sees the latest-version
                // toast and the version name.
                updateCheckHandler.sendEmptyMessage(MESSAGE_CLICK_SHOW_NO_UPDATE_TOAST_UPDATE);
                Log.d("CheckUpdate", scError.toString());
            }

            @Override
            public void onCancle(SCSuccess scSuccess, SCError scError) {
                dismissProgressDialog();
                Log.d("CheckUpdate", scError.toString());
            }

            @Override
            public void onFinish(SCSuccess scSuccess, SCError scError) {
                Log.d("CheckUpdate", scError.toString());
            }
        }, SCEnum.STYLE_GETDATA.SERVERONLY);
    }

    /**
     * Does nothing when no version view was given or the show type is neither constant. Clearing
     * the text for "1" leaves only the drawable visible. "0" reads the version name again from the
     * package manager on each call.
     */
    public void showNewIconOrVersion(String showType) {
        if (mTvVersion != null) {
            switch (showType) {
                case SHOW_NEW_VERSION_ICON:
                    mTvVersion.setText("");
                    mTvVersion.setBackground(mContext.getResources().getDrawable(R.drawable.new_version));
                    break;
                case SHOW_VERSION_NAME:
                    mTvVersion.setBackground(null);
                    mTvVersion.setText(getCurrentAppInfo(mContext).get("VERSIONNAME"));
                    break;
            }
        }
    }

    /**
     * Formats three labelled parts into mUpdateContent: version name, publish time, then the
     * update-content label followed by the content on its own line. For example, version "2.1",
     * time "t" and content "x" give the version line, the time line, the label line and "x", each
     * ending in a newline. A null model leaves the previous text in place.
     */
    public void buildUpdateContent(SCUpdateModel updateModel) {
        if (updateModel != null) {
            String deltaContent = "";
            if (updateModel.getAppUrl().endsWith(".apk") || updateModel.getAppUrl().endsWith(".APK")) {
                deltaContent = "";
            } else
                deltaContent = "";
            mUpdateContent = String.format("%s %s\n%s %s\n%s%s\n%s\n", "最新版本:",
                    updateModel.getVersionName(), "发布时间:",
                    updateModel.getPublishTime(), deltaContent,
                    "更新内容:", updateModel.getUpdateContent());
        }
    }

    /**
     * 显示update对话框
     *
     * @param isForceUpdate true：强制更新  false：非强制更新
     */
    private void showUpdateDialog(Boolean isForceUpdate) {
        // A new dialog is built only when none exists or the last one is closed, so repeated
        // messages do not stack dialogs. The forced flag is passed through to UpdateDialog, and
        // the confirm label is supplied for two button slots.
        if (mUpdateDialog == null || !mUpdateDialog.isShowing()) {
            mUpdateDialog = new UpdateDialog(mContext,
                    mContext.getResources().getString(R.string.dialog_update_title),
                    mUpdateContent,
                    mContext.getResources().getString(R.string.dialog_update_ok),
                    mContext.getResources().getString(R.string.dialog_update_cancle),
                    mContext.getResources().getString(R.string.dialog_update_ok),
                    mContext.getResources().getString(R.string.dialog_update_ignore),
                    isForceUpdate, R.style.update_dialog_style);
            // Not cancelable, so back or outside taps cannot close it; only its own buttons can.
            mUpdateDialog.setCancelable(false);
            mUpdateDialog.show();
            // The listener is attached after show() and is bound to this specific dialog instance
            // so its buttons dismiss the right one.
            mUpdateDialog.setClicklistener(updateClickListener(mUpdateDialog));
        }
    }

    // dialog OnclickListener
    private UpdateDialog.ClickListenerInterface updateClickListener(final UpdateDialog updateDialog) {
        return new UpdateDialog.ClickListenerInterface() {

            @Override
            public void doConfirm() {
                updateDialog.dismiss();
                // If there is no response model or its URL is empty, confirm only closes the
                // dialog.
                if (mSCUpdateModel != null && !Utils.isEmpty(mSCUpdateModel.getAppUrl())) {
                    // The case-sensitive suffix test accepts only ".apk" and ".APK". For example,
                    // "a/b.apk" goes to the download service, while "a/b.Apk" or a store page URL
                    // is opened with ACTION_VIEW.
                    if (mSCUpdateModel.getAppUrl().endsWith(".apk") || mSCUpdateModel.getAppUrl().endsWith(".APK"))
                        goToDownloadApk(mContext, mSCUpdateModel.getAppUrl());
                    else {
                        Uri uri = Uri.parse(mSCUpdateModel.getAppUrl());
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        mContext.startActivity(it);
                    }
                }
            }

            @Override
            public void doCancel() {
                updateDialog.dismiss();
            }

            @Override
            public void doIgnore(Boolean isIgnore) {
                // Only records the dialog's ignore choice; nothing else in this class acts on it.
                mIsIgnore = isIgnore;
            }
        };
    }

    private UpdateDialog.CheckChangeListenerInterface updateCheckChangeListener(final UpdateDialog updateDialog) {
        return new UpdateDialog.CheckChangeListenerInterface() {
            @Override
            public void doIgnore() {
            }
        };
    }

    private void installAPk(Context context, File mFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            String[] command = {"chmod", "644", mFile.toString()};
            ProcessBuilder builder = new ProcessBuilder(command);
            builder.start();
        } catch (IOException e) {
        }
        intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Hands the URL to DownloadService as an extra under Constants.APK_DOWNLOAD_URL. The intent's
     * component is built from the application context.
     */
    private static void goToDownloadApk(Context context, String appUrl) {
        Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
        intent.putExtra(Constants.APK_DOWNLOAD_URL,appUrl);
        context.startService(intent);
    }

    /**
     * Removes all fourteen queued message codes, so a result already posted cannot open a dialog
     * or touch the view after the owner stops using this object.
     */
    public void removeCheckUpdateMessages() {
        if (updateCheckHandler != null) {
            updateCheckHandler.removeMessages(MESSAGE_AUTO_UPDATE);
            updateCheckHandler.removeMessages(MESSAGE_CLICK_UPDATE);
            updateCheckHandler.removeMessages(MESSAGE_AUTO_NO_UPDATE);
            updateCheckHandler.removeMessages(MESSAGE_CLICK_NO_UPDATE);
            updateCheckHandler.removeMessages(MESSAGE_AUTO_FORCE_DIALOG_UPDATE);
            updateCheckHandler.removeMessages(MESSAGE_AUTO_DIALOG_UPDATE);
            updateCheckHandler.removeMessages(MESSAGE_CLICK_DIALOG_UPDATE);
            updateCheckHandler.removeMessages(MESSAGE_CLICK_FORCE_DIALOG_UPDATE);
            updateCheckHandler.removeMessages(MESSAGE_AUTO_SHOW_NEW_ICON_UPDATE);
            updateCheckHandler.removeMessages(MESSAGE_AUTO_SHOW_VERSION_UPDATE);
            updateCheckHandler.removeMessages(MESSAGE_CLICK_SHOW_NO_UPDATE_TOAST_UPDATE);
            updateCheckHandler.removeMessages(MESSAGE_AUTO_FORCE_DIALOG_SHOW_NEW_ICON_UPDATE);
            updateCheckHandler.removeMessages(MESSAGE_AUTO_DIALOG_SHOW_NEW_ICON_UPDATE);
            updateCheckHandler.removeMessages(MESSAGE_AUTO_NO_SHOW_VERSION_UPDATE);
        }
    }

    /**
     * Parses a byte count and scales it by powers of 1024 with two decimals. For example, "512"
     * gives "512B", "1536" gives "1.50K", "5242880" gives "5.00M", and values of 1073741824 or
     * more use "G". Input that Long.valueOf rejects, including null, is returned unchanged.
     * Negative numbers fall into the "B" case.
     */
    public static String getFileSizeDescription(String fileSize) {
        long size = 0;
        try {
            size = Long.valueOf(fileSize);
        } catch (NumberFormatException e) {
            return fileSize;
        }

        if (size < 1024) {
            fileSize = (int) size + "B";
        } else if (size < (1024 * 1024)) {
            // DecimalFormat uses the default locale, so the decimal separator can differ between
            // devices.
            DecimalFormat df = new DecimalFormat("#0.00");
            fileSize = df.format(size / 1024d) + "K";
        } else if (size < (1024 * 1024 * 1024)) {
            DecimalFormat df = new DecimalFormat("#0.00");
            fileSize = df.format(size / (1024 * 1024d)) + "M";
        } else {
            DecimalFormat df = new DecimalFormat("#0.00");
            fileSize = df.format(size / (1024 * 1024 * 1024d)) + "G";
        }
        return fileSize;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object.
     * CheckUpdate must therefore be created on the UI thread for the dialog and view calls here to
     * be valid.
     */
    public Handler updateCheckHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_AUTO_UPDATE:
                    break;
                case MESSAGE_CLICK_UPDATE:
                    break;
                case MESSAGE_AUTO_NO_UPDATE:
                    break;
                case MESSAGE_CLICK_NO_UPDATE:
                    break;
                case MESSAGE_AUTO_DIALOG_UPDATE:
                    showUpdateDialog(false);
                    break;
                case MESSAGE_AUTO_FORCE_DIALOG_UPDATE:
                    showUpdateDialog(true);
                    break;
                case MESSAGE_AUTO_SHOW_NEW_ICON_UPDATE:
                    showNewIconOrVersion(SHOW_NEW_VERSION_ICON);
                    break;
                case MESSAGE_AUTO_SHOW_VERSION_UPDATE:
                    showNewIconOrVersion(SHOW_VERSION_NAME);
                    break;
                case MESSAGE_CLICK_DIALOG_UPDATE:
                    showUpdateDialog(false);
                    break;
                case MESSAGE_CLICK_FORCE_DIALOG_UPDATE:
                    showUpdateDialog(true);
                    break;
                case MESSAGE_CLICK_SHOW_NO_UPDATE_TOAST_UPDATE:
                    // A no-update or failed manual check shows a toast and also restores the
                    // version name in place of any badge.
                    Toast.makeText(mContext, mContext.getString(R.string.check_update_latest_version), Toast.LENGTH_SHORT).show();
                    showNewIconOrVersion(SHOW_VERSION_NAME);
                    break;
                // The forced dialog opens first and the badge is set afterward, within the same
                // message.
                case MESSAGE_AUTO_FORCE_DIALOG_SHOW_NEW_ICON_UPDATE:
                    showUpdateDialog(true);
                    showNewIconOrVersion(SHOW_NEW_VERSION_ICON);
                    break;
                case MESSAGE_AUTO_DIALOG_SHOW_NEW_ICON_UPDATE:
                    showUpdateDialog(false);
                    showNewIconOrVersion(SHOW_NEW_VERSION_ICON);
                    break;
                case MESSAGE_AUTO_NO_SHOW_VERSION_UPDATE:
                    showNewIconOrVersion(SHOW_VERSION_NAME);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Handles the Umeng agent status codes 0 to 3, and every case dismisses the progress dialog.
     * Only status 0 builds dialog text and may open a dialog; 1 and 3 may show toasts when
     * mIsShowForceUpdateToast is set.
     */
    final UmengUpdateListener showUpdateListener = new UmengUpdateListener() {

        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            switch (updateStatus) {
                case 0: // has update
                    dismissProgressDialog();
                    mResponse = updateInfo;
                    newVersion = mResponse.version;
                    // Without a downloaded file, the text lists the version and the full size.
                    // When the response is a delta, it also adds a line with the patch size; for
                    // example, a target_size of "2097152" shows "2.00M".
                    if (mFile == null) {
                        String deltaContent = "";
                        if (mResponse.delta) {
                            deltaContent = String.format("\n%s %s", "更新包大小:", getFileSizeDescription(mResponse.size));
                        }
                        mUpdateContent = String.format("%s %s\n%s %s%s\n\n%s\n%s\n", "最新版本:",
                                mResponse.version, "新版本大小:",
                                getFileSizeDescription(mResponse.target_size), deltaContent,
                                "更新内容:", mResponse.updateLog);
                    } else {
                        mUpdateContent = String.format("%s %s\n%s\n\n%s\n%s\n", "最新版本:",
                                mResponse.version, "最新版本已下载，是否安装？",
                                "更新内容:", mResponse.updateLog);
                    }

                    // The badge needs both the icon flag and a version view; the text is cleared
                    // so the drawable shows alone.
                    if (mIsShowNewVersionIcon && mTvVersion != null) {
                        mTvVersion.setText("");
                        mTvVersion.setBackgroundResource(R.drawable.new_version);
                    }

                    // 非强制更新时，跳过用户已忽略的版本
                    if ((mIsForceUpdate == true) || !UmengUpdateAgent.isIgnore(mContext, updateInfo)) {
                        if (mustUpdateVersionStr.contains(newVersion)) {
                            /*********强制更新*************/
                            if (mIsShowUpdateDialog)
                                showUpdateDialog(true);
                        } else if (notMustUpdateVersionStr.contains(newVersion)) {
                            /*********可不更新*************/
                            if (mIsShowUpdateDialog)
                                showUpdateDialog(false);
                        }
                    }
                    break;
                case 1: // has no update
                    dismissProgressDialog();
                    if (mIsShowNewVersionIcon && mTvVersion != null) {
                        mTvVersion.setBackground(null);
                        // Restores the version name, taken from the application instance, in place
                        // of a badge.
                        mTvVersion.setText(YunDiApplication.getInstance().getVersion());
                    }

                    if (mIsShowForceUpdateToast) {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.check_update_latest_version),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Without Wi-Fi, the progress dialog is closed and nothing is shown.
                case 2: // none wifi
                    dismissProgressDialog();
                    break;
                case 3: // time out
                    dismissProgressDialog();
                    if (mIsShowForceUpdateToast) {
                        Toast.makeText(mContext,
                                mContext.getString(R.string.check_update_timeout),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Reuses one ProgressDialog per instance, created on first use. It is cancelable so the user
     * can back out; clickCheckUpdate's onCancle also dismisses it.
     */
    protected void showProgressDialog(String info) {
        mProgressDialog = mProgressDialog == null ? new ProgressDialog(mContext) : mProgressDialog;
        mProgressDialog.setTitle(null);
        mProgressDialog.setMessage(info);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /**
     * The null and isShowing check makes repeated or early calls harmless, for example when both a
     * failure and a cancel arrive.
     */
    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows the progress dialog with the default wait message.
     */
    protected void showProgressDialog() {
        showProgressDialog("请稍等...");
    }
}
