/*
 * Holds the editor's stylesheet text and its starter HTML document. HtmlNodeParser.parse falls
 * back to HTML_CONTENT when its input is empty. The page's onload script creates the container
 * div, and the stylesheet's wide-screen rules style that div.
 */
package com.calmevel.zilihj.model.editor.util;

public interface CSS {
    
    /**
     * Stylesheet text with CRLF line breaks. Body font size is 62.5%, and most text sizes are em
     * multiples of it; p at 1.5em is one and a half times the body size, so changing the body rule
     * rescales paragraphs, headings, lists and captions together. p, h2, h3, lists and captions
     * share 30px side margins. Sibling selectors such as p + p and h3 + h3 change only the second
     * of two adjacent elements. At a viewport width of 770px or more, the body turns grey with no
     * padding, and .container becomes a white centered column at most 768px wide with a shadow.
     */
    String CSS_STYLE = "@charset \"utf-8\";\r\n"
            + "\r\n"
            + "html{-webkit-text-size-adjust:none;-ms-text-size-adjust:100%;-ms-touch-action:none;margin:0;padding:0;height:100%;}\r\n"
            + "body{-webkit-overflow-scrolling:touch;-webkit-font-smoothing:antialiased;min-width:320px;font-size:62.5%;margin:0;text-align:center;word-break:break-word;}\r\n"
            + "div,ul,ol,li,dl,dt,dd,h1,h2,h3,h6,p,b,i,a,header,mark,sup,sub,hr,br,video,audio,blockquote,time,figure,figcaption,img,footer,address,pre,code{box-sizing:border-box;-moz-box-sizing:border-box;-webkit-box-sizing:border-box;}\r\n"
            + "A,A:link,A:visited,A:active{color:#3a7bf7;-webkit-touch-callout:none;text-decoration:none;outline:none;cursor:pointer;}\r\n"
            + "A:hover{color:#5991fa;}\r\n"
            + "figure{padding:30px 0px 0px 0px;margin:0px auto;}\r\n"
            + "img,p,figure,h2,h3,pre,pre code,blockquote{display:block;overflow:hidden;}\r\n"
            + "img{border:0;margin:0px;cursor:pointer;}\r\n"
            + "p + p{padding-top:0px;}\r\n"
            + "h1,h2,h3,h6,b{font-weight:normal;color:#000;}\r\n"
            + "\r\n"
            + "body{font-family:'PingFang SC','Hiragino Sans GB','Microsoft Yahei','WenQuanYi Micro Hei',sans-serif;max-width:100%;padding:0px 0px 20px 0px;color:#808080;background:#fff;}\r\n"
            + "\r\n"
            + "p{text-align:left;}\r\n"
            + "\r\n"
            + "p,h2,h3,ul,ol,figcaption{margin:0px 30px;}\r\n"
            + "\r\n"
            + "h1{font-size:2.4em;line-height:42px;text-align:center;padding:20px 0px 20px 0px;margin:0px 20px;}\r\n"
            + "h2{font-size:1.8em;line-height:30px;letter-spacing:1px;text-align:left;padding:30px 0px 0px 0px;font-weight:bold;}\r\n"
            + "h3{font-size:1.5em;line-height:30px;letter-spacing:1px;text-align:left;padding:30px 0px 0px 0px;}\r\n"
            + "h3 + h3{padding-top:5px;}\r\n"
            + "\r\n"
            + "p{padding:10px 0px;font-size:1.5em;line-height:30px;letter-spacing:0.6px;}\r\n"
            + "figure img{max-width:100%;padding:0px 0px 30px 0px;margin:0px auto;}\r\n"
            + "figcaption{display:block;color:#bfbfbf;padding:0px 0px 10px 0px;line-height:21px;font-size:1.2em;letter-spacing:0.48px;}\r\n"
            + "\r\n"
            + "header{margin:0px auto 10px auto;width:100%;cursor:pointer;}\r\n"
            + "header img{width:100%;display:block;overflow:hidden;}\r\n"
            + "address{margin:0px auto 0px auto;}\r\n"
            + "\r\n"
            + "blockquote{padding:10px 15px;text-align:left;margin:10px 30px;font-size:14px;color:#b3b3b3;line-height:25px;background:#f7f7f7;}\r\n"
            + "\r\n"
            + "ol,ul{text-align:left;line-height:30px;font-size:1.5em;letter-spacing:0.6px;padding:10px 30px 10px 50px;}\r\n"
            + "\r\n"
            + "hr{border:none;height:1px;margin:20px 30px;overflow:hidden;background:#efefef;}\r\n"
            + ".user-info-img,.user-info-name{display:none;}\r\n"
            + "time{display:block;font-size:13px;color:#bfbfbf;letter-spacing:1px;padding:40px 0px;margin:0px auto;font-style:normal;font-weight:normal;}\r\n"
            + "\r\n"
            + "pre{margin:20px 30px;padding:10px;display:block;background-color:#fafafa;border:1px solid hsl(0,0%,90%);border-radius:5px;overflow:hidden;text-align:left;}\r\n"
            + "code{text-align:left;background-color:transparent !important;white-space:pre-wrap;font:normal 14px Consolas,Monaco,monospace;}\r\n"
            + "p code{background-color:#fafafa !important;border:1px solid hsl(0,0%,90%);border-radius:5px !important;white-space:normal !important;padding:0px 5px;}\r\n"
            + ".tl{text-align:left;}\r\n"
            + ".tr{text-align:right;}\r\n"
            + ".tc{text-align:center;}\r\n"
            + "iframe[data-type=\"v\"],iframe[type=\"v\"]{}\r\n"
            + "\r\n"
            + "@media only screen and (min-width:770px){\r\n"
            + "  h1{font-size:30px;padding:30px;}\r\n"
            + "  .footbar{margin-bottom:20px;}\r\n"
            + "  body{background:#ecf0f1 !important;padding:0px;}\r\n"
            + "  .container{background:#fff;margin:50px auto 100px auto;box-shadow:0px 30px 60px 0px #d3dde2;-webkit-box-shadow:0px 30px 60px 0px #d3dde2;max-width:768px;display:block;overflow:hidden;}\r\n"
            + "}\r\n";
    
