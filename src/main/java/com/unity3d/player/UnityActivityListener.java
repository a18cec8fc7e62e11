/*
 * Callback contract for receiving activity results and permission-request results.
 */
package com.unity3d.player;

import android.content.Intent;

public interface UnityActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onRequestPermissionsResult(int requestCode, String permissions, String grantResults);
}
