package com.galrero.pbmobile.sdk.pbcloudcertify;

/** SDK handle of the cloud sign-in (PbSDK.login()). */
public class PbLogin {
}
