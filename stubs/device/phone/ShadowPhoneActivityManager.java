/*
 * Stand-in for the phone's per-process memory, which Robolectric lacks: answers
 * getProcessMemoryInfo for the pids that Device loaded. Ending a package's background processes
 * stops its running services, as on the phone.
 */
package phone;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

@Implements(ActivityManager.class)
public class ShadowPhoneActivityManager extends ShadowActivityManager {
    /** Proportional set size in KB of each running pid. */
    static final Map<Integer, Integer> pss = new HashMap<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer kb = pss.get(pids[i]);
            // Only dalvikPss is filled here, unlike Android, which also sets native and other PSS.
            infos[i].dalvikPss = kb == null ? 0 : kb;
        }
        return infos;
    }

    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        super.killBackgroundProcesses(packageName);
        getRunningServices(Integer.MAX_VALUE).removeIf(service -> service.service.getPackageName().equals(packageName));
    }

    @Resetter
    public static void reset() {
        ShadowActivityManager.reset();
        pss.clear();
    }
}
