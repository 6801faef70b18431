/*
 * Checks the row views of several list adapters. Each test builds an adapter over a one-element
 * model list filled by reflection from name/value pairs, inflates position 0 with no convertView,
 * and reads TextViews by id. Click listeners add the clicked view to mClicked, so the assertions
 * cover both which views fire and in what order.
 */
package com.valredor.yundimember.activity.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valredor.sdk.model.SCAppointmentModel;
import com.valredor.sdk.model.SCBMIModel;
import com.valredor.sdk.model.SCCompanyModel;
import com.valredor.sdk.model.SCDeviceDetailModel;
import com.valredor.sdk.model.SCPurchseServiceModel;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.yundimember.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {

	private Activity mActivity;
	/**
	 * Shared by every listener in a test; its order is asserted, so each click must add exactly
	 * one entry.
	 */
	private List<View> mClicked = new ArrayList<View>();

	@Before
	public void setUp() {
		mActivity = Robolectric.setupActivity(Activity.class);
	}

	// Models carry no setters: fill the named fields.
	private static <T> List<T> models(Class<T> c, String... kv) throws Exception {
		// newInstance needs a no-argument constructor. kv alternates field name and value, so an
		// odd length throws ArrayIndexOutOfBoundsException at kv[i + 1]; every named field must
		// accept a String, and getDeclaredField finds only fields declared on c itself, not
		// inherited ones.
		T m = c.newInstance();
		for (int i = 0; i < kv.length; i += 2) {
			Field f = c.getDeclaredField(kv[i]);
			f.setAccessible(true);
			f.set(m, kv[i + 1]);
		}
		// Arrays.asList gives a fixed-size list of the single model.
		return Arrays.asList(m);
	}

	private View row(BaseAdapter adapter) {
		// A null convertView forces a fresh inflation; the ListView only serves as the parent
		// passed to getView.
		return adapter.getView(0, null, new ListView(mActivity));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Shared by both appointment adapters so that they are checked against identical data; status
	 * and createTime are set but never asserted.
	 */
	private static final String[] APPOINTMENT = {"serviceName", "上门体检", "status", "已预约", "servicePersonName", "王医生",
			"createTime", "2024-05-01", "appointmentTime", "2024-05-06 09:00", "serviceAddress", "幸福路1号", "servicePhone", "13900000000"};

	private void checkAppointmentRow(View row) {
		assertEquals("上门体检", text(row, R.id.tv_appointment_service_name));
		assertEquals("王医生", text(row, R.id.tv_appointment_service_person));
		assertEquals("2024-05-06 09:00", text(row, R.id.tv_appointment_time));
		assertEquals("幸福路1号", text(row, R.id.tv_appointment_address));
		assertEquals("13900000000", text(row, R.id.tv_appointment_service_phone));
		// Process button first, then the phone layout: mClicked must hold exactly these two views
		// in this order, proving each reaches its own listener.
		row.findViewById(R.id.btn_appointment_process).performClick();
		row.findViewById(R.id.llyt_appointment_service_phone).performClick();
		assertEquals(Arrays.asList(row.findViewById(R.id.btn_appointment_process), row.findViewById(R.id.llyt_appointment_service_phone)), mClicked);
	}

	@Test
	public void appointmentRow() throws Exception {
		AppointmentListViewAdapter a = new AppointmentListViewAdapter(models(SCAppointmentModel.class, APPOINTMENT), mActivity);
		a.setOnProcessClickListener(new AppointmentListViewAdapter.OnProcessClickListener() {
			public void onClick(View view) {
				mClicked.add(view);
			}
		});
		a.setOnServicePhoneClickListener(new AppointmentListViewAdapter.OnServicePhoneClickListener() {
			public void onClick(View view) {
				mClicked.add(view);
			}
		});
		checkAppointmentRow(row(a));
	}

	@Test
	public void appointmentServiceRow() throws Exception {
		AppointmentServiceListAdapter a = new AppointmentServiceListAdapter(models(SCAppointmentModel.class, APPOINTMENT), "1", mActivity);
		a.setOnProcessClickListener(new AppointmentServiceListAdapter.OnProcessClickListener() {
			public void onClick(View view) {
				mClicked.add(view);
			}
		});
		a.setOnServicePhoneClickListener(new AppointmentServiceListAdapter.OnServicePhoneClickListener() {
			public void onClick(View view) {
				mClicked.add(view);
			}
		});
		checkAppointmentRow(row(a));
	}

	@Test
	public void differentServiceRow() throws Exception {
		DifferentServiceListViewAdapter a = new DifferentServiceListViewAdapter(models(SCPurchseServiceModel.class, "serviceName", "健康咨询",
				"organizationName", "云di健康中心", "endTime", "2025-01-01", "balance", "3"), "1", mActivity);
		a.setOnProcessClickListener(new DifferentServiceListViewAdapter.OnProcessClickListener() {
			public void onClick(View view) {
				mClicked.add(view);
			}
		});
		View row = row(a);
		// Each of the four model fields lands in its own TextView unchanged, including balance
		// shown as plain text.
		assertEquals("健康咨询", text(row, R.id.tv_service_name));
		assertEquals("云di健康中心", text(row, R.id.tv_service_organization));
		assertEquals("2025-01-01", text(row, R.id.tv_service_end_time));
		assertEquals("3", text(row, R.id.tv_service_balance));
		row.findViewById(R.id.btn_service_process).performClick();
		assertEquals(Arrays.asList(row.findViewById(R.id.btn_service_process)), mClicked);
	}

	@Test
	public void bmiRow() throws Exception {
		// measureTime is split into a date view and an hour:minute view with the seconds dropped,
		// and weight gets a kg suffix.
		View row = row(new BmiHistoryListAdapter(mActivity, models(SCBMIModel.class, "measureTime", "2024-05-06 07:08:09", "weight", "65.5", "bmi", "22.7")));
		assertEquals("2024-05-06", text(row, R.id.bmi_textview_date));
		assertEquals("07:08", text(row, R.id.bmi_textview_time));
		assertEquals("65.5kg", text(row, R.id.bmi_textview_weight));
		assertEquals("22.7", text(row, R.id.bmi_textview_value));
	}

	@Test
	public void companyRow() throws Exception {
		// Logs in before the company adapter is built, passing null as the callback.
		SCSDKOpenAPI.getInstance(mActivity).userLogin("13800000001", "123456", "123456", null);
		// The name is trimmed of its surrounding spaces, goodAtArea gets a label prefix, and isBuy
		// 1 makes the purchase view visible.
		View row = row(new CompanyListAdapter(models(SCCompanyModel.class, "comCName", " 云di健康中心 ", "goodAtArea", "糖尿病", "isBuy", "1"), mActivity));
		assertEquals("云di健康中心", text(row, R.id.tv_company_name));
		assertEquals("擅长领域：糖尿病", text(row, R.id.tv_company_remark));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_purchase_service).getVisibility());
	}

	@Test
	public void deviceRow() throws Exception {
		// The type name is followed by a hyphen, and the model name goes in its own view.
		View row = row(new DeviceSecondTypeListViewAdapter(models(SCDeviceDetailModel.class, "deviceTypeName", "血糖仪", "deviceName", "G-426"), mActivity));
		assertEquals("血糖仪-", text(row, R.id.divice_type_name_tv));
		assertEquals("G-426", text(row, R.id.divice_name_tv));
	}
}
