/*
 * Shows a history of BMI measurements as list rows and recycles them through a holder in each
 * view's tag. For each model, the measurement time is passed through Utils.StringPattern twice,
 * with the same source format constant and two different target constants, to give the date and
 * time texts. Weight is shown with a kilogram suffix from resources, and the BMI value is shown as
 * is. refreshListView swaps the list and redraws.
 */
package com.valredor.yundimember.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valredor.sdk.model.SCBMIModel;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.common.Constants;

import java.util.List;

public class BmiHistoryListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<SCBMIModel> mList;

    /**
     * 体重数据显示viewholder模型类，用模型模式保证相同组件没有多次创建带来的内存浪费
     */
    public class BmiViewHolder {
        /**
         * These fields are private but stay reachable from the adapter because this holder is
         * nested inside it.
         */
        private TextView dateTv, weightTv, timeTv, bmiTv;
    }

    public BmiHistoryListAdapter(Context context, List<SCBMIModel> list) {
        this.mList = list;
        this.mContext = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mList != null) {
            count = mList.size();
        }
        return count;
    }

    /**
     * Returns the position itself, not the model, so a caller that wants the data must index the
     * list directly.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When the list is null, nothing is inflated or bound and convertView is returned as
        // passed in.
        if (mList != null) {
            BmiViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.bmi_list_item, null);

                holder = new BmiViewHolder();
                holder.dateTv = (TextView) convertView
                        .findViewById(R.id.bmi_textview_date);
                holder.timeTv = (TextView) convertView
                        .findViewById(R.id.bmi_textview_time);
                holder.weightTv = (TextView) convertView
                        .findViewById(R.id.bmi_textview_weight);
                holder.bmiTv = (TextView) convertView
                        .findViewById(R.id.bmi_textview_value);

                convertView.setTag(holder);
            } else {
                holder = (BmiViewHolder) convertView.getTag();
            }

            if (holder != null) {
                SCBMIModel bmiModel = mList.get(position);
                String dateStr = "";
                String timeStr = "";
                String weightStr = "";
                String bmiStr = "";

                // A null model skips every setText, so a recycled row keeps the texts from the
                // position it last showed.
                if (null != bmiModel) {

                    dateStr = Utils.StringPattern(
                            bmiModel.getMeasureTime(),
                            Constants.DATEFORMAT_YMDHMS, Constants.DATEFORMAT_YMD);
                    timeStr = Utils.StringPattern(
                            bmiModel.getMeasureTime(),
                            Constants.DATEFORMAT_YMDHMS, Constants.DATEFORMAT_HM);

                    // A null weight or BMI becomes empty text. Weight still gets the kilogram
                    // suffix, so a null weight shows only the suffix string.
                    weightStr = bmiModel.getWeight() == null ? "" : bmiModel.getWeight();
                    bmiStr = bmiModel.getBmi() == null ? "" : bmiModel.getBmi();

                    holder.dateTv.setText(dateStr);
                    holder.timeTv.setText(timeStr);
                    holder.weightTv.setText(weightStr + convertView.getResources().getString(R.string.kg));
                    holder.bmiTv.setText(bmiStr);

                }
            }

        }

        return convertView;
    }

    /**
     * 刷新数据显示到listview
     *
     * @param list List<SCBMIModel> bmiDataList
     */
    public void refreshListView(List<SCBMIModel> list) {
        // Replaces the list and asks the list view to rebind; null shows as no rows.
        mList = list;
        notifyDataSetChanged();
    }
}
