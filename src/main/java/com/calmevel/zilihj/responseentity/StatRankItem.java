/*
 * Serializable ranking entry: an article id, its title and an int count.
 */
package com.calmevel.zilihj.responseentity;

import java.io.Serializable;

public class StatRankItem implements Serializable {

    public String articleId;
    public String title;
    public int count;
}
