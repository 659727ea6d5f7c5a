/*
 * Holds one ad's image link, jump link, package name and button color, filled from a map keyed by
 * server field names.
 */
package com.syverel.manysdk.model;

import java.util.Map;

public class AdInfo {
    public Map<String, Object> adInfo;
    public String imageUrl;
    public String jumpAddress;
    public String packageName;
    public String buttonColor;

    //从map读取广告信息
    public void Json2Object(Map dic) {
        // A null map leaves every field unchanged. The adInfo map is not set here, and a value
        // that is not a String makes its cast throw.
        if (dic != null) {
            imageUrl = (String) dic.get("pic_url");
            jumpAddress = (String) dic.get("url");
            packageName = (String) dic.get("package_str");
            buttonColor = (String) dic.get("button_color");
        }
    }

    @Override
    public String toString() {    //打印结果
        return "imageUrl:" + imageUrl + "  jumpAddress:" + jumpAddress + "  packageName:" + packageName + "   buttonColor:" + buttonColor;
    }
}
