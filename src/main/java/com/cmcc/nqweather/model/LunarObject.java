/*
 * Lunar calendar day record whose string fields start empty, so they read as empty text rather
 * than null until assigned. The nine-argument constructor stores zhanfang, baiji and calendar into
 * meiritaishenzhanfang, pengzubaiji and lunarcalendar, and the other arguments into same-named
 * fields. A null argument stores null over the default.
 */
package com.cmcc.nqweather.model;

public class LunarObject extends ResponseData {

    public String id = "";
    public String meiritaishenzhanfang = "";
    public String pengzubaiji = "";
    public String wuxing = "";
    public String chong = "";
    public String ji = "";
    public String yi = "";
    public String lunarcalendar = "";
    public String date = "";

    public LunarObject() {
    }

    public LunarObject(String id, String zhanfang, String baiji, String wuxing, String chong, String ji, String yi,
                       String calendar, String date) {
        this.id = id;
        meiritaishenzhanfang = zhanfang;
        pengzubaiji = baiji;
        this.wuxing = wuxing;
        this.chong = chong;
        this.ji = ji;
        this.yi = yi;
        lunarcalendar = calendar;
        this.date = date;
    }

}
