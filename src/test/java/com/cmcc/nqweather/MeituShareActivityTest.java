/*
 * Tests MeituShareActivity, where a made picture or video is given an address and a category and
 * uploaded. open builds the screen from a file path and a type (0 picture, 1 video), and
 * pickAddress answers the city-list request as CityListActivity would. The tests check the upload
 * against what the stub server then serves: the author's works, the public detail, and a video's
 * detail. They also cover the login and address checks and a refused upload.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcc.nqweather.view.ShareToAnotherArea;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

/** The share screen of a made picture or video: address, category, upload. */
@RunWith(AppTestRunner.class)
public class MeituShareActivityTest {

	@Before
	public void resetServer() throws Exception {
		StubServer.shared().reset();
	}

	/**
	 * The share screen reads the file path from imagePath and, from type, whether the file is a
	 * picture (0) or a video (1).
	 */
	static MeituShareActivity open(String path, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeituShareActivity.class);
		intent.putExtra("imagePath", path);
		intent.putExtra("type", type);
		return Robolectric.buildActivity(MeituShareActivity.class, intent).setup().get();
	}

	static File picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Writes a real 400x300 image, since the screen decodes the file it is given.
		MakePictureTest.writePhoto(f, 400, 300);
		return f;
	}

	/** The address the user picks on the city list (CityListActivity answers with the region name). */
	static void pickAddress(MeituShareActivity share, String regionName) {
		share.findViewById(R.id.address_item_click).performClick();
		Intent cities = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(CityListActivity.class.getName(), cities.getComponent().getClassName());
		assertTrue(cities.getBooleanExtra("selectAddress", false));
		// Replies the way the city list does, with the region name under name, so the screen
		// formats the address itself.
		shadowOf(share).receiveResult(cities, Activity.RESULT_OK, new Intent().putExtra("name", regionName));
	}

	static String address(MeituShareActivity share) {
		return ((TextView) share.findViewById(R.id.meitu_share_address_tv)).getText().toString();
	}

	@Test
	public void aLoggedInUserUploadsThePictureWithAddressAndCategory() throws Exception {
		PhotoDetailTest.login("200001", "13800138000", "小明");
		File photo = picture("made.jpg");
		MeituShareActivity share = open(photo.getAbsolutePath(), 0);
		ShareToAnotherArea labels = (ShareToAnotherArea) share.findViewById(R.id.share_to_another_area);
		// The category labels stay hidden until they arrive from the server.
		Screens.waitFor(() -> labels.getVisibility() == View.VISIBLE);
		assertNull(labels.getTheChoose());
		ViewGroup firstRow = (ViewGroup) labels.getChildAt(0);
		// The second child of the first row is a label, the first being something else in the row;
		// clicking it selects category id 2.
		assertEquals("云卷云舒", ((TextView) firstRow.getChildAt(1)).getText().toString());
		firstRow.getChildAt(1).performClick();
		assertEquals("2", labels.getTheChoose());

		pickAddress(share, "海淀-北京");
		// "海淀-北京" is shown as "北京 海淀": the two parts are swapped and joined with a space.
		assertEquals("北京 海淀", address(share));
		share.findViewById(R.id.btn_upload).performClick();
		// The screen closes itself only after the server accepts the upload.
		Screens.waitFor(share::isFinishing);
		assertEquals("亲！文件上传成功，通过审核后将在最新榜单呈现！", ShadowToast.getTextOfLatestToast());

		// The server keeps it for review: the author sees it, the public list not yet.
		MeituWorkActivityTest.MyWorks works = MeituWorkActivityTest.works("200001");
		// One day with one picture: the upload is listed in the author's works while still under
		// review.
		assertEquals(1, works.days);
		assertEquals(1, works.pictures);
		PhotoDetailTest.login("200002", "13800138002", "小红");
		// Id 11 is the new upload, the stub gallery's ids running to 10; another user opening it
		// gets a not-found toast and the detail closes.
		Intent other = new Intent(RuntimeEnvironment.getApplication(), MeituDetailActivity.class).putExtra("ImgId", 11L);
		MeituDetailActivity detail = Robolectric.buildActivity(MeituDetailActivity.class, other).setup().get();
		Screens.waitFor(detail::isFinishing);
		assertEquals("图片不存在或已删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theUploadNeedsALoginAndAnAddressAndReportsARefusal() throws Exception {
		File photo = picture("made2.jpg");
		MeituShareActivity share = open(photo.getAbsolutePath(), 0);
		share.findViewById(R.id.btn_upload).performClick();
		Intent login = shadowOf(share).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The extra tells the login screen which screen sent the user there.
		assertTrue(login.getBooleanExtra("MeituShareActivity", false));

		PhotoDetailTest.login("200001", "13800138000", "小明");
		share = open(photo.getAbsolutePath(), 0);
		share.findViewById(R.id.btn_upload).performClick();
		// Logged in but without an address, the upload stops at a toast before any request.
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());

		// A long region keeps only the city part, without the location mark "L".
		pickAddress(share, "香格里拉-迪庆藏族自治州L");
		assertEquals("迪庆藏族自治州", address(share));
		// The account is gone on the server: the upload is refused.
		StubServer.shared().reset();
		share.findViewById(R.id.btn_upload).performClick();
		final MeituShareActivity s = share;
		Screens.waitFor(() -> "文件上传失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		// A refused upload leaves the screen open, so the user can try again.
		assertTrue(!s.isFinishing());
	}

	@Test
	public void aVideoIsUploadedWithoutTheShareSection() throws Exception {
		PhotoDetailTest.login("200001", "13800138000", "小明");
		File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Video1.mp4");
		// A few bytes of an MP4 header, enough for a file the upload reads as a video.
		java.nio.file.Files.write(video.toPath(), new byte[] { 0, 0, 0, 8, 'f', 't', 'y', 'p' });
		MeituShareActivity share = open(video.getAbsolutePath(), 1);
		// Type 1 hides the share section, which is only for pictures.
		assertEquals(View.GONE, share.findViewById(R.id.ll_share_section).getVisibility());
		pickAddress(share, "海淀-北京");
		share.findViewById(R.id.btn_upload).performClick();
		Screens.waitFor(share::isFinishing);
		// The author can open the video while it waits for review (the gallery's ids run to 10).
		MeituDetailActivity detail = PhotoDetailTest.open(11, 1);
		String uri = shadowOf((android.widget.VideoView) PhotoDetailTest.list(detail)
				.findViewById(R.id.vv_image_detail)).getVideoURIString();
		// The server stores the file under a prefixed name, so only the ending _Video1.mp4 is
		// fixed.
		assertTrue(uri, uri.endsWith("_Video1.mp4"));
	}
}
