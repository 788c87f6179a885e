package com.dorlenor.ui.dataitem;

/**
 * One entry of the call history; QVClient keeps the latest one.
 */
public class CallLogItem {
}
