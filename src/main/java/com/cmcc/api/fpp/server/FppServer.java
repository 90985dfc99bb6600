/*
 * Starts one daemon background thread built from a, passing the context and a debug flag read from
 * k. Before that first start it rewrites the string fields on g according to g.int_. The started
 * flag stops later start calls from building a second thread. stop interrupts that thread when one
 * exists, but it does not clear started, so calling start again on the same instance creates no
 * new thread.
 */
package com.cmcc.api.fpp.server;

import android.content.Context;

import com.cmcc.api.fpp.login.g;
import com.cmcc.api.fpp.login.k;
import com.cmcc.api.fpp.login.p;

public class FppServer {
	private static boolean debugMode = false;
	private com.cmcc.api.fpp.login.a loginThread = null;
	private boolean started = false;
	private Context context = null;

	/**
	 * Package-private, so only code in this package can create an instance.
	 */
	FppServer(Context context) {
		this.context = context;
	}

	public void stop() {
		if (this.loginThread != null)
			this.loginThread.interrupt();
	}

	public void start() {
		// The flag is read again on every start call, even after the thread is running. It is
		// static, so all instances share it.
		debugMode = k.do_();
		if (debugMode)
			p.a().a(this.context);
		if (!started) {
			// Server addresses depend on the configured environment
			switch (g.int_) {
			case ENV_ONLINE_LCOP:
				g.case_ = "203.0.113.1";
				g.goto_ = "9018";
				g.try_ = "http://" + g.case_;
				g.void_ = g.try_ + ":" + g.goto_;
				g.for_ = "http://203.0.113.2:7008";
				break;
			case ENV_LANXUN:
				g.case_ = "location-server.example";
				g.goto_ = "18080";
				g.try_ = "http://" + g.case_;
				g.void_ = g.try_ + ":" + g.goto_ + "/"
						+ "FPP_AD/adapter";
				g.for_ = g.try_ + ":" + g.goto_
						+ "/FPP_AD/adapter";
				break;
			case ENV_CMRI:
				g.case_ = "203.0.113.3";
				g.goto_ = "18080";
				g.try_ = "http://" + g.case_;
				g.void_ = g.try_ + ":" + g.goto_ + "/"
						+ "FPP_AD/adapter";
				g.for_ = g.try_ + ":" + g.goto_
						+ "/FPP_AD/adapter";
				break;
			default:
				break;
			}
			this.loginThread = new com.cmcc.api.fpp.login.a(this.context, debugMode);
			// As a daemon, this thread does not by itself keep the JVM running.
			this.loginThread.setDaemon(true);
			this.loginThread.start();
			this.started = true;
		}
	}
}
