package com.cmcc.nqweather;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

import stubserver.StubServer;

/**
 * Robolectric's runner, with the stand-in server (package stubserver) loaded once for the whole JVM
 * instead of once per sandbox and started before the tests: they reach it through
 * stubserver.StubServer.shared().
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			// The back end is there for every test, as it is for the app.
			StubServer.shared();
		} catch (IOException e) {
			throw new InitializationError(e);
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver")
				.build();
	}
}
