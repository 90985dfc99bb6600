/*
 * Opens 快捷管理 from the home screen's quick-service grid, builds FunctionSettingActivity from the
 * started Intent and clicks its switches. A switch reads 启用 while its service is off and 停用 while
 * it is on, and turning on an eighth is refused with a toast. The home activity is then cycled
 * through its lifecycle to check that its grid follows the new choice.
 */
package com.zentezo.yellowpage.plugin;

import static com.zentezo.yellowpage.YellowPageStart.cell;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cmcc.nqweather.AppTestRunner;
import com.zentezo.yellowpage.YellowPageStart;
import com.zentezo.yellowpage.main.MainActivity;
import com.zentezo.yellowpage.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 快捷管理 (the "+" of the quick-service grid): turning quick services on and off, at most seven on. */
@RunWith(AppTestRunner.class)
public class FunctionSettingActivityTest {

	@Before
	public void freshInstall() throws Exception {
		YellowPageStart.newProcess();
	}

	@After
	public void settle() throws Exception {
		YellowPageStart.waitIdle();
	}

	private static Button switchOf(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Passing null as the view to reuse makes the adapter build a row; the test clicks that
		// row's switch button directly and reads its text afterwards.
		return (Button) adapter.getView(position, null, list).findViewById(R.id.btn_switch);
	}

	@Test
	public void quickServicesAreSwitchedUpToSeven() throws Exception {
		ActivityController<MainActivity> controller = YellowPageStart.openHome();
		MainActivity home = controller.get();
		cell(home.findViewById(R.id.plug_container), "快捷管理").performClick();
		Intent settings = shadowOf(home).getNextStartedActivity();
		assertEquals(FunctionSettingActivity.class.getName(), settings.getComponent().getClassName());

		FunctionSettingActivity a = Robolectric.buildActivity(FunctionSettingActivity.class, settings).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_plugins_setting);
		assertEquals(8, list.getAdapter().getCount());
		// the eighth is off: seven are already on
		Button eighth = switchOf(list, 7);
		assertEquals("启用", eighth.getText().toString());
		eighth.performClick();
		assertEquals("您所添加的快捷服务已超过上限", ShadowToast.getTextOfLatestToast());
		assertEquals("启用", eighth.getText().toString());

		Button first = switchOf(list, 0);
		// Switching the first service off frees a place, so the same eighth button can now turn on
		// and reads 停用.
		first.performClick();
		assertEquals("启用", first.getText().toString());
		eighth.performClick();
		assertEquals("停用", eighth.getText().toString());

		// back on the home screen the grid follows
		controller.pause().stop().restart().start().resume();
		YellowPageStart.waitIdle();
		View grid = home.findViewById(R.id.plug_container);
		assertEquals(null, YellowPageStart.findText(grid, "话费查询"));
		cell(grid, "航班动态");
	}
}
