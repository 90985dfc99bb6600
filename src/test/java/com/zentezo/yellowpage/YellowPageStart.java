package com.zentezo.yellowpage;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcc.nqweather.Screens;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.db.CacheFileToSD;
import com.zentezo.yellowpage.db.CatalogDBManager;
import com.zentezo.yellowpage.db.CityDBManager;
import com.zentezo.yellowpage.db.DBHelper;
import com.zentezo.yellowpage.db.NumbersDBManager;
import com.zentezo.yellowpage.db.ProvinceDBManager;
import com.zentezo.yellowpage.db.ServiceDBManager;
import com.zentezo.yellowpage.location.LocationUtils;
import com.zentezo.yellowpage.main.MainActivity;
import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.plugin.PlugInsDBManager;
import com.zentezo.yellowpage.plugin.PlugInsManager;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.TelephonyUtils;
import com.zentezo.yellowpage.view.CenterToast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/**
 * Test state of the yellow page: a fresh install (its process-wide singletons reset, no location fix),
 * the stand-in server, the network switch, and the home screen after its first-open load.
 */
public final class YellowPageStart {

	private YellowPageStart() {
	}

	public static StubServer server() throws Exception {
		return StubServer.shared();
	}

	/**
	 * Each test is a fresh install in the same JVM: the module's singletons (and the preferences and log
	 * stream they hold) start empty, as in a new process.
	 */
	public static void newProcess() throws Exception {
		waitIdle();
		Class<?>[] singletons = { YellowPageSharePreferences.class, CacheFileToSD.class, DBHelper.class,
				CatalogDBManager.class, CityDBManager.class, NumbersDBManager.class, ProvinceDBManager.class,
				ServiceDBManager.class, PlugInsDBManager.class, PlugInsManager.class, TelephonyUtils.class,
				UsingLogs.class, CenterToast.class, LocationUtils.class };
		for (Class<?> c : singletons) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) && (f.getType() == c || f.getType() == SharedPreferences.class
						|| f.getType() == FileOutputStream.class)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		System.clearProperty("nqweather.location");
		server().reset();
	}

	/** Runs the main looper until the module's background work is done. */
	public static void waitIdle() throws Exception {
		final ThreadPoolExecutor executor = (ThreadPoolExecutor) MainActivity.mExecutor;
		// quiet three times in a row: a task just handed to a worker is briefly neither queued nor active
		final int[] quiet = new int[1];
		Screens.waitFor(() -> {
			quiet[0] = executor.getActiveCount() == 0 && executor.getCompletedTaskCount() == executor.getTaskCount()
					? quiet[0] + 1 : 0;
			return quiet[0] >= 3;
		});
		idle();
	}

	/** Runs what is queued on the main looper (messages, dialog button clicks). */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device has no network (false) or its default one (true). */
	public static void network(boolean on) {
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (on) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		} else {
			shadowOf(cm).setActiveNetworkInfo((NetworkInfo) null);
		}
	}

	/** Opens the home screen as LifeServiceHelper does and waits for its first-open load to be shown. */
	public static ActivityController<MainActivity> openHome() throws Exception {
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		final View main = home.get().findViewById(R.id.fl_main);
		Screens.waitFor(() -> main.getVisibility() == View.VISIBLE);
		waitIdle();
		return home;
	}

	/** The first view under root showing exactly this text, or null. */
	public static TextView findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The nearest view at or above the one showing this text that handles clicks (a table or grid cell). */
	public static View cell(View root, String text) {
		View v = findText(root, text);
		if (v == null) {
			throw new AssertionError("no cell " + text);
		}
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}
}
