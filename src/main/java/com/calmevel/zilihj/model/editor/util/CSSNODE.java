/*
 * CSS length unit suffixes for pixels, percent and em.
 */
package com.calmevel.zilihj.model.editor.util;

public interface CSSNODE {
	String PX = "px";
	String PERCENT = "%";
	String EM = "em";
}
