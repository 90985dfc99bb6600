/*
 * Tests the request and reply envelope over real HTTP. A small local server records each request
 * body and answers with the text in reply, set by each test before it sends. send() passes a
 * request body through HttpRequest and AQueryUtil and waits for the callback's JSON. jsonField()
 * takes the "json" form field out of the recorded multipart body. The other tests feed JSON
 * straight to the parsers to check the header and body rules and the new-version broadcast.
 */
package com.cmcc.nqweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.cmcc.nqweather.http.HttpRequest;
import com.cmcc.nqweather.model.LastVerInfo;
import com.cmcc.nqweather.parser.AdsParser;
import com.cmcc.nqweather.parser.CheckUpdateInfoParser;
import com.cmcc.nqweather.parser.LoginParser;
import com.cmcc.nqweather.util.AQueryUtil;
import com.cmcc.nqweather.util.TripleDESUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The request path: http.HttpRequest sends the envelope through AQueryUtil, and BasicParser reads the
 * reply envelope. A small HTTP server in the test records the request and answers with the given reply.
 */
@RunWith(AppTestRunner.class)
public class EnvelopeTest {

	private HttpServer server;
	/**
	 * volatile because the server thread writes received and reads reply while the test thread
	 * does the opposite.
	 */
	private volatile String received;
	private volatile String reply;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; url() reads back which one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/service", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			received = body.toString(StandardCharsets.UTF_8.name());
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		// The encryption default is static, so it is reset for the next test.
		HttpRequest.setDefaultSEC(false);
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/service";
	}

	/** Sends the body and returns the JSON object the callback got (null on failure). */
	private JSONObject send(com.cmcc.nqweather.http.RequestBody body, String url) throws Exception {
		// Arrays act as holders the anonymous callback can write into.
		final JSONObject[] got = new JSONObject[1];
		final boolean[] done = new boolean[1];
		new HttpRequest().excuteJson(url, body, new AQueryUtil(RuntimeEnvironment.getApplication()),
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String u, JSONObject object, AjaxStatus s) {
						got[0] = object;
						done[0] = true;
					}
				});
		// Blocks until the callback runs, whether it got a reply or not.
		Screens.waitFor(() -> done[0]);
		return got[0];
	}

	/** The value of the form field "json" in the recorded multipart body. */
	private String jsonField() {
		int name = received.indexOf("name=\"json\"");
		// The field value starts after the blank line (\r\n\r\n, 4 chars) that follows its part
		// headers.
		int start = received.indexOf("\r\n\r\n", name) + 4;
		// It ends where the next boundary line starts with \r\n--.
		return received.substring(start, received.indexOf("\r\n--", start));
	}

	@Test
	public void sendsTheEnvelopeAndParsesTheReply() throws Exception {
		reply = "{\"mobileRespHeader\":{\"respCode\":\"2000\",\"respDesc\":\"成功\"},"
				+ "\"mobileRespBody\":{\"data\":{\"adList\":[{\"title\":\"秋游\",\"image\":\"a.png\",\"url\":\"http://h/a\"}]}}}";
		JSONObject response = send(new AdsParser.MyRequestBody().setParameter("海淀-北京"), url());

		JSONObject envelope = new JSONObject(jsonField());
		JSONObject servReqInfo = envelope.getJSONObject("mobileReqBody").getJSONObject("servReqInfo");
		assertEquals("/app/ad", servReqInfo.getString("method"));
		assertEquals("v1.0", servReqInfo.getString("intVer"));
		assertEquals("海淀-北京", envelope.getJSONObject("mobileReqBody").getJSONObject("parameter")
				.getString("regionName"));
		// The Application class filled the header at start.
		JSONObject appInfo = envelope.getJSONObject("mobileReqHeader").getJSONObject("appInfo");
		assertEquals("android", appInfo.getString("platform"));
		assertEquals("1", appInfo.getString("verCode"));
		assertEquals("nqweather", appInfo.getString("chnlCode"));

		AdsParser parser = new AdsParser(response);
		assertEquals("2000", parser.getResponse().mHeader.respCode);
		assertEquals("成功", parser.getResponse().mHeader.respDesc);
		assertEquals("秋游", parser.getResponse().mBody.adModels.get(0).title);
	}

	@Test
	public void encryptedModeSendsSecPrefixedTripleDes() throws Exception {
		reply = "{\"mobileRespHeader\":{\"respCode\":\"2000\"}}";
		HttpRequest.setDefaultSEC(true);
		// The reply is ignored; only the request body matters here.
		send(new AdsParser.MyRequestBody().setParameter("天河-广州"), url());

		String field = jsonField();
		// In encrypted mode the field is "sec-" followed by the Triple DES text, so 4 chars are
		// cut before decoding.
		assertTrue(field.startsWith("sec-"));
		JSONObject envelope = new JSONObject(TripleDESUtil.decode(field.substring(4)));
		assertEquals("天河-广州", envelope.getJSONObject("mobileReqBody").getJSONObject("parameter")
				.getString("regionName"));
	}

	@Test
	public void noReplyGivesTheCallbackNothing() throws Exception {
		int port = server.getAddress().getPort();
		// The port is freed, so the request gets no reply and the callback receives null.
		server.stop(0);
		assertNull(send(new AdsParser.MyRequestBody(), "http://127.0.0.1:" + port + "/service"));
	}

	@Test
	public void newVersionIsStoredAndBroadcastUnlessTheParserSaysNo() throws Exception {
		JSONObject reply = new JSONObject("{\"mobileRespHeader\":{\"respCode\":\"2000\",\"lastVerInfo\":"
				+ "{\"verCode\":5,\"verName\":\"3.7.0\",\"forceMiniver\":2,\"downloadUrl\":\"http://h/app.apk\"}}}");
		// The parser acts on lastVerInfo in the header while reading it.
		new AdsParser(reply);
		assertEquals(5, RuntimeEnvironment.getApplication().getSharedPreferences("nqweather", Context.MODE_PRIVATE)
				.getInt("releaseVersionNum", 0));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast carries the action and the version info.
		assertEquals("action new version", sent.get(sent.size() - 1).getAction());
		LastVerInfo info = (LastVerInfo) sent.get(sent.size() - 1).getSerializableExtra("lastVerInfo");
		assertEquals(2, info.forceMiniver);

		// CheckUpdateInfoParser reads the same version info but must not add a broadcast.
		int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		CheckUpdateInfoParser check = new CheckUpdateInfoParser(reply);
		assertEquals("3.7.0", check.getResponse().mHeader.lastVerInfo.verName);
		assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void bodyWithoutHeaderIsNotParsed() throws Exception {
		AdsParser parser = new AdsParser(new JSONObject(
				"{\"mobileRespBody\":{\"data\":{\"adList\":[{\"title\":\"x\"}]}}}"));
		// The response object is created even without a header; the header fields are left null
		// and the body is skipped.
		assertNotNull(parser.getResponse());
		assertNull(parser.getResponse().mHeader.respCode);
		assertNull(parser.getResponse().mBody);
	}
	@Test
	public void userIsReadFromTheNestedDataOnly() throws Exception {
		LoginParser nested = new LoginParser(new JSONObject("{\"mobileRespHeader\":{\"respCode\":\"0\"},"
				+ "\"mobileRespBody\":{\"data\":{\"data\":{\"userId\":\"42\",\"nickName\":\"小雨\"}}}}"));
		assertEquals("42", nested.getResponse().mBody.data.userId);
		assertEquals("小雨", nested.getResponse().mBody.data.nickName);

		LoginParser flat = new LoginParser(new JSONObject("{\"mobileRespHeader\":{\"respCode\":\"0\"},"
				+ "\"mobileRespBody\":{\"data\":{\"userId\":\"42\"}}}"));
		// A user placed directly under data is not read, so the body stays null.
		assertNull(flat.getResponse().mBody);
	}
}
