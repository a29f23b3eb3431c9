/*
 * Holds one cell tower's identifiers and radio type as plain public fields.
 */
package com.huawei.juad.android.data;

/**
 * One cell tower as CellIdInfoUtil reads it.
 */
public class CellIdInfo {
    public int cellId;
    public int mcc;
    public int mnc;
    public int lac;
    public String radioType;
}