    /**
     * Default document for an empty editor. Its onload script moves all body markup into a new div
     * with class container, then removes its own script element by the headscript id. The body
     * starts with empty header, h1 and p elements for the cover, title and first paragraph. The
     * stylesheet is linked by the relative path css/template06.css. HtmlNodeParser splits this
     * text at <body> and </body> to keep the head and tail apart from the editable body.
     */
    String HTML_CONTENT = "<!doctype html>\n" +
            "<html>\n" +
            "<head>\n" +
            "\t<meta charset=\"utf-8\">\n" +
            "\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0\">\n" +
            "\t<meta name=\"format-detection\" content=\"telephone=no\">\n" +
            "\t<meta name=\"format-detection\" content=\"email=no\" />\n" +
            "\t<link href=\"css/template06.css\" rel=\"stylesheet\" type=\"text/css\" media=\"screen\">\n" +
            "\t<script type=\"text/javascript\" id=\"headscript\">\n" +
            "\t\twindow.onload = function() {\n" +
            "\t\t\tvar body = document.querySelectorAll(\"body\")[0];\n" +
            "\t\t\tvar content = document.createElement('div');\n" +
            "\t\t\tcontent.className = 'container';\n" +
            "\t\t\tcontent.innerHTML = body.innerHTML;\n" +
            "\t\t\tbody.innerHTML = '';\n" +
            "\t\t\tbody.appendChild(content);\n" +
            "\t\t\tdocument.querySelector(\"#headscript\").remove();\n" +
            "\t\t}\n" +
            "\t</script>\n" +
            "\t<title>UNTITLED</title>\n" +
            "</head>\n" +
            "<body>\n" +
            "\t<header></header>\n" +
            "    <h1></h1>\n" +
            "    <p></p>\n" +
            "</body>\n" +
            "</html>";
}
