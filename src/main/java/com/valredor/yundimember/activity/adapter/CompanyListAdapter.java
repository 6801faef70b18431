/*
 * Lists company models with name, an optional remark, a purchased-service badge and a logo,
 * reusing rows through a holder in each view's tag. A user model from Utils.getUserCareUserInfo is
 * read at construction and again on each refresh. Its service company code is compared with each
 * row's company code after both are cut by Utils.getLimitSubstring with a limit of 8. Logos are
 * fetched through the SDK image loader, and a listener sets the bitmap when loading completes;
 * rows without a logo get a bundled drawable.
 */
package com.valredor.yundimember.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valredor.sdk.constants.SCNetUrl;
import com.valredor.sdk.model.SCCompanyModel;
import com.valredor.sdk.model.SCUserModel;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;

import java.util.List;

public class CompanyListAdapter extends BaseAdapter {

    private List<SCCompanyModel> mSCCompanyList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The user model read at construction and re-read by refreshListView; its service company code
     * is compared with each row's code.
     */
    private SCUserModel mScUserModel;

    /**
     * 构造函数
     *
     * @param list    data source
     * @param context
     */
    public CompanyListAdapter(List<SCCompanyModel> list, Context context) {
        mContext = context;
        mSCCompanyList = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mScUserModel = Utils.getUserCareUserInfo(mContext);
    }


    public static class ViewHolder {
        public ImageView mCompanyIcon;
        public TextView mCompanyName;
        public TextView mCompanyDescription;
        public TextView mCurrentCompany;
        public TextView mPurchaseService;
        public TextView mComapanyRemark;
    }

    @Override
    public int getCount() {
        int resultCount = 0;
        if (mSCCompanyList != null) {
            resultCount = mSCCompanyList.size();
        }

        return resultCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the model at the position, so the list must be non-null and the position in
        // range.
        return mSCCompanyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null list skips all inflation and binding, and convertView is returned unchanged.
        if (mSCCompanyList != null) {
            ViewHolder viewHolder;
            // set up the view
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.activity_company_list_item_style, null);
                viewHolder = new ViewHolder();
                viewHolder.mCompanyIcon = (ImageView) convertView.findViewById(R.id.img_company_icon);
                viewHolder.mCompanyName = (TextView) convertView.findViewById(R.id.tv_company_name);
                viewHolder.mCompanyDescription = (TextView) convertView.findViewById(R.id.tv_company_description);
                viewHolder.mCurrentCompany = (TextView) convertView.findViewById(R.id.tv_current_company);
                viewHolder.mPurchaseService = (TextView) convertView.findViewById(R.id.tv_purchase_service);
                viewHolder.mComapanyRemark = (TextView) convertView.findViewById(R.id.tv_company_remark);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (viewHolder != null) {
                SCCompanyModel companyModel = mSCCompanyList.get(position);
                String companyName = "";
                String isBuy = "";
                // A null name becomes empty; otherwise surrounding spaces are trimmed, so " ABC "
                // shows as "ABC".
                if (companyModel.getComCName() == null) {
                    companyName = "";
                } else {
                    companyName = companyModel.getComCName().trim();
                }

                if (companyModel.getIsBuy() == null) {
                    isBuy = "";
                } else {
                    isBuy = companyModel.getIsBuy();
                }


                viewHolder.mCompanyName.setText(companyName);
                // The same trimmed name fills both the name view and the description view.
                viewHolder.mCompanyDescription.setText(companyName);

                // A non-empty area gets a fixed prefix label; otherwise the text is cleared so a
                // reused row doesn't keep an older remark.
                if (!Utils.isEmpty(companyModel.getGoodAtArea())) {
                    viewHolder.mComapanyRemark.setText("擅长领域：" + companyModel.getGoodAtArea());
                } else {
                    viewHolder.mComapanyRemark.setText("");
                }


                // Both codes pass through Utils.getLimitSubstring with limit 8 before a
                // case-insensitive comparison.
                String currentCompanyCode = Utils.getLimitSubstring(mScUserModel.getServiceComCode(), 8);
                String searchCompanyCode = Utils.getLimitSubstring(companyModel.getComCode(), 8);
                if (currentCompanyCode.equalsIgnoreCase(searchCompanyCode)) {
                    viewHolder.mCurrentCompany.setVisibility(View.GONE);
                } else {
                    viewHolder.mCurrentCompany.setVisibility(View.GONE);
                }
                // 添加是否已购买的服务在搜索结果中的显示
                if (isBuy.equals("0")) {
                    viewHolder.mPurchaseService.setVisibility(View.GONE);
                } else if (isBuy.equals("1")) {
                    viewHolder.mPurchaseService.setVisibility(View.VISIBLE);
                }

                // The logo path is appended to SCNetUrl.SCURL_BASEIP to form the load address;
                // with no logo, the bundled drawable is set at once.
                if (!Utils.isEmpty(companyModel.getLogo())) {
                    SCSDKOpenAPI.getInstance(mContext).imageLoader(SCNetUrl.SCURL_BASEIP + companyModel.getLogo(), viewHolder.mCompanyIcon, null, getImageLoadingListener());
                } else {
                    viewHolder.mCompanyIcon.setImageResource(R.drawable.img_company_icon);
                }
            }
        }
        return convertView;
    }

	/*
     * 从网络上获取头像图片的监听类
	 */

    private ImageLoadingListener getImageLoadingListener() {

        // Only completion acts: it casts the view the loader passes back to ImageView and sets the
        // bitmap. Start, failure and cancel leave the view as it was.
        return new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(loadedImage);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };

    }

    /**
     * Re-reads the user model along with the new list, so code comparisons use current user data
     * after a refresh.
     */
    public void refreshListView(List<SCCompanyModel> list) {
        mSCCompanyList = list;
        mScUserModel = Utils.getUserCareUserInfo(mContext);
        notifyDataSetChanged();
    }

    /**
     * Returns whatever list reference refreshListView or the constructor last set, which may be
     * null.
     */
    public List<SCCompanyModel> getSCCompanyList() {
        return mSCCompanyList;
    }
}
