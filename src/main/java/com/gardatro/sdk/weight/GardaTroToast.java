/*
 * Shows the text as a short Android toast.
 */
package com.gardatro.sdk.weight;

import android.content.Context;
import android.widget.Toast;

public class GardaTroToast {

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
