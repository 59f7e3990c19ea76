/*
 * Provides one static hook that takes a BottomNavigationView and leaves it unchanged.
 */
package com.fendanix.videodownloader.util;

import android.support.design.widget.BottomNavigationView;

public class BottomNavigationHelper {

    // Currently does nothing
    public static void disableShiftMode(BottomNavigationView view) {

    }
}
