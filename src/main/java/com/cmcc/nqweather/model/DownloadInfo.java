/*
 * Response record for a downloadable item, with link, size, image, name, code and configId
 * strings.
 */
package com.cmcc.nqweather.model;

/**
 * 下载图标信息对象
 */
public class DownloadInfo extends ResponseData {

    public String downLink;
    public String fileSize;
    public String loadImage;
    public String loadName;
    public String loadCode;
    public String configId;

}
