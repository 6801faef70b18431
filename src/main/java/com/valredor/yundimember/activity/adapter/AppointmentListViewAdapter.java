/*
 * Feeds a list of appointment models into an Android list view, one row per appointment, and
 * recycles row views through a holder kept in each view's tag. Each row shows the service name,
 * status, person, creation and appointment times, address and phone, taken straight from the
 * model. Taps on a row's process button and on its phone area go to two optional listeners set
 * from outside. Each listener gets only the tapped view, whose tag holds the row position.
 * refreshListView swaps in a new list and asks the list view to redraw.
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

public class AppointmentListViewAdapter extends BaseAdapter {

    private static final String TAG = AppointmentListViewAdapter.class.getSimpleName();

    /**
     * Backing data, held by reference rather than copied. It may be null, in which case getCount
     * reports zero rows; getItem and getView don't check for null, so they rely on being asked
     * only for positions below getCount.
     */
    private List<SCAppointmentModel> mAppointmentList;

    private Context mContext;

    /**
     * May be null or replaced at any time, because the row click forwarders read this field when a
     * tap happens rather than capturing it when the row is built.
     */
    private OnProcessClickListener mOnClickListener;

    /**
     * Handles taps on the phone area, looked up at tap time just like the process listener.
     */
    private OnServicePhoneClickListener mServicePhoneOnClickListener;

    public void setOnServicePhoneClickListener(OnServicePhoneClickListener servicePhoneClickListener) {
        this.mServicePhoneOnClickListener = servicePhoneClickListener;
    }

    public void setOnProcessClickListener(OnProcessClickListener processClickListener) {
        this.mOnClickListener = processClickListener;
    }

    /* inflater used to inflate the item layout */
    private LayoutInflater mInflater;

    /**
     * Keeps the caller's list as is and resolves the layout inflater once from the context, so the
     * context must be non-null.
     */
    public AppointmentListViewAdapter(List<SCAppointmentModel> list, Context context) {
        mContext = context;
        mAppointmentList = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches a row's child views so that binding a recycled row skips findViewById; exactly one
     * holder lives in the tag of each row this adapter inflates.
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
        public LinearLayout mServicePhoneLayout;
        public TextView mServicePhoneTv;
        public View mSplitLine;
    }

    @Override
    public int getCount() {
        // A null list counts as empty: null gives 0 rows, and a list of 3 gives 3.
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
        // With no row to recycle, inflate a fresh one, look up each child once, attach the click
        // forwarders and store the holder in the tag. Because inflate gets a null parent, the
        // layout attributes on the XML root aren't applied.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_appointment_list, null);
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
            holder.mSplitLine = convertView.findViewById(R.id.v_appointment_split_line);
            // This runs once per inflated row, not on every bind. Because the forwarder reads
            // mOnClickListener only when tapped, a listener set after rows exist still receives
            // clicks.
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
            // A recycled row's tag always holds the holder created when that row was first
            // inflated here, so the cast matches.
            holder = (ViewHolder) convertView.getTag();
        }
        // Every text view is set on each bind, which overwrites whatever the recycled row showed
        // for an earlier position.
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
        // The tags are reset on every bind, so a row recycled from position 2 to position 7
        // reports 7 to the listener, not 2.
        holder.mServicePhoneLayout.setTag(position);
        return convertView;
    }

    /**
     * Replaces the backing list (null shows as empty), and notifyDataSetChanged makes the list
     * view call getCount and getView again.
     */
    public void refreshListView(List<SCAppointmentModel> list) {
        mAppointmentList = list;
        notifyDataSetChanged();
    }

    /**
     * Receives the tapped process button; its tag is an Integer holding the row position.
     */
    public interface OnProcessClickListener {
        void onClick(View view);
    }

    /**
     * Receives the tapped phone layout; its tag holds the row position in the same way.
     */
    public interface OnServicePhoneClickListener {
        void onClick(View view);
    }
}
