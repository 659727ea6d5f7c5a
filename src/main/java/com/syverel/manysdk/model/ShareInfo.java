/*
 * Plain public holder for the title, text and link of shared content.
 */
package com.syverel.manysdk.model;

/**
 * 分享内容
 */
public class ShareInfo {
    public String title;
    public String content;
    public String url;
}
