/*
 * Drives NumSvcActivity under Robolectric, reaching the list either by tapping a catalog on the
 * home screen or by building its Intent by hand. Each test then taps a row and reads the Intent
 * the activity started next. Rows are compared through row(), which names a row by its service, by
 * its number or, for a group header, by its type name in brackets. Network state, line number and
 * subscriber id are set before the tap that depends on them. Every test begins with
 * YellowPageStart.newProcess() and ends by waiting for the app to go idle.
 */
package com.zentezo.yellowpage.main;

import static com.zentezo.yellowpage.YellowPageStart.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.nqweather.AppTestRunner;
import com.cmcc.nqweather.Screens;
import com.cmcc.nqweather.core.AppConstants;
import com.zentezo.yellowpage.YellowPageStart;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * A catalog from the home screen: its services and the numbers of its sub-catalogs, a number's page
 * (online) or detail (offline), and the balance and data queries of 话费查询.
 */
@RunWith(AppTestRunner.class)
public class NumSvcActivityTest {

	/**
	 * Application context, used here only to address the hand-built Intent in the last test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void freshInstall() throws Exception {
		// Runs before every test, so the catalogs, counts and stored data asserted below start
		// from the state it sets up rather than from what an earlier test left.
		YellowPageStart.newProcess();
	}

	@After
	public void settle() throws Exception {
		// Lets work still queued by the test finish before the next test's new process starts.
		YellowPageStart.waitIdle();
	}

	/** Taps the catalog on the home screen and opens the list it starts. */
	private static NumSvcActivity openCatalog(String name) throws Exception {
		MainActivity home = YellowPageStart.openHome().get();
		cell(home.findViewById(R.id.ll_all_svc), name).performClick();
		// Under Robolectric a click launches nothing: the started Intent is only recorded on the
		// home activity's shadow. It is read back here, and the NumSvcActivity is built and set up
		// from it by hand.
		Intent intent = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(NumSvcActivity.class, intent).setup().get();
	}

	/**
	 * Returns the label a row shows. WEB_SVC rows carry a service entity and NUM_SVC rows a number
	 * entity. Any other type is a group header, written as geTypetName() in brackets; a bank
	 * group, for example, reads "[银行]".
	 */
	private static String row(ListView list, int position) {
		SvcsEntity e = (SvcsEntity) list.getAdapter().getItem(position);
		switch (e.getType()) {
		case NumSvcActivity.WEB_SVC:
			return e.getServiceEntity().getName();
		case NumSvcActivity.NUM_SVC:
			return e.getNumberEntity().getName();
		default:
			return "[" + e.geTypetName() + "]";
		}
	}

	private static void tap(ListView list, int position) {
		// Goes through the ListView's item-click path with a null view and id 0, so the activity's
		// listener must work from the position alone.
		list.performItemClick(null, position, 0);
	}

