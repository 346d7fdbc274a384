/*
 * Result callback for template extraction: it receives the extracted file on success, or an error.
 */
package com.calmevel.zilihj.model.editor.component;

import java.io.File;

public interface UnZipListener {
    void onSuccess(File file);

    void onError();
}
