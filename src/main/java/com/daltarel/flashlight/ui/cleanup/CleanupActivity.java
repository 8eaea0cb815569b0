/*
 * During onCreate, walks the running processes, asks the system to end the background processes of
 * every other package that runs at service importance or lower, and shows the number of such
 * requests. All of this runs synchronously on the main thread before the screen first draws.
 */
package com.daltarel.flashlight.ui.cleanup;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.daltarel.flashlight.R;

/**
 * Speed-up: ends the background processes of the other apps and says how many.
 */
public class CleanupActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, CleanupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText(getString(R.string.cleanup_done, cleanUp()));
        setContentView(text);
    }

    private int cleanUp() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int count = 0;
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            // Importance values grow as a process matters less, so this keeps service, cached and
            // background processes and skips foreground and visible ones.
            if (process.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE
                    && process.pkgList != null) {
                for (String pkg : process.pkgList) {
                    // The app's own package is skipped so it never ends its own processes.
                    if (!pkg.equals(getPackageName())) {
                        manager.killBackgroundProcesses(pkg);
                        // Counts requests, not confirmed kills, and a package listed in several
                        // processes is counted once for each.
                        count++;
                    }
                }
            }
        }
        return count;
    }
}
