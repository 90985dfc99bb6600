package com.zentezo.yellowpage.plugin;

import static org.junit.Assert.assertEquals;

import com.cmcc.nqweather.AppTestRunner;
import com.zentezo.yellowpage.YellowPageStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Quick services that come from the network are stored with the service they open. */
@RunWith(AppTestRunner.class)
public class PlugInsDBManagerTest {

	@Before
	public void freshInstall() throws Exception {
		YellowPageStart.newProcess();
	}

	@Test
	public void aNetworkPlugInKeepsItsService() {
		PlugInsDBManager db = PlugInsDBManager.getInstance(RuntimeEnvironment.getApplication());
		PlugInCellEntity entity = new PlugInCellEntity();
		entity.setId(10100);
		entity.setName("公交查询");
		entity.setFlag("off");
		entity.setServiceId("211");
		db.addNetPlugInList(Arrays.asList(entity));

		PlugInCellEntity stored = db.getPlugInCellEntity(10100);
		assertEquals("公交查询", stored.getName());
		assertEquals("211", stored.getServiceId());
	}
}
