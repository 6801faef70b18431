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

import java.util.List;

/**
 * Adapter for purchased services of one service type. mServiceType is kept alongside the list.
 */
public class DifferentServiceListViewAdapter extends BaseAdapter {

    private static final String TAG = DifferentServiceListViewAdapter.class.getSimpleName();

    private List<SCPurchseServiceModel> mSymptomList;

    private Context mContext;

    private String mServiceType;

    private OnProcessClickListener mOnClickListener;

    public void setOnProcessClickListener(OnProcessClickListener imageClickListener) {
        this.mOnClickListener = imageClickListener;
    }

    /* inflater used to inflate the item layout */
    private LayoutInflater mInflater;

    /**
     * serviceType is paired with the list, and refreshListView replaces both together.
     */
    public DifferentServiceListViewAdapter(List<SCPurchseServiceModel> list, String serviceType, Context context) {
        mContext = context;
        mSymptomList = list;
        mServiceType = serviceType;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder {
        public TextView serviceNameTextView;
        public TextView statusTextView;
        public TextView organizationNameTextView;
        public TextView purchaseTimeTextView;
        public TextView endTimeTextView;
        public Button appointmentProcessButton;
        public TextView balanceTextView;
        public ImageView serviceImageView;
        public View deadlineView;
        public View balanceView;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of a failure.
        int resultCount = 0;
        if (mSymptomList != null) {
            resultCount = mSymptomList.size();
        }

        return resultCount;
    }

    @Override
    public Object getItem(int position) {
        // This expects a non-null list. Positions stay below getCount.
        return mSymptomList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * Both values are set before notifying, so the redraw sees the new list with its matching
     * type.
     */
    public void refreshListView(List<SCPurchseServiceModel> list, String serviceType) {
        mSymptomList = list;
        mServiceType = serviceType;
        notifyDataSetChanged();
    }

    /**
     * Callback that receives the clicked view. It is registered through setOnProcessClickListener.
     */
    public interface OnProcessClickListener {
        void onClick(View view);
    }
}
