package com.obdevel.study;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plug-in (META-INF/services): the backend stand-in's classes come from the test class path in every
 * sandbox, so that tests with other graphics modes or shadows still share the JVM's one stand-in.
 */
public class StandConfigurer extends AndroidConfigurer {

	public StandConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
		super.configure(builder, interceptors);
		// Classes under "backend." are left to the test class path rather than taken into each
		// sandbox's instrumenting class loader. Every sandbox therefore sees the same classes and
		// their static state.
		builder.doNotAcquirePackage("backend.");
	}
}
