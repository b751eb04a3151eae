/*
 * Tests the Reaper statistics SDK's ReaperConfig, ReportManager and EventReportHandler against a
 * local StandInServer, whose Reaper class collects each decoded event as a map in the static list
 * Reaper.events. That list is shared across tests, so each test takes its size before posting and
 * checks only what was added. ReaperConfig is a singleton: tests call init and then setServerUrl
 * before posting, because init sets the URLs again from the manifest. The cases are a small batch
 * sent to report2, a batch of ReportPolicy.COMPRESS_THRESHOLD events sent gzipped to post2, a zero
 * count on failure or empty input, and the manifest meta-data that init reads.
 */
package com.lenovo.lps.reaper.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.a.ReportPolicy;
import com.lenovo.lps.reaper.sdk.api.ReaperEvent;
import com.lenovo.lps.reaper.sdk.b.Logger;
import com.lenovo.lps.reaper.sdk.e.MultiSimHelper;
import com.lenovo.lps.reaper.sdk.f.EventReportHandler;
import com.lenovo.lps.reaper.sdk.f.ReportManager;
import com.lenovo.lps.reaper.sdk.g.ReaperConfig;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.Reaper;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReaperTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final StandInServer server = StandInServer.start();

	@Test
	public void postsEventsToTheConfiguredServer() {
		int before = Reaper.events.size();
		// README example
		ReaperConfig.getInstance().init(context);
		// Must follow init, since init sets the URLs again from the manifest.
		ReaperConfig.getInstance().setServerUrl(server.url());
		ReportManager manager = new ReportManager();
		manager.setHandler(new EventReportHandler());
		// postEvents returns the number of events delivered, here 2.
		int posted = manager.postEvents(new ReaperEvent[] {
				new ReaperEvent(1, "phrase", "play", "Bom dia"),
				new ReaperEvent(1, "phrase", "share", "Obrigado") });

		assertEquals(2, posted);
		StandInServer.Request request = lastRequest();
		assertEquals("/reaper/server/report2", request.path);
		// The token that init read from the manifest meta-data is sent as the APPTOKEN header.
		assertEquals("VOICEGUIDE_REAPER_TOKEN", request.header("APPTOKEN"));
		List<Map<String, String>> events = Reaper.events.subList(before, Reaper.events.size());
		assertEquals(2, events.size());
		// Each event arrives in order, with its action under "a" and its label under "l".
		assertEquals("play", events.get(0).get("a"));
		assertEquals("Bom dia", events.get(0).get("l"));
		assertEquals("share", events.get(1).get("a"));
		assertEquals("Obrigado", events.get(1).get("l"));
	}

	@Test
	public void batchesFromThePolicyThresholdOnGoCompressedToPost2() throws Exception {
		pointAtServer(server.url());
		// Exactly the threshold: N events go gzipped to post2, while N - 1 events go to report2,
		// as the last two lines of this test check.
		ReaperEvent[] events = new ReaperEvent[ReportPolicy.COMPRESS_THRESHOLD];
		for (int i = 0; i < events.length; i++) {
			events[i] = new ReaperEvent(2, "search", "query", "q" + i);
		}
		int before = Reaper.events.size();

		assertEquals(events.length, post(events));
		StandInServer.Request request = lastRequest();
		assertEquals("/reaper/server/post2", request.path);
		// The body is gzip data whose text starts with KLog.
		String body = new String(StandInServer.readAll(new GZIPInputStream(new ByteArrayInputStream(request.body))), "UTF-8");
		assertTrue(body, body.startsWith("KLog"));
		assertEquals(events.length, Reaper.events.size() - before);
		// The last event, "q" + (N - 1), is the last one the server recorded, so order is kept.
		assertEquals("q" + (events.length - 1), Reaper.events.get(Reaper.events.size() - 1).get("l"));

		assertEquals(events.length - 1, post(Arrays.copyOf(events, events.length - 1)));
		assertEquals("/reaper/server/report2", lastRequest().path);
	}

	@Test
	public void serverErrorNoServerOrNoEventsPostNothing() throws Exception {
		ReaperEvent event = new ReaperEvent(1, "phrase", "play", "Oi");
		pointAtServer(server.url() + "/missing");
		// A path the server does not serve gives a count of 0.
		assertEquals(0, post(event));

		// Binding port 0 and closing the socket leaves a free port with nothing listening, so the
		// connection fails and the count is 0.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		ReaperConfig.getInstance().setServerUrl("http://127.0.0.1:" + closed.getLocalPort());
		assertEquals(0, post(event));

		ReaperConfig.getInstance().setServerUrl(server.url());
		int requests = server.received.size();
		assertEquals(0, post());
		assertEquals(0, post((ReaperEvent[]) null));
		// An empty array and a null array both return 0 and send no request.
		assertEquals(requests, server.received.size());
	}

	@Test
	public void initReadsTheManifestMetaDataAndSetServerUrlMovesEveryUrl() {
		ReaperConfig config = ReaperConfig.getInstance();
		config.init(context);
		assertEquals("VOICEGUIDE_REAPER_TOKEN", config.getApplicationToken());
		assertEquals("Calterio", config.getChannel());
		// The report URL is the manifest's server followed by /reaper/server/report2.
		assertEquals("http://stats-server.example/reaper/server/report2", config.getReportUrl());

		// Robolectric's mutable package info lets the test change meta-data, which the next init
		// reads.
		Bundle meta = shadowOf(context.getPackageManager())
				.getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
		meta.putString("lenovo:customReaperServer", "http://stats.test.example/");
		meta.putBoolean("lenovo:isTestMode", true);
		config.init(context);
		// A custom server replaces the base of every URL, and isTestMode turns on debug logging.
		assertEquals("http://stats.test.example/reaper/server/post2", config.getPostUrl());
		assertEquals("stats.test.example", config.getHost());
		assertTrue(Logger.isDebugEnabled());

		config.setServerUrl(server.url());
		// All six URLs move under the new server's /reaper/server/ path.
		for (String url : new String[] { config.getPostUrl(), config.getReportUrl(), config.getConfigUrl(),
				config.getMessageUrl(), config.getDidSyncUrl(), config.getAppParamsUrl() }) {
			assertTrue(url, url.startsWith(server.url() + "/reaper/server/"));
		}
		// The host now comes from the server URL, which runs on 127.0.0.1.
		assertEquals("127.0.0.1", config.getHost());

		// Under Robolectric there is no device id for SIM slot 0.
		assertNull(MultiSimHelper.getInstance(context).getDeviceId(0));
	}

	private void pointAtServer(String url) {
		ReaperConfig.getInstance().init(context);
		ReaperConfig.getInstance().setServerUrl(url);
	}

	private int post(ReaperEvent... events) {
		ReportManager manager = new ReportManager();
		manager.setHandler(new EventReportHandler());
		return manager.postEvents(events);
	}

	/**
	 * The newest request under /reaper/server/; it throws IndexOutOfBoundsException when there is
	 * none.
	 */
	private StandInServer.Request lastRequest() {
		List<StandInServer.Request> requests = server.received("/reaper/server/");
		return requests.get(requests.size() - 1);
	}
}
