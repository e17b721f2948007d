package com.galrero.pbmobile.sdk.option;

/** Marker of an SDK host's page-jump handler. */
public interface PbPageJumpInter {
}
