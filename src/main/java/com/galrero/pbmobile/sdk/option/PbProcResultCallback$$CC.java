/*
 * Gives PbProcResultCallback an empty static onFailure, so calling it ignores the failed result.
 */
package com.galrero.pbmobile.sdk.option;

import android.os.Bundle;

/**
 * <p>
 * 模块调用结果回调，为了通用性，不对用户输入结果做解析，直接将原始结果传递给调用方
 */

public abstract class PbProcResultCallback$$CC {
    public static void onFailure(PbProcResultCallback _this, Bundle failedResult) {
    }
}
