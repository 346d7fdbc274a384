/*
 * Holds one page of tag records read from a JSON reply. The page counters sit directly on the
 * response object, while the tag list sits one level down under data.rows. Each Tag keeps the raw
 * field values: timestamps stay as text, and nothing here checks, sorts or converts them.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.net.BaseResponse;

import java.util.ArrayList;

public class TagsResponse extends BaseResponse{

    /**
     * total : 10
     * pageNumber : 0
     * pageSize : 10
     * totalPages : 1
     * rows : [{"id":"11081","name":"养生国学","icon":"sadasdasdas","treePath":"0","grade":1,"delTag":0,"createTime":"2016-09-13T13:54:31.000+0000","updateTime":"2016-09-13T13:54:31.000+0000","description":"养生国学","type":1,"order":60,"englishName":"好","recommend":false},{"id":"11085","name":"破产破产","icon":"wwwrwerwerwe","treePath":"0","grade":1,"delTag":0,"createTime":"2016-09-13T14:01:23.000+0000","updateTime":"2016-09-13T14:01:23.000+0000","description":"dasdasds","type":1,"order":10,"englishName":"please","recommend":true},{"id":"11086","name":"资讯","icon":"www","treePath":"0","grade":1,"delTag":0,"createTime":"2016-09-13T14:09:52.000+0000","updateTime":"2016-09-13T14:09:52.000+0000","description":"www","type":1,"order":50,"englishName":null,"recommend":true},{"id":"11087","name":"运动的那点事","icon":null,"treePath":"0","grade":1,"delTag":0,"createTime":"2016-09-13T14:18:19.000+0000","updateTime":"2016-09-13T14:18:19.000+0000","description":"运动","type":1,"order":70,"englishName":null,"recommend":false},{"id":"11088","name":"音乐音乐","icon":"sadsadasdas","treePath":"0","grade":1,"delTag":0,"createTime":"2016-09-13T14:18:49.000+0000","updateTime":"2016-09-13T14:18:49.000+0000","description":"tan I ","type":1,"order":20,"englishName":"safdasfasfasf","recommend":true},{"id":"11089","name":"正白沙","icon":"33","treePath":"0","grade":1,"delTag":0,"createTime":"2016-09-13T14:40:45.000+0000","updateTime":"2016-09-13T14:40:45.000+0000","description":"sddfdf","type":1,"order":22,"englishName":null,"recommend":true},{"id":"11090","name":"时尚","icon":null,"treePath":"0","grade":1,"delTag":0,"createTime":"2016-09-13T14:42:39.000+0000","updateTime":"2016-09-13T14:42:39.000+0000","description":"时尚","type":1,"order":30,"englishName":null,"recommend":false},{"id":"11091","name":"情感","icon":null,"treePath":"0","grade":1,"delTag":0,"createTime":"2016-09-13T14:44:03.000+0000","updateTime":"2016-09-13T14:44:03.000+0000","description":"情感","type":1,"order":40,"englishName":null,"recommend":false},{"id":"11092","name":"Android","icon":null,"treePath":"0","grade":1,"delTag":0,"createTime":"2016-09-13T14:45:16.000+0000","updateTime":"2016-09-13T14:45:16.000+0000","description":"Android","type":1,"order":80,"englishName":null,"recommend":false},{"id":"11093","name":"感人故事","icon":null,"treePath":"0","grade":1,"delTag":0,"createTime":"2016-09-13T14:45:47.000+0000","updateTime":"2016-09-13T14:45:47.000+0000","description":"感人故事","type":1,"order":90,"englishName":null,"recommend":false}]
     */
    public Content data;
    /**
     * These are page counters as sent. In the sample, total 10 with pageSize 10 gives totalPages
     * 1, and pageNumber starts at 0.
     */
    public int pageNumber;
    public int pageSize;
    public int total;
    public int totalPages;

    /**
     * Matches the nested data object. rows has no initial value, so it stays null unless the
     * decoder fills it; check it before iterating.
     */
    public static class Content {
        public ArrayList<Tag> rows;
    }
    /**
     * A single tag entry. The id is held as a string, matching the quoted ids in the sample.
     */
    public static class Tag{
        /**
         * id : 11081
         * name : 养生国学
         * icon : sadasdasdas
         * treePath : 0
         * grade : 1
         * delTag : 0
         * createTime : 2016-09-13T13:54:31.000+0000
         * updateTime : 2016-09-13T13:54:31.000+0000
         * description : 养生国学
         * type : 1
         * order : 60
         * englishName : 好
         * recommend : false
         */

        public String id;
        public String name;
        /**
         * Several sample rows send null here, so expect null.
         */
        public String icon;
        public String treePath;
        public int grade;
        public int delTag;
        /**
         * This is the server's timestamp text, in an ISO-style form with a +0000 offset in the
         * sample. It is not parsed into a date anywhere here.
         */
        public String createTime;
        public String updateTime;
        public String description;
        public int type;
        public int order;
        /**
         * Most sample rows send null for this field.
         */
        public String englishName;
        /**
         * This is a primitive boolean, so a missing key leaves it false rather than null.
         */
        public boolean recommend;
    }
}
