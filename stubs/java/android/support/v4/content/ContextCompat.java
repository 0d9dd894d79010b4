package android.support.v4.content;

import android.content.Context;
import android.os.Process;

/**
 * Replacement for support-v4's ContextCompat (served only as an AAR): the one member the code
 * calls, asking the Context.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
