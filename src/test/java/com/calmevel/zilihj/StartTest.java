package com.calmevel.zilihj;

import com.calmevel.zilihj.base.LightHomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The start command (README): the app from its launcher to the home screen, fed by the backend replacement. */
public class StartTest extends AppTest {
    @Test
    public void startOpensHomeTabsWithEditorPicksFromBackend() {
        LightHomeActivity home = AppHost.start();
        AppHost.waitFor(() -> AppHost.text(home).contains("雨天读物"));
        AppHost.show(home);
        String text = AppHost.text(home);
        for (String tab : new String[]{"首页", "发现", "写作", "我的", "编辑推荐", "我的订阅"}) {
            assertTrue(tab, text.contains(tab));
        }
        // the banner the backend seeds
        assertTrue(text.contains("城市漫步"));
    }
}