	private static void telephony(String number, String imsi) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow TelephonyManager reports these values to the app; a null number lets a test
		// take the path where the line number cannot be read.
		shadowOf(tm).setLine1Number(number);
		shadowOf(tm).setSubscriberId(imsi);
	}

	@Test
	public void aCatalogListsItsServicesThenItsNumbersByGroup() throws Exception {
		NumSvcActivity activity = openCatalog("银行保险");
		assertEquals("银行保险", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.lv_num_svc);
		// Twelve rows: the catalog's one service, then each group as a bracketed header followed
		// by its numbers. 银行 is row 1 with its numbers at rows 2 to 7, and 保险 is row 8 with three
		// numbers after it, so 1 + 1 + 6 + 1 + 3 = 12.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("网点查询", row(list, 0));
		assertEquals("[银行]", row(list, 1));
		assertEquals("中国工商银行", row(list, 2));
		assertEquals("[保险]", row(list, 8));

		// online, a number opens its page on the server
		tap(list, 2);
		// Online, the tap opens H5Activity rather than the local detail. The URL is the
		// number-page base with page id 1101 appended, urltype is 2, and the title is the group's
		// name, not the catalog's 银行保险.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
		assertEquals(AppConstants.YELLOWPAGE_NUMBER_URL + "1101", page.getStringExtra("url"));
		assertEquals(2, page.getIntExtra("urltype", -1));
		assertEquals("银行", page.getStringExtra("title"));
	}

	@Test
	public void offlineANumberOpensItsLocalDetail() throws Exception {
		NumSvcActivity activity = openCatalog("快递物流");
		ListView list = (ListView) activity.findViewById(R.id.lv_num_svc);
		// no sub-catalogs: the catalog's own numbers under 常用号码
		assertEquals("[常用号码]", row(list, 1));
		assertEquals("顺丰速运", row(list, 2));

		// The network is cut only after the list is built, so the test expects the choice between
		// page and detail to be made when the row is tapped.
		YellowPageStart.network(false);
		tap(list, 2);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NumSvcDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Offline, the detail is titled with the catalog's name, where the online page above took
		// the group's.
		assertEquals("快递物流", detail.getStringExtra("title"));

		NumSvcDetailActivity shown = Robolectric.buildActivity(NumSvcDetailActivity.class, detail).setup().get();
		assertEquals("顺丰速运", ((TextView) shown.findViewById(R.id.tv_numsvc_detail_name)).getText().toString());
		assertEquals("95338", ((TextView) shown.findViewById(R.id.tv_numsvc_detail_phonenum)).getText().toString());
		assertEquals("www.sf-express.com",
				((TextView) shown.findViewById(R.id.tv_numsvc_detail_neturl)).getText().toString());
		// With one phone number shown, the second phone block is expected to be GONE. Clicking the
		// first block starts ACTION_CALL with a tel: URI of that number.
		assertEquals(View.GONE, shown.findViewById(R.id.layout_detail_phoneinfo2).getVisibility());
		shown.findViewById(R.id.layout_detail_phoneinfo).performClick();
		Intent call = shadowOf(shown).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:95338", call.getDataString());
	}

	@Test
	public void phoneBillQueriesTheBalanceOnTheServer() throws Exception {
		telephony("13800138000", "460001234567890");
		NumSvcActivity catalog = openCatalog("通信服务");
		ListView list = (ListView) catalog.findViewById(R.id.lv_num_svc);
		assertEquals("话费查询", row(list, 0));
		tap(list, 0);

		Intent queries = shadowOf(catalog).getNextStartedActivity();
		assertEquals("13800138000", queries.getStringExtra("phoneNumber"));
		// The operator extra equals the first five digits of the subscriber id set above.
		assertEquals("46000", queries.getStringExtra("operator"));
		// The query list is a second NumSvcActivity, built from the Intent that 话费查询 started; it
		// holds two service rows and no headers.
		NumSvcActivity choice = Robolectric.buildActivity(NumSvcActivity.class, queries).setup().get();
		ListView items = (ListView) choice.findViewById(R.id.lv_num_svc);
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("余额查询", row(items, 0));
		assertEquals("流量查询", row(items, 1));
		tap(items, 0);

		Intent check = shadowOf(choice).getNextStartedActivity();
		assertEquals(FeiXinCheckActivity.class.getName(), check.getComponent().getClassName());
		// Choosing 余额查询 passes its service type, yecx, on to FeiXinCheckActivity.
		assertEquals("yecx", check.getStringExtra("type"));
		FeiXinCheckActivity result = Robolectric.buildActivity(FeiXinCheckActivity.class, check).setup().get();
		final TextView balance = (TextView) result.findViewById(R.id.tv_balanceflow);
		// The balance text is filled after setup returns, so the test polls until it is non-empty
		// before reading it.
		Screens.waitFor(() -> balance.getText().length() > 0);
		assertEquals("56.80", balance.getText().toString());
		assertEquals("元", ((TextView) result.findViewById(R.id.tv_balanceflow_unit)).getText().toString());
		assertEquals("账户余额", ((TextView) result.findViewById(R.id.tv_balanceflow_name)).getText().toString());
		assertEquals("13800138000", ((TextView) result.findViewById(R.id.tv_phone_number)).getText().toString());
	}

	@Test
	public void withoutTheLineNumberThereIsNoQuery() throws Exception {
		telephony(null, "460001234567890");
		NumSvcActivity catalog = openCatalog("通信服务");
		tap((ListView) catalog.findViewById(R.id.lv_num_svc), 0);
		// With no line number the tap shows only an alert; getNextStartedActivity then gives null
		// because nothing was started.
		assertEquals("当前手机号码无法获取，请致电运营商查询！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(catalog).getNextStartedActivity());
	}

	/** The balance and data list as 话费查询 opens it for a China Mobile SIM. */
	private static NumSvcActivity balanceList(String number) {
		ArrayList<SvcsEntity> svcs = new ArrayList<SvcsEntity>();
		com.zentezo.yellowpage.entity.ServiceEntity yecx = new com.zentezo.yellowpage.entity.ServiceEntity();
		yecx.setName("余额查询");
		yecx.setType("yecx");
		SvcsEntity row = new SvcsEntity();
		row.setServiceEntity(yecx);
		row.setType(NumSvcActivity.WEB_SVC);
		svcs.add(row);
		// The Intent carries what 话费查询 passes on: title, phone number, operator and the rows as an
		// ArrayList under svcs. This opens the list without going through the catalog.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NumSvcActivity.class).putExtra("title", "话费查询")
				.putExtra("phoneNumber", number).putExtra("operator", "46000").putExtra("svcs", svcs);
		return Robolectric.buildActivity(NumSvcActivity.class, intent).setup().get();
	}

	@Test
	public void withoutNetworkTheBalanceIsAskedBySms() throws Exception {
		YellowPageStart.network(false);
		NumSvcActivity activity = balanceList("13800138000");
		// Offline, a balance tap first asks for confirmation. Only the positive button leads to an
		// SMS, and idle() runs the queued work before the shadow SmsManager is read.
		tap((ListView) activity.findViewById(R.id.lv_num_svc), 0);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的手机将向运营商发送一条短信查询话费余额", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		YellowPageStart.idle();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10086", sms.getDestinationAddress());
		assertEquals("CXYE", sms.getText());
	}

	@Test
	public void anUnknownHomeRegionSendsNoSms() throws Exception {
		YellowPageStart.network(false);
		// Records the last SMS before the tap. Any new send would replace these params, so
		// assertSame below shows that none was sent.
		ShadowSmsManager.TextSmsParams earlier = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The test expects this number's home region to be unknown, so confirming shows a toast
		// instead of sending.
		NumSvcActivity activity = balanceList("13712345678");
		tap((ListView) activity.findViewById(R.id.lv_num_svc), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		YellowPageStart.idle();

		assertEquals("当前手机号码归属地无法获取，请致电运营商查询！！", ShadowToast.getTextOfLatestToast());
		assertSame(earlier, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	@Test
	public void aNumberOfAnUnknownCatalogGetsTheDefaultTitle() throws Exception {
		NumberEntity number = new NumberEntity();
		number.setPageId("1301");
		number.setName("顺丰速运");
		// The number's only catalog id, 999, matches no catalog. Opening it is expected to fall
		// back to 服务热线 rather than the list's own title, 搜索.
		number.setCatalogIds(new ArrayList<String>(java.util.Arrays.asList("999")));
		SvcsEntity row = new SvcsEntity();
		row.setNumberEntity(number);
		row.setType(NumSvcActivity.NUM_SVC);
		ArrayList<SvcsEntity> svcs = new ArrayList<SvcsEntity>();
		svcs.add(row);
		Intent intent = new Intent(app, NumSvcActivity.class).putExtra("title", "搜索").putExtra("svcs", svcs);
		NumSvcActivity activity = Robolectric.buildActivity(NumSvcActivity.class, intent).setup().get();

		tap((ListView) activity.findViewById(R.id.lv_num_svc), 0);
		assertEquals("服务热线", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
	}
}
