/*
 * Callback of an SDK procedure, which reports either success or a failure given as a message
 * string or as a result Bundle.
 */
package com.galrero.pbmobile.sdk.option;

import android.os.Bundle;

/** Result of an SDK procedure; the raw result goes to the caller unparsed. */
public interface PbProcResultCallback {
    void onSuccess();

    void onFailure(String msg);

    default void onFailure(Bundle failedResult) {
        PbProcResultCallback$$CC.onFailure(this, failedResult);
    }
}
