package com.valredor.yundimember.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.valredor.sdk.model.SCCompanyModel;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrganizationActivityTest {

	private OrganizationActivity open(int companyIndex, int mode) {
		final List<SCCompanyModel> companies = new ArrayList<SCCompanyModel>();
		SCSDKOpenAPI api = SCSDKOpenAPI.getInstance(RuntimeEnvironment.getApplication());
		api.userLogin("13800000001", "123456", "123456", null);
		api.getCompanyList(new com.valredor.sdk.openapi.SCResultInterface() {
			@SuppressWarnings("unchecked")
			public <T> void onSuccess(T t, com.valredor.sdk.constants.SCSuccess s, com.valredor.sdk.constants.SCError e) {
				companies.addAll((List<SCCompanyModel>) t);
			}

			public void onFailure(com.valredor.sdk.constants.SCSuccess s, com.valredor.sdk.constants.SCError e, Throwable t) {
			}

			public void onFinish(com.valredor.sdk.constants.SCSuccess s, com.valredor.sdk.constants.SCError e) {
			}

			public void onCancle(com.valredor.sdk.constants.SCSuccess s, com.valredor.sdk.constants.SCError e) {
			}
		}, null);
		shadowOf(Looper.getMainLooper()).idle();
		SCCompanyModel company = companies.get(companyIndex);
		Intent intent = new Intent().putExtra("company_info", company).putExtra("website_url", company.getWebsiteUrl())
				.putExtra("mode", mode);
		return Robolectric.buildActivity(OrganizationActivity.class, intent).setup().get();
	}

	@Test
	public void switchingToAnotherOrganisationSavesItAndTellsTheApp() {
		OrganizationActivity activity = open(1, 2);
		Button menu = (Button) activity.findViewById(R.id.btn_activity_title_layout_menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(activity.getString(R.string.glucose_switch), menu.getText().toString());
		menu.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00010003", Utils.getUserInfo(activity).getServiceComCode());
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals("com.valredor.broadcast.updateorganization", broadcasts.get(broadcasts.size() - 1).getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void currentOrganisationOffersMoreWhichOpensTheListAndClosesAfterASwitch() {
		OrganizationActivity activity = open(0, 1);
		activity.findViewById(R.id.btn_activity_title_layout_menu).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(CompanyListActivity.class.getName(), list.getComponent().getClassName());
		shadowOf(activity).receiveResult(list, 1000, null);
		assertTrue(activity.isFinishing());
	}
}
