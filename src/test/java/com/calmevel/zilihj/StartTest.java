/*
 * Robolectric tests of app start-up. One test goes from AppHost.start to the home activity and
 * checks that the tab labels, the editor picks and a banner from the backend all show up. The
 * other builds the launch activity from the package's launcher intent and presses back during the
 * splash. It then runs the activity down and lets time pass, and checks that no other screen was
 * started.
 */
package com.calmevel.zilihj;

import android.app.Application;

import com.calmevel.zilihj.base.LightHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start command (README): the app from its launcher to the home screen, fed by the backend replacement. */
public class StartTest extends AppTest {
    @Test
    public void startOpensHomeTabsWithEditorPicksFromBackend() {
        LightHomeActivity home = AppHost.start();
        // Backend content appears only after its answer is handled, so the test waits for it
        // before reading the whole screen text once.
        AppHost.waitFor(() -> AppHost.text(home).contains("雨天读物"));
        AppHost.show(home);
        String text = AppHost.text(home);
        for (String tab : new String[]{"首页", "发现", "写作", "我的", "编辑推荐", "我的订阅"}) {
            assertTrue(tab, text.contains(tab));
        }
        // the banner the backend seeds
        assertTrue(text.contains("城市漫步"));
    }

    @Test
    public void backDuringTheSplashOpensNoHomeScreen() {
        AppHost.backend();
        Application app = RuntimeEnvironment.getApplication();
        // The launch activity's permissions are granted before it is built, so the splash runs
        // with them already held.
        shadowOf(app).grantPermissions(LaunchActivity.PERMISSIONS);
        ActivityController<LaunchActivity> splash = Robolectric.buildActivity(LaunchActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Idle time passes after the splash is destroyed, so any delayed start would already be on
        // record when the check runs.
        AppHost.idle(2600);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
