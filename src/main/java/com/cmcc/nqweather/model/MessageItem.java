/*
 * List row that wraps a WeatherObject with add-button, delete-shown and deleted flags.
 */
package com.cmcc.nqweather.model;

public class MessageItem {

    public WeatherObject weatherObj;
    public boolean isAddBtn;
    public boolean isDelShow;
    public boolean isDel;

}
