package com.calmevel.zilihj;

import android.graphics.Color;
import android.widget.TextView;

import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.model.editor.params.CssParam;
import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.model.editor.parser.CssParser;
import com.calmevel.zilihj.model.editor.parser.HtmlParser;
import com.calmevel.zilihj.model.editor.parser.ParamParser;
import com.calmevel.zilihj.util.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The editor's parsing: template css into the params its views apply, article html into its items. */
public class EditorParserTest extends AppTest {

    @Test
    public void cssParserReadsTheTemplateCssIntoTheParamsTheEditorApplies() throws Exception {
        LightHomeActivity home = AppHost.start();
        String css = AppHost.backend().state().templates.get("t1").css;
        Map<String, CssParam> params = CssParser.getInstance().parse(css
                + " h1,h2{margin:0px 30px;} A,A:link,A:visited{color:#111;}"
                + " @media screen and (min-width:770px){h1{font-size:30px;}}").getParams();
        // @media is not read; a selector list merges into the rules met before
        assertEquals("2.4em", params.get("h1").params.get("font-size"));
        assertEquals("center", params.get("h1").params.get("text-align"));
        assertEquals("1.8em", params.get("h2").params.get("font-size"));
        assertEquals("0px 30px", params.get("h2").params.get("margin"));
        assertEquals("rgb(17, 17, 17)", params.get("A").makeBelieveParams.get("link").get("color"));

        // what the editor does with a title's params
        TextView title = new TextView(home);
        ParamParser.parse(title, params.get("h1"));
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        float sp = Utils.px2sp(Utils.dip2px(24));
        assertEquals(sp * title.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.5f);

        // another template's css replaces the last one's rules
        CssParser.getInstance().parse(AppHost.backend().state().templates.get("t3").css);
        assertNull(CssParser.getInstance().getParams().get("blockquote"));
        assertEquals("rgb(255, 255, 255)", CssParser.getInstance().getParams().get("h1").params.get("color"));

        // an @import rule is passed over, and the rules after it are read
        CssParser.getInstance().parse("@import url(a.css); p{color:#f00;}");
        assertEquals("rgb(255, 0, 0)", CssParser.getInstance().getParams().get("p").params.get("color"));
    }

    @Test
    public void htmlParserTurnsAnArticleIntoTheEditorsItems() {
        AppHost.start();
        String content = AppHost.backend().state().articles.get("a1").work.content;
        HtmlParser parser = HtmlParser.getNewInstance();
        List<HtmlNodeParam> items = parser.parse(content);
        // header and title each get a separator line below them
        assertEquals("[header, line, h1, line, p, p]", tags(items));
        assertEquals("雨天的书店", items.get(2).getText());
        assertEquals("午后的一场雨，把我留在了街角的旧书店。", items.get(4).getText());
        // what the editor puts around its items when it saves
        assertTrue(parser.getBefore().endsWith("<body>"));
        assertTrue(parser.getAfter().startsWith("</body>"));

        // a first div is unwrapped; inline tags stay in the text; list items become children
        items = HtmlParser.getNewInstance().parse("<html><body><div><h1>题</h1><p class=\"tc\">段<b>粗</b></p>"
                + "<ol><li>一</li><li>二</li></ol><hr/><blockquote>引</blockquote></div></body></html>");
        assertEquals("[h1, line, p class=\"tc\", ol, hr/, blockquote]", tags(items));
        assertEquals("段<b>粗</b>", items.get(2).getText());
        assertEquals("一二", items.get(3).getText());
        assertEquals("引", items.get(5).getText());

        // a body with attributes, kept as it is when saving, and an empty list
        parser = HtmlParser.getNewInstance();
        items = parser.parse("<html><body class=\"k\"><ol></ol><p>段</p></body></html>");
        assertEquals("[ol, p]", tags(items));
        assertTrue(parser.getBefore().endsWith("<body class=\"k\">"));
    }

    private static String tags(List<HtmlNodeParam> items) {
        List<String> tags = new ArrayList<>();
        for (HtmlNodeParam item : items) {
            tags.add(item.getTag());
        }
        return tags.toString();
    }
}
