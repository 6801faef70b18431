/*
 * Binds appointment models to rows of a service list and reuses each row's child views through a
 * holder stored in the row's tag. A service type string is kept beside the list; both are set in
 * the constructor and replaced together by refreshListView. Taps on a row's process button and
 * phone area are relayed to two optional external listeners. Those listeners receive the tapped
 * view and can read the row position from its tag, which is refreshed on every bind.
 */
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
import com.valredor.yundimember.R;

import java.util.List;

public class AppointmentServiceListAdapter extends BaseAdapter {

    private static final String TAG = AppointmentServiceListAdapter.class.getSimpleName();

    /**
     * The caller's list, held by reference; it may be null, and getCount then reports zero.
     * getItem and getView index it without a null check.
     */
    private List<SCAppointmentModel> mAppointmentList;

    private Context mContext;

    /**
     * The service type given by the caller; it changes only through the constructor and
     * refreshListView.
     */
    private String mServiceType;

    /**
     * Read when a tap happens, not when the row is built, so setting or clearing it later takes
     * effect on rows that already exist.
     */
    private OnProcessClickListener mOnClickListener;

    /**
     * Handles taps on the phone area, with the same late lookup as the process listener.
     */
    private OnServicePhoneClickListener mServicePhoneOnClickListener;

    public void setOnProcessClickListener(OnProcessClickListener processClickListener) {
        mOnClickListener = processClickListener;
    }

    public void setOnServicePhoneClickListener(OnServicePhoneClickListener servicePhoneClickListener) {
        this.mServicePhoneOnClickListener = servicePhoneClickListener;
    }

    /* inflater used to inflate the item layout */
    private LayoutInflater mInflater;

    /**
     * The inflater is resolved once from the context here, so the context must be non-null.
     */
    public AppointmentServiceListAdapter(List<SCAppointmentModel> list, String serviceType, Context context) {
        mContext = context;
        mAppointmentList = list;
        mServiceType = serviceType;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Holds the row's child views, found once per inflated row and reused every time the row is
     * recycled.
     */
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
        // A null list yields 0 rows, and a list of 5 yields 5.
        int resultCount = 0;
        if (mAppointmentList != null) {
            resultCount = mAppointmentList.size();
        }

        return resultCount;
    }

    @Override
    public Object getItem(int position) {
        return mAppointmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // No recycled row is available: inflate one without a parent, so the XML root's layout
        // attributes are ignored, then fill the holder and attach the forwarders.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_appointment_service_list, null);
            holder = new ViewHolder();
            holder.serviceNameTextView = (TextView) convertView.findViewById(R.id.tv_appointment_service_name);
            holder.statusTextView = (TextView) convertView.findViewById(R.id.tv_appointment_status);
            holder.servicePersonNameTextView = (TextView) convertView.findViewById(R.id.tv_appointment_service_person);
            holder.createTimeTextView = (TextView) convertView.findViewById(R.id.tv_appointment_create_time);
            holder.appointmentTimeTextView = (TextView) convertView.findViewById(R.id.tv_appointment_time);
            holder.serviceAddressTextView = (TextView) convertView.findViewById(R.id.tv_appointment_address);
            holder.appointmentProcessButton = (Button) convertView.findViewById(R.id.btn_appointment_process);
            holder.timelineImageView = (ImageView) convertView.findViewById(R.id.iv_appointment_timeline);
            holder.mServicePhoneLayout = (LinearLayout) convertView.findViewById(R.id.llyt_appointment_service_phone);
            holder.mServicePhoneTv = (TextView) convertView.findViewById(R.id.tv_appointment_service_phone);
            holder.dividerView = convertView.findViewById(R.id.v_appointment_divider);
            // The forwarder is installed once per inflated row; it checks for a null listener on
            // each tap, so a tap with no listener set does nothing.
            holder.appointmentProcessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                }
            });
            holder.mServicePhoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mServicePhoneOnClickListener != null) {
                        mServicePhoneOnClickListener.onClick(v);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            // The recycled row carries its holder in its tag from the first inflation, so no view
            // lookups repeat.
            holder = (ViewHolder) convertView.getTag();
        }
        // All displayed texts are rewritten on each bind, so nothing from an earlier position
        // survives in a reused row.
        SCAppointmentModel model = mAppointmentList.get(position);
        holder.serviceNameTextView.setText(model.getServiceName());
        holder.statusTextView.setText(model.getStatus());
        holder.servicePersonNameTextView.setText(model.getServicePersonName());
        holder.createTimeTextView.setText(model.getCreateTime());
        holder.appointmentTimeTextView.setText(model.getAppointmentTime());
        holder.serviceAddressTextView.setText(model.getServiceAddress());
        holder.mServicePhoneTv.setText(model.getServicePhone());
        // The row's position rides on the clickable views, so a listener can find the appointment.
        holder.appointmentProcessButton.setTag(position);
        // Both tags follow the current position, so a row reused for position 9 reports 9 to
        // either listener.
        holder.mServicePhoneLayout.setTag(position);
        return convertView;
    }

    /**
     * Swaps the list and the service type together, then triggers a full rebind through
     * notifyDataSetChanged.
     */
    public void refreshListView(List<SCAppointmentModel> list, String serviceType) {
        mAppointmentList = list;
        mServiceType = serviceType;
        notifyDataSetChanged();
    }

    /**
     * Gets the tapped process button, whose tag is the Integer row position.
     */
    public interface OnProcessClickListener {
        void onClick(View view);
    }

    /**
     * Gets the tapped phone layout, tagged with the row position.
     */
    public interface OnServicePhoneClickListener {
        void onClick(View view);
    }
}
