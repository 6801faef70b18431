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
 * Adapter over appointment models. It holds the caller's list reference directly and does not copy
 * it, so refreshListView swaps the data by reassigning the field.
 */
public class AppointmentListViewAdapter extends BaseAdapter {

    private static final String TAG = AppointmentListViewAdapter.class.getSimpleName();

    private List<SCAppointmentModel> mSymptomList;

    private Context mContext;

    private OnProcessClickListener mOnClickListener;

    private OnServicePhoneClickListener mServicePhoneOnClickListener;

    public void setOnServicePhoneClickListener(OnServicePhoneClickListener servicePhoneClickListener) {
        this.mServicePhoneOnClickListener = servicePhoneClickListener;
    }

    public void setOnProcessClickListener(OnProcessClickListener imageClickListener) {
        this.mOnClickListener = imageClickListener;
    }

    /* inflater used to inflate the item layout */
    private LayoutInflater mInflater;

    /**
     * The list may be null. getCount reads a null list as zero rows.
     */
    public AppointmentListViewAdapter(List<SCAppointmentModel> list, Context context) {
        mContext = context;
        mSymptomList = list;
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
        public LinearLayout mServicePhoneLayout;
        public TextView mServicePhoneTv;
        public View mSplitLine;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view shows nothing instead of indexing into
        // null.
        int resultCount = 0;
        if (mSymptomList != null) {
            resultCount = mSymptomList.size();
        }

        return resultCount;
    }

    @Override
    public Object getItem(int position) {
        // This expects a non-null list. The list view only asks for positions below getCount.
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
     * This replaces the data reference and then notifies attached views to redraw. Passing null
     * empties the list.
     */
    public void refreshListView(List<SCAppointmentModel> list) {
        mSymptomList = list;
        notifyDataSetChanged();
    }

    /**
     * Callback that receives the clicked view. It is registered through setOnProcessClickListener.
     */
    public interface OnProcessClickListener {
        void onClick(View view);
    }

    public interface OnServicePhoneClickListener {
        void onClick(View view);
    }
}
