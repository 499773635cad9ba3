/*
 * Lists installed apps that hold cache, largest first, and offers a one-tap clear of all caches, a
 * details dialog per app, a memory tab hosted in a fragment, a rating prompt on Sundays and an
 * interstitial ad on back. A worker thread, with this activity as its Runnable, calls
 * retrievedInstallApps(). That method queries each package's size through the hidden
 * getPackageSizeInfo, and a one-permit semaphore keeps a single query pending at a time. The
 * results go back to the UI thread, where showApps() filters, sorts, binds and totals them. The
 * scan, showApps() and clearCache() share newAppInfo, csize and the progress dialog, and the cache
 * tab resets csize before each rescan.
 */
package com.leo.speedbooster;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.Semaphore;

/**
 * Implements Mem.OnShowAd through showAd(), and Runnable so that the activity itself is the body
 * of each scan thread.
 */
@SuppressLint("NewApi")
public class MainUI extends FragmentActivity implements
        Mem.OnShowAd, Runnable {

    /**
     * True while the cache tab is active. Item clicks open the details dialog only in this state,
     * and the memory tab sets it false.
     */
    boolean showingAppList = true;
    private PackageManager pm;
    Button settingsButton;
    TextView info;
    ListView appListView;
    Button clearCacheButton;
    // Serialises the asynchronous package size queries
    final Semaphore semaphore = new Semaphore(1, true);

    /**
     * Scan results, assigned on the UI thread by run() and passed to the adapter in showApps().
     * Null until the first scan returns.
     */
    private List<AppInfo> newAppInfo;
    Button cacheTabButton;
    Button memoryTabButton;
    private AppListAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Total cache of the listed apps, in KB as summed by showApps(). It is divided by 1024 in
     * place once the total passes 1000. The cache tab resets it to 0 before each rescan, otherwise
     * the totals of successive scans would add up.
     */
    private double csize;
    /**
     * Formatted total shown on the clear button, with a KB or MB suffix.
     */
    private String csizestring = "";
    private SharedPreferences preferences;
    /**
     * Mirrors the "mak" preference, which the rating dialog's OK button sets to true. While it is
     * false, the prompt can appear on a Sunday launch.
     */
    private boolean rateDone = false;
    /**
     * API level read once at class load. apilevel below holds the same value.
     */
    static final int apiLevel = Build.VERSION.SDK_INT;
    /**
     * Fragment shown by the memory tab. The same instance is reused each time the tab is opened.
     */
    Mem memoryFragment = new Mem();
    /**
     * Language code, replaced in onCreate by the saved preference or by the device default.
     */
    String lang = "en";
    static final int apilevel = Build.VERSION.SDK_INT;

    /**
     * Set once an interstitial has been shown through showAd(), or once the first back press has
     * been handled. After that, back simply finishes.
     */
    boolean adshown = false;
    boolean isinit=false;

    /**
     * The saved "lang" preference, or the device locale's language if it is absent, is applied
     * before setContentView. That way the layout and every later string lookup use the chosen
     * language.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // getString throws ClassCastException if "lang" was stored as a non-string. The catch
            // then keeps the default "en".
            lang = preferences.getString("lang", Locale.getDefault().getLanguage());
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        Locale locale = new Locale(lang);
        // Locale.setDefault also changes the JVM default, so later locale-sensitive formatting
        // follows the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_main_ui);
        cacheTabButton = (Button) findViewById(R.id.sbooster);
        memoryTabButton = (Button) findViewById(R.id.mbooster);
        clearCacheButton = (Button) findViewById(R.id.cacheclear);
        settingsButton = (Button) findViewById(R.id.button1);
        info = (TextView) findViewById(R.id.info);
        appListView = (ListView) findViewById(R.id.list);

        // One progress dialog is reused by every scan. showApps() dismisses it, and clearCache()
        // may show it again.
        progressDialog = new ProgressDialog(this);
        appListView.setFastScrollEnabled(true);
        adapter = new AppListAdapter(this);
        pm = getPackageManager();
        try {
            progressDialog.setMessage(getResources().getString(
                    R.string.please_wait));
            progressDialog.show();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (lang.equals("ar")) {
            // setTextSize with one argument uses scaled pixels, so in Arabic the clear button's
            // label is set to 18sp.
            clearCacheButton.setTextSize(18);
        }

        // The package scan runs off the UI thread, and the progress dialog stays up until
        // showApps() dismisses it.
        Thread thread = new Thread(this);
        thread.start();
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clicks are handled only while the app list tab is active. The position indexes
                // newAppInfo, which showApps() trimmed to match the adapter.
                if (showingAppList) {
                    showDetails(newAppInfo.get(position).icon,
                            newAppInfo.get(position).appName,
                            newAppInfo.get(position).packageName);
                }
            }
        });
        clearCacheButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The label is reset to the bare clear_cache text because the total it showed no
                // longer applies. The toast appears at once, since the reflective call is sent
                // with a null observer and nothing reports completion.
                clearCache();
                clearCacheButton.setText(getResources().getString(
                        R.string.clear_cache));
                Toast.makeText(
                        MainUI.this,
                        getResources().getString(
                                R.string.all_cache_cleared), Toast.LENGTH_SHORT)
                        .show();
            }
        });
        memoryTabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to the memory tab turns off list clicks and swaps the palette: the
                // memory button gets black text on orange, and the cache button gets the plain
                // background with orange text.
                showingAppList = false;
                // setBackground exists only from Jelly Bean on. Older releases use
                // setBackgroundDrawable.
                if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
                    cacheTabButton.setBackground(getResources().getDrawable(
                            R.drawable.button_background));
                } else {
                    cacheTabButton
                            .setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.button_background));
                }
                memoryTabButton.setTextColor(Color.BLACK);
                memoryTabButton.setBackgroundColor(Color.parseColor("#FAA500"));
                cacheTabButton.setTextColor(Color.parseColor("#FAA500"));
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                try {
                    // The fragment replaces the whole content view, android.R.id.content, and so
                    // covers the list layout. A failure in show or replace is swallowed, and the
                    // transaction is still committed.
                    ft.show(memoryFragment);
                    ft.replace(android.R.id.content, memoryFragment);
                } catch (Exception e) {
                }
                ft.commit();


            }
        });

        cacheTabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returning to the cache tab restarts the whole scan. csize is zeroed first so
                // that showApps() sums only the new results.
                showingAppList = true;
                csize = 0;
                if (apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
                    memoryTabButton.setBackground(getResources().getDrawable(
                            R.drawable.button_background));
                } else {
                    memoryTabButton
                            .setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.button_background));
                }
                cacheTabButton.setTextColor(Color.BLACK);
                cacheTabButton.setBackgroundColor(Color.parseColor("#FAA500"));
                memoryTabButton.setTextColor(Color.parseColor("#FAA500"));
                memoryFragment.remove();
                try {
                    progressDialog.setMessage(getResources().getString(
                            R.string.please_wait));
                    progressDialog.show();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Each tap starts another thread on this activity. Overlapping scans share the
                // same semaphore, so their size queries still go one at a time.
                Thread thread = new Thread(MainUI.this);
                thread.start();


            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Below Honeycomb the Preferences activity is opened, otherwise Preferencet. A
                    // failure to start either one is ignored.
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        Intent mIntent = new Intent(MainUI.this,
                                Preferences.class);
                        startActivity(mIntent);
                    } else {
                        Intent mmIntent = new Intent(MainUI.this,Preferencet.class);
                        startActivity(mmIntent);
                    }
                } catch (Exception e) {
                }
            }
        });
        try {
            // getBoolean throws ClassCastException on a non-boolean value, and rateDone then stays
            // false.
            rateDone = preferences.getBoolean("mak", false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (rateDone == false) {
            // The prompt appears only when the activity is created on a Sunday and the user has
            // not yet accepted. Closing the dialog only cancels it, so it can come back on a later
            // Sunday.
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                askForRating();
            }
        }
        Appodeal.disableNetwork(this, "flurry");
        Appodeal.disableNetwork(this, "mailru");
        Appodeal.disableNetwork(this, "applovin");
        Appodeal.disableNetwork(this, "cheetah");
        Appodeal.disableNetwork(this, "inmobi");
        String appKey = "YOUR_APPODEAL_APP_KEY";
        Appodeal.initialize(this, appKey, 1);
        // The same ad type, 1, is passed to initialize, cache, isLoaded and show, so showAd() and
        // showAdOrFinish() look for the ad cached here.
        Appodeal.cache(this, 1);
        // Every interstitial callback is empty. adshown is tracked in showAd() and handleBack()
        // instead.
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {

            }

            @Override
            public void onInterstitialFailedToLoad() {

            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialClosed() {

            }
        }
        );
    }

    /**
     * Builds the rating dialog. OK stores "mak" as true, so onCreate stops offering the dialog,
     * and then opens the app's store page through a market: URI. Any exception, such as no app
     * handling that URI, is printed.
     */
    public void askForRating() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getResources().getString(R.string.rateus));
        b.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            preferences = PreferenceManager
                                    .getDefaultSharedPreferences(MainUI.this);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("mak", true);
                            // commit writes synchronously, so the flag is stored before the store
                            // activity starts.
                            editor.commit();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri
                                    .parse("market://details?id=com.leo.speedbooster"));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        b.setNegativeButton(getResources().getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        try {
            b.show();
        } catch (Exception e) {
        }
    }

    /**
     * Asks the system, through the hidden freeStorageAndNotify found by reflection, for
     * 100,000,000,000 bytes of free space, and then empties the list. The call is made twice, each
     * time with a null observer, so the method never waits for a result. Any reflection or
     * permission failure is swallowed, and the UI is cleared anyway.
     */
    private void clearCache() {
        // Requesting far more free space than exists makes the system trim all app caches
        try {
            PackageManager pm = getPackageManager();
            Class<?> packageManagerClass = Class
                    .forName("android.content.pm.PackageManager");
            Method freeStorageAndNotify = packageManagerClass.getMethod(
                    "freeStorageAndNotify",
                    new Class[]{long.class,
                            IPackageDataObserver.class});
            freeStorageAndNotify.invoke(pm, 100000000000l,
                    null);
        } catch (Exception ignored) {
        }
        try {
            PackageManager pm = getPackageManager();
            Class<?> packageManagerClass = Class
                    .forName("android.content.pm.PackageManager");
            Method freeStorageAndNotify = packageManagerClass.getMethod(
                    "freeStorageAndNotify",
                    new Class[]{long.class,
                            IPackageDataObserver.class});
            freeStorageAndNotify.invoke(pm, 100000000000l,
                    null);
        } catch (Exception e) {
        }
        try {
            // The list is emptied and the info view takes its place. If no scan has returned yet,
            // newAppInfo is null, the NullPointerException lands in the catch, and the progress
            // dialog is shown so that it stays up until showApps() runs.
            newAppInfo.clear();
            adapter.notifyDataSetChanged();
            appListView.setVisibility(View.INVISIBLE);
            info.setVisibility(View.VISIBLE);
        } catch (Exception ee) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

    }
    /**
     * Returns true without inflating anything, so the menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * Orders entries by descending cacheSize.
     */
    public class CacheSizeComparator implements Comparator<AppInfo> {
        @Override
        public int compare(AppInfo first, AppInfo second) {
            // For sizes 5 and 20, compare(entry with 5, entry with 20) is positive, so the 20 KB
            // entry sorts first.
            return Double.compare(second.cacheSize, first.cacheSize);
        }
    }

    /**
     * Builds one AppInfo per installed package and returns them in package-manager order,
     * unsorted. Each entry is added at once, but its fields are filled in later by a size
     * callback. The permit taken before each query is released by that callback, so the next
     * iteration's acquire waits for the previous answer. getMethod's NoSuchMethodException is
     * thrown while the permit is held and passes to the caller.
     */
    public List<AppInfo> retrievedInstallApps()
            throws NoSuchMethodException {
        List<AppInfo> applicationInfo = new ArrayList<AppInfo>();
        final PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);

        for (int i = 0; i < packages.size(); i++) {
            final PackageInfo p = packages.get(i);
            final AppInfo newApplicationInfo = new AppInfo();
            try {
                semaphore.acquire();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // getPackageSizeInfo is not public API, so it is looked up by reflection on the
            // runtime class, once for each package.
            final Method getPackageSizeInfo = pm.getClass().getMethod(
                    "getPackageSizeInfo", String.class,
                    IPackageStatsObserver.class);

            try {
                getPackageSizeInfo.invoke(pm, p.packageName,
                        new IPackageStatsObserver.Stub() {

                            @Override
                            public void onGetStatsCompleted(PackageStats pStats,
                                                            boolean succeeded) throws RemoteException {
                                // PackageStats.cacheSize is in bytes, and dividing by 1024.0 gives
                                // KB. For example, 2,097,152 bytes becomes 2048.0.
                                newApplicationInfo.cacheSize = pStats.cacheSize / 1024.0d;

                                List<AppInfo> applicationInfo = new ArrayList<AppInfo>();
                                applicationInfo.add(newApplicationInfo);
                                for (int k = 0; k < applicationInfo.size(); k++) {
                                    // Name, package and icon are filled in only when some cache
                                    // exists. Zero-cache entries stay unnamed and are removed
                                    // later in showApps().
                                    if (newApplicationInfo.cacheSize != 0) {
                                        newApplicationInfo.appName = p.applicationInfo
                                                .loadLabel(pm).toString();

                                        newApplicationInfo.packageName = p.applicationInfo.packageName;
                                        newApplicationInfo.icon = p.applicationInfo
                                                .loadIcon(pm);
                                    }
                                }
                                // The permit is released only after the fields are written. So the
                                // next query, and the caller's final acquire, see a finished
                                // entry.
                                semaphore.release();

                            }
                        });
                // No callback comes when the query throws, so the permit is given back here.
            } catch (IllegalArgumentException e) {
                semaphore.release();
            } catch (IllegalAccessException e) {
                semaphore.release();
            } catch (InvocationTargetException e) {
                semaphore.release();
            }
            // Each entry is added whether or not its query succeeded. An entry whose cache stays 0
            // is dropped later by showApps().
            applicationInfo.add(newApplicationInfo);
        }
        // The last package's answer is in once its callback releases the permit.
        try {
            semaphore.acquire();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // The permit is handed back so that the semaphore is free for the next scan.
        semaphore.release();

        return applicationInfo;
    }

    /**
     * Runs on a worker thread because retrievedInstallApps() blocks on the semaphore. The results
     * are then handed to newAppInfo and showApps() on the UI thread, where the list and its views
     * are used. Without the hidden size query the list stays empty.
     */
    @Override
    public void run() {
        // Starts as an empty list, so a failed lookup still leads to showApps(), which then hides
        // the list and shows the info view.
        List<AppInfo> scanned = new ArrayList<AppInfo>();
        try {
            scanned = retrievedInstallApps();
        } catch (NoSuchMethodException e) {
            // The lookup failed with the permit taken.
            semaphore.release();
            e.printStackTrace();
        }
        // Copied into a final local so that the UI-thread Runnable can read it.
        final List<AppInfo> found = scanned;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // newAppInfo is assigned only on the UI thread, where the click listener and
                // clearCache() read it.
                newAppInfo = found;
                showApps();
            }
        });
    }

    /**
     * Must run on the UI thread. It drops entries whose cache is exactly zero, sorts the remaining
     * ones largest cache first, binds them to the list, and totals their sizes into csize.
     */
    public void showApps() {
        // The exact comparison with 0.0 holds because cacheSize is a whole byte count divided by
        // 1024. It is 0 only when no bytes are cached.
        ListIterator<AppInfo> it = newAppInfo.listIterator();
        while (it.hasNext()) {
            if (it.next().cacheSize == 0.0d) {
                it.remove();
            }
        }
        // Every size is in by now: the answers came in on the UI thread before this ran.
        Collections.sort(newAppInfo, new CacheSizeComparator());
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        info.setVisibility(View.INVISIBLE);
        // The filtered, sorted list goes to the adapter, and the adapter is set again on the list
        // view, which redraws it from the first row.
        adapter.setListItems(newAppInfo);
        appListView.setAdapter(adapter);

        // Adds the KB sizes onto csize. This starts from whatever value csize held before, which
        // is 0 after a cache-tab reset.
        ListIterator<AppInfo> ittt = newAppInfo.listIterator();
        while (ittt.hasNext()) {
            csize += ittt.next().cacheSize;
        }
        try {
            // A total under 1000 KB stays in KB, and a larger total is converted to MB. For
            // example, 800 + 700 = 1500 KB becomes 1500 / 1024 ≈ 1.46, which is passed to
            // AppListAdapter.round with scale 1 and ROUND_HALF_UP. csize then holds the MB value.
            if (csize < 1000) {
                csizestring = ""
                        + AppListAdapter.round(csize, 1, BigDecimal.ROUND_HALF_UP)
                        + " KB";
            }
            if (csize > 1000) {
                csize = csize / 1024;
                csizestring = ""
                        + AppListAdapter.round(csize, 1, BigDecimal.ROUND_HALF_UP)
                        + " MB";
            }
        } catch (Exception e) {
        }
        // With entries present, the list is made visible and the button label becomes the
        // clear_cache string, a space, and the total in parentheses. With no entries, the list is
        // removed from the layout and the info view is shown.
        if (newAppInfo.size() > 0) {
            if (appListView.getVisibility() != View.VISIBLE) {
                appListView.setVisibility(View.VISIBLE);
            }
            clearCacheButton
                    .setText((getResources().getString(R.string.clear_cache) + " ")
                            + "(" + csizestring + ")");
        } else {
            appListView.setVisibility(View.GONE);
            info.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens a dialog for one package, with buttons to launch it, uninstall it, show its system
     * settings page, or close. The label and icon are loaded again from the package manager by
     * packageName. If that fails, for instance because the package was removed after the scan, the
     * error is printed and the dialog opens with its default views.
     */
    @SuppressLint("NewApi")
    public void showDetails(Drawable icon, String appName, final String packageName) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.details);
        final ImageView iconView = (ImageView) dialog
                .findViewById(R.id.imagedet);
        TextView nameView = (TextView) dialog.findViewById(R.id.appname);
        Button openButton = (Button) dialog.findViewById(R.id.button1);
        Button uninstallButton = (Button) dialog.findViewById(R.id.button2);
        Button detailsButton = (Button) dialog.findViewById(R.id.button3);
        Button closeButton = (Button) dialog.findViewById(R.id.button4);

        try {
            nameView.setText(pm.getApplicationInfo(packageName, 0).loadLabel(pm));
            if (apiLevel < Build.VERSION_CODES.JELLY_BEAN) {
                iconView.setBackgroundDrawable(pm.getApplicationInfo(packageName, 0)
                        .loadIcon(pm));
            } else {
                iconView.setBackground(pm.getApplicationInfo(packageName, 0).loadIcon(
                        pm));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager manager = getPackageManager();
                try {
                    // getLaunchIntentForPackage returns null for a package with no launcher
                    // activity. The resulting NullPointerException is swallowed, and nothing
                    // opens.
                    Intent i = manager.getLaunchIntentForPackage(packageName);
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(i);
                } catch (Exception e) {
                }
            }
        });
        uninstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_UNINSTALL_PACKAGE exists from Ice Cream Sandwich on. Older releases send
                // ACTION_DELETE with the same package: URI.
                if (apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Uri packageUri = Uri.parse("package:" + packageName);
                    Intent uninstallIntent = new Intent(
                            Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                    startActivity(uninstallIntent);
                } else {
                    Uri packageURI = Uri.parse("package:" + packageName);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
                            packageURI);
                    startActivity(uninstallIntent);
                }
            }
        });
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    try {
                        Intent intent = new Intent();
                        final String SCHEME = "package";
                        // From Gingerbread on, the public settings action with a package: URI
                        // opens the app page. Before that, the settings app's InstalledAppDetails
                        // activity is started directly. The package goes under the extra key "pkg"
                        // on Froyo and under "com.android.settings.ApplicationPkgName" on older
                        // releases.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            MainUI.this.startActivity(new Intent(
                                    android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse(SCHEME + ":" + packageName)));
                        } else {
                            final String APP_PKG_NAME = android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO
                                    ? "pkg" : "com.android.settings.ApplicationPkgName";
                            intent.setAction("android.intent.action.VIEW");
                            intent.setClassName(
                                    "com.android.settings",
                                    "com.android.settings.InstalledAppDetails");
                            intent.putExtra(APP_PKG_NAME, packageName);

                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns true if any network from getAllNetworkInfo is connected and has the type name WIFI
     * or MOBILE, compared without regard to case. Other types do not count.
     */
    private boolean checknet() {
        boolean haveConnectedWifi = false, haveConnectedMobile = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }


    /**
     * Shows the interstitial cached in onCreate only when it has loaded. It then sets adshown, so
     * a later back press finishes instead of showing another ad.
     */
    @Override
    public void showAd() {
        if (Appodeal.isLoaded(1)) {
            Appodeal.show(this, 1);
            adshown = true;
        }
    }

    /**
     * Back is handled here and consumed, so it does not reach onBackPressed as well and
     * handleBack() runs once for a single press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The superclass handles the press first, which can finish the activity, and handleBack() then
     * runs as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handleBack();
    }

    /**
     * The first back press offers the interstitial through showAdOrFinish() and sets adshown
     * whether or not an ad appeared. Any later press finishes, as does any press after showAd()
     * has displayed an ad.
     */
    public void handleBack() {

        if (adshown==false) {
            showAdOrFinish();
            adshown = true;
        } else {
            finish();
        }
    }
    /**
     * Shows the interstitial if it has loaded, and otherwise finishes, so with no ad ready the
     * first back press exits directly.
     */
    private void showAdOrFinish() {

        if (Appodeal.isLoaded(1)) {
            Appodeal.show(this, 1);
        } else {
            finish();
        }
    }

}
