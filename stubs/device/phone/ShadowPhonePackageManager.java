/*
 * Stand-in for the phone's storage trimming, which Robolectric answers with a no-op: asked to free
 * storage, the phone empties every app's cache that Device loaded.
 */
package phone;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageStats;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowPhonePackageManager extends ShadowApplicationPackageManager {

    @Implementation
    protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
        // Unlike Android, this never calls the observer.
        for (PackageStats stats : Device.stats) {
            stats.cacheSize = 0;
        }
    }
}
