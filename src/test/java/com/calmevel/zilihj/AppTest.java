package com.calmevel.zilihj;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Every app test runs under Robolectric with real drawing, each in a fresh process as Android gives one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    @After
    public void endProcess() {
        AppHost.newProcess();
    }
}
