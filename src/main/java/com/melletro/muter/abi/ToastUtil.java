package com.melletro.muter.abi;

import android.content.Context;
import android.widget.Toast;

import com.galtenor.kxqp.util.TaskRunner;

/** Short toasts from a string or a string resource, shown on the main thread from any thread. */
public class ToastUtil {
    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        TaskRunner.runOnUiThread(() -> Toast.makeText(context.getApplicationContext(), text, duration).show());
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }
}
