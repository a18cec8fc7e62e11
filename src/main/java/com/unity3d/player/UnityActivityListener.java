package com.unity3d.player;

import android.content.Intent;

/**
 * Receives activity-result and permission-result callbacks; permission results arrive as two
 * strings.
 */
public interface UnityActivityListener {
    void onActivityResult(int i, int i2, Intent intent);

    void onRequestPermissionsResult(int i, String str, String str2);
}
