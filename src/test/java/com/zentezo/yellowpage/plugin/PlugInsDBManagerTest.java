/*
 * Covers three stores. A plug-in saved from a network list keeps its service id. PlugInsManager
 * turns a one-service list into a visible list that ends with 快捷管理. ServiceDBManager.saveAll
 * leaves the stored list in place when a later list fails partway.
 */
package com.zentezo.yellowpage.plugin;

import static org.junit.Assert.assertEquals;

import com.cmcc.nqweather.AppTestRunner;
import com.zentezo.yellowpage.YellowPageStart;
import com.zentezo.yellowpage.db.ServiceDBManager;
import com.zentezo.yellowpage.entity.ServiceEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		// Added as a one-item network list with id 10100, flag off and service 211, then read back
		// by that id.
		db.addNetPlugInList(Arrays.asList(entity));

		PlugInCellEntity stored = db.getPlugInCellEntity(10100);
		assertEquals("公交查询", stored.getName());
		assertEquals("211", stored.getServiceId());
	}

	@Test
	public void aSingleQuickServiceIsShownAndAListGivenEarlierIsKept() {
		ServiceEntity service = new ServiceEntity();
		service.setId("203");
		service.setName("天气预报");
		PlugInsManager manager = PlugInsManager.getInstance();
		// With the flag true and one service, the visible list holds that service's cell plus the
		// 快捷管理 cell: two in all.
		manager.formatToPluginEntity(new ArrayList<ServiceEntity>(Arrays.asList(service)), true);

		List<PlugInCellEntity> shown = manager.getVisiblePlugInList();
		assertEquals(2, shown.size());
		assertEquals("203", shown.get(0).getServiceId());
		assertEquals("快捷管理", shown.get(1).getName());
		// A second call must not grow the list the first returned; its size stays two.
		manager.getVisiblePlugInList();
		assertEquals(2, shown.size());
	}

	/**
	 * The catalog ids given become the service's catalog list; none gives an empty list.
	 */
	private static ServiceEntity service(String id, String name, String... catalogIds) {
		ServiceEntity service = new ServiceEntity();
		service.setId(id);
		service.setName(name);
		service.setCatalogIds(new ArrayList<String>(Arrays.asList(catalogIds)));
		return service;
	}

	@Test
	public void aServiceListThatFailsToSaveLeavesTheStoredOne() {
		ServiceDBManager db = ServiceDBManager.getInstance(RuntimeEnvironment.getApplication());
		db.saveAll(new ArrayList<ServiceEntity>(Arrays.asList(service("201", "快递查询", "3"), service("202", "违章查询", "3"))));
		// the second service has no catalog: the save stops there
		db.saveAll(new ArrayList<ServiceEntity>(Arrays.asList(service("203", "天气预报", "3"), service("204", "公交查询"))));

		// Only 201 and 202 remain under catalog 3. 203 had a catalog yet is not stored either, so
		// the failed save keeps nothing of its list.
		List<ServiceEntity> stored = db.getServiceListById("3");
		assertEquals(2, stored.size());
		assertEquals("快递查询", stored.get(0).getName());
	}
}
