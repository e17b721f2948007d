package com.galrero.h5browser.view;

/** Helper handle of a web view page (FunctionNavigator keeps one). */
public class PbWebViewTool {
}
