package com.syverel.manysdk.model;

/**
 * 会员信息
 */
public class VipInfo {
}
