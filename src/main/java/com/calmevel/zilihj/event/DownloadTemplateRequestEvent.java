/*
 * Event carrying the id of a template whose download is requested.
 */
package com.calmevel.zilihj.event;

public class DownloadTemplateRequestEvent {
    public String templateId;

    public DownloadTemplateRequestEvent(String templateId) {
        this.templateId = templateId;
    }
}
