/*
 * Detail wrapper pairing one MeituDetailObject with praised and tipped flags that are kept as
 * strings. getDetails and setDetails read and write the single detail field, and nothing here
 * parses the flag strings.
 */
package com.cmcc.nqweather.model;

/**
 * 美图作品详情信息对象
 */
public class MeituObject {

    private MeituDetailObject detail;
    private String isPraised; // 是否已点赞
    private String isTiped; // 是否已打赏

    public String getIsPraised() {
        return isPraised;
    }

    public void setIsPraised(String isPraised) {
        this.isPraised = isPraised;
    }

    public String getIsTiped() {
        return isTiped;
    }

    public void setIsTiped(String isTiped) {
        this.isTiped = isTiped;
    }

    public MeituDetailObject getDetails() {
        return detail;
    }

    public void setDetails(MeituDetailObject details) {
        detail = details;
    }

}
