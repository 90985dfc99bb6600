/*
 * Generic request whose service method is supplied at run time through setApi, carrying a
 * province, IMEI and phone number in a Parameter that the caller builds.
 */
package com.cmcc.nqweather.parser;

import com.cmcc.nqweather.http.RequestBody;

/**
 * Func: 省份选择接口
 */
public class ProvinceCategoryRequest extends RequestBody {

    public ProvinceCategoryRequest() {
        this.servReqInfo = new ServReqInfo();
        this.servReqInfo.intVer = "v1.0";
    }

    public void setApi(String method) {
        this.servReqInfo.method = method;
    }

    public void setParameter(Parameter params) {
        this.parameter = params;
    }

    /**
     * Stays null until setParameter is called.
     */
    public Parameter parameter;

    public class Parameter {
        //标注省份
        public String attencity;
        public String imei;
        public String phonenum;
    }

}
