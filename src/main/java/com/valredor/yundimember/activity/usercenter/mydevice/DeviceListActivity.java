/*
 * Fetches the supported device types from the server, flattens each type's detail models into one
 * list and shows them in a pull-to-refresh list. The user model from the launching intent is
 * passed unchanged to the chosen binding screen. Tapping a row opens the QR or Bluetooth binding
 * screen, depending on the row's scan type. When the binding screen returns a bound-device result
 * code, this screen finishes too.
 */
package com.valredor.yundimember.activity.usercenter.mydevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valredor.sdk.api2.ValredorAPIImpl;
import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCDeviceDetailModel;
import com.valredor.sdk.model.SCDeviceModel;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.sdk.openapi.SCEnum;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.yundimember.R;
import com.valredor.yundimember.activity.TitleActivity;
import com.valredor.yundimember.activity.adapter.DeviceSecondTypeListViewAdapter;
import com.valredor.yundimember.common.Constants;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends TitleActivity {
    private PullToRefreshListView mDeviceDetailListView;
    /**
     * Replaced by the server payload in onSuccess. Each element's detail list is then appended to
     * mScDeviceDetailModelList.
     */
    private List<SCDeviceModel> mScDeviceModelList = new ArrayList<>(); // 设备返回列表

    /**
     * The same list instance is handed to the adapter and grows in place, so the rows and the
     * click lookup by index read the same data.
     */
    private List<SCDeviceDetailModel> mScDeviceDetailModelList = new ArrayList<>();
    private DeviceSecondTypeListViewAdapter mAdapter;
    /**
     * Stays null when the intent has no extras, and is then forwarded as null in the binding
     * bundle.
     */
    private SCUserModel mScUserModel; // 当前用户账号
    private Intent mIntent;
    private Bundle mBundle;
    private SCDeviceModel mScDeviceModel; // 设备中type类型

    @Override
    protected void setContentView() throws Exception {
        setContentView(R.layout.activity_usercenter_mydevice_device_secondtype_list);

        mIntent = getIntent();
        if (mIntent != null && mIntent.getExtras() != null) {
            mBundle = mIntent.getExtras();
            mScUserModel = (SCUserModel) mBundle.getSerializable(Constants.BUNDLE_USERINFO);
        }

        // The dialog is dismissed only by onSuccess with non-null info or by onFailure.
        showProgressDialog();
        ValredorAPIImpl.getInstance(this).getSupportDeviceList(deviceListInterface, SCEnum.STYLE_GETDATA.SERVERONLY);

        mDeviceDetailListView = (PullToRefreshListView) findViewById(R.id.usercenter_mydevice_listview);
        // The adapter starts empty and is filled once the callback appends the detail models.
        mAdapter = new DeviceSecondTypeListViewAdapter(mScDeviceDetailModelList, this); // 刷新界面
        mDeviceDetailListView.setAdapter(mAdapter);
        mDeviceDetailListView.setOnItemClickListener(deviceItemClick());

    }

    @Override
    protected void setChangeTitleText() throws Exception {
        displayTitleLayout(Constants.SHOW_TITLE_BACKTEXTVIEW);
        mTopTitleTextView.setText(R.string.device_list);

    }

    /**
     * Receives the asynchronous device-type response; onCancle and onFinish do nothing here.
     */
    private SCResultInterface deviceListInterface = new SCResultInterface() {

        @Override
        public <T> void onSuccess(T info, SCSuccess scInformation, SCError scError) {
            // A null payload skips the dismiss call, so the progress dialog stays up.
            if (info != null) {
                dismissProgressDialog();
                // This is an unchecked cast, so a payload of another type fails only when the loop
                // reads its elements.
                mScDeviceModelList = (List<SCDeviceModel>) info;

                if (mScDeviceModelList.size() > 0) {
                    for (SCDeviceModel deviceModel : mScDeviceModelList) {
                        // For example, two types holding 2 and 3 detail models give 5 rows, kept
                        // in response order.
                        mScDeviceDetailModelList.addAll(deviceModel.getDeviceModelList());
                    }

                    // An empty response skips the refresh and leaves the rows unchanged.
                    mAdapter.refreshListView(mScDeviceDetailModelList); // 刷新界面
                }
            }
        }

        @Override
        public void onFailure(SCSuccess scInformation, SCError scError, Throwable error) {
            dismissProgressDialog();
        }

        @Override
        public void onCancle(SCSuccess scInformation, SCError scError) {

        }

        @Override
        public void onFinish(SCSuccess scInformation, SCError scError) {

        }
    };

    /**
     * Builds a new listener on each call; it is attached once in setContentView.
     */
    private AdapterView.OnItemClickListener deviceItemClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The pull-to-refresh header takes position 0, so the row index is position - 1.
                // With 3 models, positions 1..3 map to indexes 0..2 and any other position is
                // ignored.
                // 列表第0项为下拉刷新的头部
                if (position >= 1 && position <= mScDeviceDetailModelList.size()) {

                    SCDeviceDetailModel deviceDetailModel = mScDeviceDetailModelList.get(position - 1);
                    Bundle b = new Bundle();
                    b.putSerializable(Constants.BUNDLE_DEVICE_DETAILINFO_NAME, deviceDetailModel);
                    // The receiving screen reads the user from this bundle and falls back to its
                    // stored user when this value is null.
                    b.putSerializable(Constants.BUNDLE_USERINFO, mScUserModel);

                    // 判断设备的binding方式
                    if (deviceDetailModel.getDeviceScanType() != null && deviceDetailModel.getDeviceScanType().equals("0")) { // 二维码
                        openActivityForResult(DeviceQRBindActivity.class, b, Constants.ACTIVITY_REQUEST_CODE_BOUND_DEVICE);

                    } else if (deviceDetailModel.getDeviceScanType() != null && deviceDetailModel.getDeviceScanType().equals("1")) { // 蓝牙
                        openActivityForResult(DeviceBLEBindActivity.class, b, Constants.ACTIVITY_REQUEST_CODE_BOUND_DEVICE);

                    } else {
                        Toast.makeText(DeviceListActivity.this, R.string.device_scan_type_unknow, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /**
     * Both the QR and the Bluetooth bound-device codes close this list; any other result, such as
     * backing out, keeps it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.ACTIVITY_REQUEST_CODE_BOUND_DEVICE && resultCode == Constants.ACTIVITY_RESULT_CODE_BOUND_QR_DEVICE) {
            finish();
        } else if (requestCode == Constants.ACTIVITY_REQUEST_CODE_BOUND_DEVICE && resultCode == Constants.ACTIVITY_RESULT_CODE_BOUND_BLE_DEVICE) {
            finish();
        }
    }

}
