/*
 * On a new background thread, takes a template name from the end of the URL, looks for that zip
 * already in the external download folder, and extracts it into a folder of the same name unless
 * index.html is already there. It then reports index.html to the listener. Callbacks run on that
 * worker thread. If the URL does not match or the zip is not present, neither callback is called.
 */
package com.calmevel.zilihj.model.editor.component;

import android.text.TextUtils;

import com.calmevel.zilihj.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnZipUtils {
    public static void unZipFile(final String templateZipUrl, final UnZipListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A URL ending in "template07.zip" gives group 1 = "template07". The unescaped
                    // dot matches any character, and the leading [\w\W]* accepts any prefix.
                    Pattern pattern = Pattern.compile("[\\w\\W]*(template\\d\\d).zip");
                    Matcher matcher = pattern.matcher(templateZipUrl);
                    if (matcher.matches()) {
                        String templateName = matcher.group(1);
                        if (!TextUtils.isEmpty(templateName)) {
                            File srcFile = new File(Utils.getExternalDownloadPath() + "/" + templateName + ".zip");
                            if (srcFile.exists()) {
                                // The target folder is created ahead of extraction; the result of
                                // mkdirs is not checked.
                                File templateDir = new File(Utils.getExternalDownloadPath() + "/" + templateName);
                                if (!templateDir.exists()) {
                                    templateDir.mkdirs();
                                }
                                File templateFile = new File(Utils.getExternalDownloadPath() + "/" + templateName + "/index.html");
                                // An existing index.html counts as a finished extraction and is
                                // returned without unzipping again.
                                if (!templateFile.exists()) {
                                    try {
                                        Utils.unZipFile(srcFile, Utils.getExternalDownloadPath() + "/" + templateName + "/");
                                        if (listener != null) {
                                            listener.onSuccess(templateFile);
                                            return;
                                        }
                                    } catch (IOException e) {
                                        // A failed extraction reports onError, and the folder may
                                        // be left partly filled.
                                        e.printStackTrace();
                                        if (listener != null) {
                                            listener.onError();
                                            return;
                                        }
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onSuccess(templateFile);
                                        return;
                                    } else {
                                        if (listener != null) {
                                            listener.onError();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError();
                    }
                }
            }
        }).start();
    }
}
