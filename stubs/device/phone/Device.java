/*
 * Stand-in for the phone that the app runs on under Robolectric: its installed apps with their
 * cache sizes, its running services with pid and memory, and its free RAM, put into Robolectric's
 * package and activity managers. It reads stubs/device.txt, or the file that -Ddevice names.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Device {
    /** The cache sizes that getPackageSizeInfo answers with, one per installed app. */
    static final List<PackageStats> stats = new ArrayList<>();

    public static void load() throws Exception {
        load(new String(Files.readAllBytes(Paths.get(System.getProperty("device", "stubs/device.txt"))), "UTF-8"));
    }

    /** Loads a device described in the lines of device.txt. */
    public static void load(String text) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        stats.clear();
        for (String line : text.split("\n")) {
            String[] f = line.trim().split("\\s+", 5);
            if (f[0].equals("app")) {
                PackageInfo info = new PackageInfo();
                info.packageName = f[1];
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = f[1];
                info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED
                        | (f[3].equals("system") ? ApplicationInfo.FLAG_SYSTEM : 0);
                info.applicationInfo.nonLocalizedLabel = f[4];
                packages.addPackage(info, stats(f[1], Long.parseLong(f[2])));
                // Each app can be opened from the launcher.
                ComponentName main = new ComponentName(f[1], f[1] + ".Main");
                packages.addActivityIfNotPresent(main);
                IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
                launcher.addCategory(Intent.CATEGORY_LAUNCHER);
                packages.addIntentFilterForActivity(main, launcher);
            } else if (f[0].equals("service")) {
                ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
                service.service = new ComponentName(f[1], f[1] + ".Service");
                service.pid = Integer.parseInt(f[2]);
                services.add(service);
                ShadowPhoneActivityManager.pss.put(service.pid, Integer.parseInt(f[3]));
            } else if (f[0].equals("avail")) {
                memory.availMem = Long.parseLong(f[1]);
            }
        }
        // The app's own package is installed too, with no cache.
        PackageInfo self = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS);
        packages.addPackage(self, stats(self.packageName, 0));
        shadowOf(am).setServices(services);
        shadowOf(am).setMemoryInfo(memory);
    }

    private static PackageStats stats(String packageName, long cacheBytes) {
        PackageStats packageStats = new PackageStats(packageName);
        packageStats.cacheSize = cacheBytes;
        stats.add(packageStats);
        return packageStats;
    }
}
