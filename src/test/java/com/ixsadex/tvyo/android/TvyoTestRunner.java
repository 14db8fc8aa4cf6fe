package com.ixsadex.tvyo.android;

import javax.net.ssl.SSLContext;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import com.ixsadex.tvyo.backend.Backend;

/**
 * The runner of every test and of the start console: the app's own httpclient instead of the Android copies of
 * org.apache.http, the JDK's TLS set up before a sandbox exists, and the backend replacement started outside the
 * sandbox, once per JVM.
 */
public class TvyoTestRunner extends RobolectricTestRunner {

	static {
		try {
			SSLContext.getDefault().createSSLEngine();
			Backend.startOnce();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public TvyoTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").doNotAcquirePackage("com.ixsadex.tvyo.backend.").build();
	}
}
