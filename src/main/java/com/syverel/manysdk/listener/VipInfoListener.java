/*
 * Callback pair for a membership-info request, which delivers a VipInfo on success or an
 * ErrorInfo.
 */
package com.syverel.manysdk.listener;

import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.VipInfo;

public interface VipInfoListener {
    /**
     * 获取会员信息成功
     */
    void getVipInfoSuccess(VipInfo vipInfo);

    /**
     * 获取会员信息失败
     */
    void getVipInfoFailure(ErrorInfo errorInfo);
}
