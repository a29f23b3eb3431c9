/*
 * Bundles the surrounding cell list and a last known Location. Either may be null when reading it
 * failed part way.
 */
package com.huawei.juad.android.data;

import android.location.Location;

import java.util.ArrayList;

/**
 * The device's position as last read: the cells around it and the last known location.
 */
public class PositionInfo {
    public ArrayList<CellIdInfo> cellIdInfoList;
    public Location location;
}
