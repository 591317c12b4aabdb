/*
 * Events flow one way, from the list views to a host, and are identified only by path strings and
 * positions. No method returns a value, so the receiver applies every change itself.
 */
package com.km.duplicatephotofinder.imagehash;

import java.util.List;

/**
 * Callbacks from the result lists: a checkbox toggled in a group's grid, a group's checked paths
 * to delete, and a photo or group to open in detail.
 */
public interface ScanCallback {
    void onSelectionChanged(String path, int selectedCount);

    void onDeleteRequested(List<String> pathList, int groupPosition);

    void onDetailsRequested(List<String> pathList, int pos, List<String> allSelectedPathList, int groupPosition);
}
