/*
 * Shows purchased-service models as list rows with name, status, organization, purchase and end
 * times, and balance, recycling rows through a holder in each view's tag. Each row's process
 * button forwards taps to one optional external listener. The button's tag carries the row
 * position, so the listener can find the model through getItem. A service type string is kept
 * beside the list and replaced along with it in refreshListView.
 */
package com.valredor.yundimember.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valredor.sdk.model.SCPurchseServiceModel;
import com.valredor.yundimember.R;

import java.util.List;

public class DifferentServiceListViewAdapter extends BaseAdapter {

    private static final String TAG = DifferentServiceListViewAdapter.class.getSimpleName();

    /**
     * The caller's list, held by reference; null gives zero rows in getCount, but getItem and
     * getView index it without a check.
     */
    private List<SCPurchseServiceModel> mServiceList;

    private Context mContext;

    /**
     * The service type from the caller, changed only by the constructor and refreshListView.
     */
    private String mServiceType;

    /**
     * Looked up when a tap happens, so a listener set after rows are built still gets clicks, and
     * a null one makes taps do nothing.
     */
    private OnProcessClickListener mOnClickListener;

    public void setOnProcessClickListener(OnProcessClickListener processClickListener) {
        this.mOnClickListener = processClickListener;
    }

    /* inflater used to inflate the item layout */
    private LayoutInflater mInflater;

    /**
     * The inflater is taken from the stored context once, which must be non-null.
     */
    public DifferentServiceListViewAdapter(List<SCPurchseServiceModel> list, String serviceType, Context context) {
        mContext = context;
        mServiceList = list;
        mServiceType = serviceType;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches a row's child views so they're found once per inflated row and reused on every
     * recycle.
     */
    public static class ViewHolder {
        public TextView serviceNameTextView;
        public TextView statusTextView;
        public TextView organizationNameTextView;
        public TextView purchaseTimeTextView;
        public TextView endTimeTextView;
        public Button serviceProcessButton;
        public TextView balanceTextView;
        public ImageView serviceImageView;
        public View deadlineView;
        public View balanceView;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, and a list of 4 gives 4.
        int resultCount = 0;
        if (mServiceList != null) {
            resultCount = mServiceList.size();
        }

        return resultCount;
    }

    @Override
    public Object getItem(int position) {
        return mServiceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so root layout attributes in the XML are ignored.
            convertView = mInflater.inflate(R.layout.item_different_service_list, null);
            holder = new ViewHolder();
            holder.serviceNameTextView = (TextView) convertView.findViewById(R.id.tv_service_name);
            holder.statusTextView = (TextView) convertView.findViewById(R.id.tv_service_status);
            holder.organizationNameTextView = (TextView) convertView.findViewById(R.id.tv_service_organization);
            holder.purchaseTimeTextView = (TextView) convertView.findViewById(R.id.tv_service_purchase_time);
            holder.endTimeTextView = (TextView) convertView.findViewById(R.id.tv_service_end_time);
            holder.serviceProcessButton = (Button) convertView.findViewById(R.id.btn_service_process);
            holder.balanceTextView = (TextView) convertView.findViewById(R.id.tv_service_balance);
            holder.serviceImageView = (ImageView) convertView.findViewById(R.id.iv_service_image);
            holder.deadlineView = convertView.findViewById(R.id.llyt_service_deadline);
            holder.balanceView = convertView.findViewById(R.id.llyt_service_balance);
            // The forwarder is attached once per inflated row rather than per bind; it passes the
            // tapped button on unchanged.
            holder.serviceProcessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            // A recycled row's tag holds the holder made when it was first inflated here.
            holder = (ViewHolder) convertView.getTag();
        }
        // Each bind rewrites all six texts from the model, replacing what the reused row showed
        // before.
        SCPurchseServiceModel model = mServiceList.get(position);
        holder.serviceNameTextView.setText(model.getServiceName());
        holder.statusTextView.setText(model.getStatus());
        holder.organizationNameTextView.setText(model.getOrganizationName());
        holder.purchaseTimeTextView.setText(model.getPurchaseTime());
        holder.endTimeTextView.setText(model.getEndTime());
        holder.balanceTextView.setText(model.getBalance());
        // The tag is reset on every bind, so a row first built for position 0 and reused for
        // position 4 reports 4.
        holder.serviceProcessButton.setTag(position);
        return convertView;
    }

    /**
     * Replaces the list and the service type together, then asks the list view to rebind.
     */
    public void refreshListView(List<SCPurchseServiceModel> list, String serviceType) {
        mServiceList = list;
        mServiceType = serviceType;
        notifyDataSetChanged();
    }

    /**
     * Gets the tapped process button; its tag is the Integer row position.
     */
    public interface OnProcessClickListener {
        void onClick(View view);
    }
}
