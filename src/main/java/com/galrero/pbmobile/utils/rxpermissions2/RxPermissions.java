package com.galrero.pbmobile.utils.rxpermissions2;

/** Runtime permission helper handle (the startup page keeps a field of this type). */
public class RxPermissions {
}
