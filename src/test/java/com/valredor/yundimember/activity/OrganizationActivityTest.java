/*
 * Opens OrganizationActivity for one company from the SDK's company list and checks its title-bar
 * menu button in each mode. open signs in and fetches the list through a callback that fills a
 * local list. It then idles so the callback has run, and starts the activity with the company, its
 * website URL and the mode as extras. In normal mode the button switches to the shown company and
 * finishes; in show-more mode it opens the company list and finishes once that list returns.
 */
package com.valredor.yundimember.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.valredor.sdk.constants.SCError;
import com.valredor.sdk.constants.SCSuccess;
import com.valredor.sdk.model.SCCompanyModel;
import com.valredor.sdk.openapi.SCResultInterface;
import com.valredor.sdk.openapi.SCSDKOpenAPI;
import com.valredor.util.Utils;
import com.valredor.yundimember.R;
import com.valredor.yundimember.common.Constants;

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
		// Final so the anonymous callback can add to it; it is filled only once the main looper is
		// idled.
		final List<SCCompanyModel> companies = new ArrayList<SCCompanyModel>();
		SCSDKOpenAPI api = SCSDKOpenAPI.getInstance(RuntimeEnvironment.getApplication());
		api.userLogin("13800000001", "123456", "123456", null);
		api.getCompanyList(new SCResultInterface() {
			@SuppressWarnings("unchecked")
			public <T> void onSuccess(T t, SCSuccess s, SCError e) {
				// The success value is cast, unchecked, to a list of companies.
				companies.addAll((List<SCCompanyModel>) t);
			}

			public void onFailure(SCSuccess s, SCError e, Throwable t) {
			}

			public void onFinish(SCSuccess s, SCError e) {
			}

			public void onCancle(SCSuccess s, SCError e) {
			}
		}, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Throws IndexOutOfBoundsException unless the fetch filled at least companyIndex + 1
		// entries.
		SCCompanyModel company = companies.get(companyIndex);
		Intent intent = new Intent().putExtra(Constants.BUNDLE_COMPANYINFO, company).putExtra(Constants.BUNDLE_WEBSITE_URL, company.getWebsiteUrl())
				.putExtra(Constants.BUNDLE_MODE, mode);
		return Robolectric.buildActivity(OrganizationActivity.class, intent).setup().get();
	}

	@Test
	public void switchingToAnotherOrganisationSavesItAndTellsTheApp() {
		OrganizationActivity activity = open(1, Constants.ORGANIZATION_MODE_NORMAL);
		Button menu = activity.findViewById(R.id.btn_activity_title_layout_menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(activity.getString(R.string.glucose_switch), menu.getText().toString());
		menu.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The saved user now carries the second company's code, 00010003.
		assertEquals("00010003", Utils.getUserInfo(activity).getServiceComCode());
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The latest broadcast must be the organization update, sent after the switch is saved.
		assertEquals(Constants.BROADCAST_UPDATE_ORGANIZATION, broadcasts.get(broadcasts.size() - 1).getAction());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void currentOrganisationOffersMoreWhichOpensTheListAndClosesAfterASwitch() {
		OrganizationActivity activity = open(0, Constants.ORGANIZATION_MODE_SHOWMORE);
		activity.findViewById(R.id.btn_activity_title_layout_menu).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(CompanyListActivity.class.getName(), list.getComponent().getClassName());
		// The list screen's result is handed back with this code, and the organization screen then
		// finishes as well.
		shadowOf(activity).receiveResult(list, 1000, null);
		assertTrue(activity.isFinishing());
	}
}
