package com.syverel.manysdk.model;

/**
 * 自定义统计事件
 */
public class EventInfo {
    public String eventID;      //事件ID
    public String eventLabel;   //事件标签
    public int eventCount;      //事件次数
    public String eventInfo;    //事件详情
}
