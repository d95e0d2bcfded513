/*
 * States stored on the record objects in TestData, which sets only CHECK and DONE.
 */
package com.cyleto.nshare.cash.model;

public enum RecordState {
    UNKNOW,
    CHECK,
    DONE
}
