package com.valredor.yundimember.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valredor.sdk.model.SCAppointmentModel;

import java.util.List;

/**
 * Adapter for appointments of one service type. mServiceType is stored with the list and replaced
 * together with it.
 */
public class AppointmentServiceListAdapter extends BaseAdapter {

    private static final String TAG = AppointmentServiceListAdapter.class.getSimpleName();

    private List<SCAppointmentModel> mSymptomList;

    private Context mContext;

    private String mServiceType;

    private OnProcessClickListener mOnClickListener;

    private OnServicePhoneClickListener mServicePhoneOnClickListener;

    public void setOnProcessClickListener(OnProcessClickListener imageClickListener) {
        mOnClickListener = imageClickListener;
    }

    public void setOnServicePhoneClickListener(OnServicePhoneClickListener servicePhoneClickListener) {
        this.mServicePhoneOnClickListener = servicePhoneClickListener;
    }

    /* inflater used to inflate the item layout */
    private LayoutInflater mInflater;

    /**
     * serviceType travels with the list, and refreshListView replaces both so they stay paired.
     */
    public AppointmentServiceListAdapter(List<SCAppointmentModel> list, String serviceType, Context context) {
        mContext = context;
        mSymptomList = list;
        mServiceType = serviceType;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder {
        public TextView serviceNameTextView;
        public TextView statusTextView;
        public TextView servicePersonNameTextView;
        public TextView createTimeTextView;
        public TextView appointmentTimeTextView;
        public TextView serviceAddressTextView;
        public Button appointmentProcessButton;
        public ImageView timelineImageView;
        public View dividerView;
        public LinearLayout mServicePhoneLayout;
        public TextView mServicePhoneTv;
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
        // This expects a non-null list. Positions come from the list view and stay below getCount.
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
     * Both the list and the type are updated before notifying, so the redraw sees the new pair,
     * not a mix of old and new.
     */
    public void refreshListView(List<SCAppointmentModel> list, String serviceType) {
        mSymptomList = list;
        mServiceType = serviceType;
        notifyDataSetChanged();
    }

    public interface OnProcessClickListener {
        void onClick(View view);
    }

    /**
     * Callback that receives the clicked view. It is registered through
     * setOnServicePhoneClickListener.
     */
    public interface OnServicePhoneClickListener {
        void onClick(View view);
    }
}
