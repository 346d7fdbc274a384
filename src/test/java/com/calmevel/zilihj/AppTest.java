package com.calmevel.zilihj;

import org.junit.After;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Every app test runs under Robolectric with real drawing, each in a fresh process as Android gives one. */
@RunWith(AppTest.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppHost.LaidOutWebView.class)
public abstract class AppTest {
    @After
    public void endProcess() {
        AppHost.newProcess();
    }

    /**
     * The CSS parser's SAC factory loads its parser by name from the class path, and SAC itself
     * comes from outside the sandbox: the parser is kept outside it too, so that one copy of each
     * class meets the other, as on a device with its single class loader.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("com.steadystate.css.")
                    .build();
        }
    }
}
