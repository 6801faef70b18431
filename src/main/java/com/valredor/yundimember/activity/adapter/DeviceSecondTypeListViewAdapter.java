/*
 * Lists device detail models as rows of picture, name, model and type name, reusing rows through a
 * holder kept in each view's tag. Names are trimmed, and a non-empty type name gets a trailing
 * hyphen. The model text is always blank. The picture comes from the device's picture string
 * through the SDK image loader, or from a default drawable when that string is empty.
 * refreshListView swaps the list and redraws.
 */
package com.valredor.yundimember.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredor.sdk.model.SCDeviceDetailModel;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;

import java.util.List;

public class DeviceSecondTypeListViewAdapter extends BaseAdapter {

    private Context mContext;

    private List<SCDeviceDetailModel> mList;

    /* inflater used to inflate the item layout */
    private LayoutInflater mInflater;

    /**
     * Holds the model of the most recently bound row; every getView call overwrites it, so it says
     * nothing about other rows.
     */
    private SCDeviceDetailModel mDeviceDetailModel = null;

    public DeviceSecondTypeListViewAdapter(List<SCDeviceDetailModel> list, Context context) {
        mContext = context;
        mList = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder {
        public ImageView mDevicePic;
        public TextView mDeviceName;
        public TextView mDeviceModel;
        public TextView mDeviceTypeName;
    }

    @Override
    public int getCount() {
        int resultCount = 0;
        if (mList != null) {
            resultCount = mList.size();
        }

        return resultCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the model, so the list must be non-null and the position in range.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null list skips inflation and binding, and convertView is returned as given.
        if (mList != null) {
            ViewHolder viewHolder;
            // set up the view
            if (convertView == null) {
                // The row is inflated without a parent, so the XML root's layout attributes aren't
                // applied.
                convertView = mInflater.inflate(R.layout.activity_usercenter_mydevice_device_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.mDevicePic = (ImageView) convertView.findViewById(R.id.divice_pic_iv);
                viewHolder.mDeviceName = (TextView) convertView.findViewById(R.id.divice_name_tv);
                viewHolder.mDeviceModel = (TextView) convertView.findViewById(R.id.divice_model_tv);
                viewHolder.mDeviceTypeName = (TextView) convertView.findViewById(R.id.divice_type_name_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (viewHolder != null) {

                mDeviceDetailModel = mList.get(position);

                String deviceTypeNameStr = "";
                String deviceNameStr = "";
                String deviceModelStr = "";
                String devicePicStr = "";

                // A null model leaves all three texts empty and skips the picture step, so the
                // reused row's texts clear but its image stays.
                if (mDeviceDetailModel != null) {
                    if (Utils.isEmpty(mDeviceDetailModel.getDeviceTypeName())) {
                        deviceTypeNameStr = "";
                    } else {
                        // The trimmed type name plus a hyphen, so " Meter " becomes "Meter-"; an
                        // empty name stays empty, with no hyphen.
                        deviceTypeNameStr = mDeviceDetailModel.getDeviceTypeName().trim() + "-";
                    }

                    if (Utils.isEmpty(mDeviceDetailModel.getDeviceName())) {
                        deviceNameStr = "";
                    } else {
                        deviceNameStr = mDeviceDetailModel.getDeviceName().trim();
                    }

                    // The model text is cleared on every bind, whatever the device holds.
                    deviceModelStr = "";

                    if (Utils.isEmpty(mDeviceDetailModel.getDevicePic())) {
                        devicePicStr = "";
                    } else {
                        devicePicStr = mDeviceDetailModel.getDevicePic();
                    }

                    // A non-empty picture string is handed to the SDK loader as is, with no
                    // base-address prefix; otherwise the default drawable is shown.
                    if (devicePicStr != null && !TextUtils.isEmpty(devicePicStr)) {
                        SCSDKOpenAPI.getInstance(mContext).imageLoader(devicePicStr, viewHolder.mDevicePic, null);
                    } else {
                        viewHolder.mDevicePic.setImageResource(R.drawable.default_avatar);
                    }
                }

                // These three setText calls run even when the model is null, so stale texts from a
                // reused row are always replaced.
                viewHolder.mDeviceName.setText(deviceNameStr);
                viewHolder.mDeviceModel.setText(deviceModelStr);
                viewHolder.mDeviceTypeName.setText(deviceTypeNameStr);
            }

        }
        return convertView;
    }

    /**
     * Replaces the list, with null shown as empty, and triggers a rebind of visible rows.
     */
    public void refreshListView(List<SCDeviceDetailModel> list) {
        mList = list;
        notifyDataSetChanged();
    }
}
