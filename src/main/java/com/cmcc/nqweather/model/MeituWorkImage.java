/*
 * Serializable thumbnail entry with an integer id and a small image URL.
 */
package com.cmcc.nqweather.model;

import java.io.Serializable;

/**
 * 美图作品缩略图列表对象
 */
public class MeituWorkImage implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String smallUrl;
}
