/*
 * Payload-free event marking that a new article was published; it carries nothing.
 */
package com.calmevel.zilihj.event;

public class NewArticlePublished {

    public NewArticlePublished() {

    }
}
