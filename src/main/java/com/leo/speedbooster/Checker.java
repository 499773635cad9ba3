/*
 * A started Android service that, on each start, reloads user preferences and then checks two
 * things: the total cache of installed packages, and the memory held by running services. The
 * cache path runs on a worker thread. It queries package sizes by reflection one at a time,
 * compares the total with the chosen limit, and then either clears the cache or posts a notice.
 * The task path starts only when RAM use is above the chosen percentage. A worker thread collects
 * the running services, then the main looper filters and sums them, and finally the code either
 * kills those tasks or reports them. The two paths share the size and task fields across threads.
 * Most notifier methods reset those totals and call stopSelf when they finish.
 */
package com.leo.speedbooster;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Semaphore;

public class Checker extends Service {
    /**
     * Sum of cache sizes in MB, added to by each package-size callback. It is reset at the start
     * of each run and after the limit check.
     */
    double totalCacheSize = 0;
    boolean auto = true;
    double cacheSizeMb = 0;
    SharedPreferences preferences;
    boolean cleanerEnabled = true;
    boolean cacheCleanEnabled = true;
    boolean autoCleanEnabled = true;
    boolean taskCheckEnabled = true;
    boolean killTasksEnabled = true;
    /**
     * Memory in MB of the tasks kept after filtering, with taskCount holding how many there are.
     * notifyKilled and notifyRunning set both back to 0.
     */
    int taskMemory = 0;
    int taskCount = 0;
    /**
     * RAM-use limit set from the pref5 string in onStartCommand.
     */
    int percentThreshold = 0;
    int percentUsed = 0;
    /**
     * Raw preference strings, compared by exact text. A value other than the listed ones matches
     * no branch.
     */
    String sizeThreshold, ramThreshold;
    /**
     * The field initializer runs at construction, so context is the service itself. The notifiers
     * use it for resources and PendingIntents.
     */
    Context context = this;
    /**
     * Running-service entries from getRunningApps. They are filtered in place on the main looper
     * and later read by the kill thread.
     */
    private List<AppInfo> newAppInfo = null;
    NotificationManager notificationManager;

	/**
	 * Returning null means clients cannot bind, so the service runs only through start calls.
	 */
	@Override
    public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate(){
        super.onCreate();
    }
	/**
	 * Runs for every start. It resets the cache total and reloads every preference, so a changed
	 * setting applies from the next start.
	 */
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) { 
        
        totalCacheSize = 0; //refresh the total cache
        System.out.println("service started => checker");
         // Defaults apply when a key was never saved: a 5 MB cache limit, a 70 percent RAM limit,
         // and every switch on.
         preferences = PreferenceManager.getDefaultSharedPreferences(this);
         sizeThreshold = preferences.getString("pref_type", "> 5 MB");
         ramThreshold  = preferences.getString("pref5", "> 70 %");
         cleanerEnabled = preferences.getBoolean("pref8", true);
         taskCheckEnabled = preferences.getBoolean("pref3", true);
        killTasksEnabled = preferences.getBoolean("pref4", true);
        cacheCleanEnabled = preferences.getBoolean("pref_opt2", true);
        autoCleanEnabled = preferences.getBoolean("pref_opt1", true);

        // Only these five strings set percentThreshold. Any other value leaves the value from an
        // earlier start on this instance, or 0 on a new one, and then any percentUsed above 0
        // passes the check below.
        if (ramThreshold.equals("> 50 %"))percentThreshold = 50;
        if (ramThreshold.equals("> 60 %"))percentThreshold = 60;
        if (ramThreshold.equals("> 70 %"))percentThreshold = 70;
        if (ramThreshold.equals("> 80 %"))percentThreshold = 80;
        if (ramThreshold.equals("> 90 %"))percentThreshold = 90;

      // Percentage of RAM in use, from available MB (getAvailableMemory) and total MB
      // (getTotalMemory). Example: 600 MB free of 2000 MB gives 600*100/2000 = 30, so 70 percent
      // used. Integer division truncates, so 599 MB free also gives 70.
      percentUsed = (int)(100 - (getAvailableMemory() * 100)/getTotalMemory() );

    if (cleanerEnabled){ //if cleaner has been enabled
     if(cacheCleanEnabled) { //if cache cleaning is enabled
                 checkCache();
        }
         // Example: with a threshold of 70, a percentUsed of 72 starts checkTasks but exactly 70
         // does not, because the test is strictly greater.
         if (taskCheckEnabled&&(percentUsed > percentThreshold)) { //if task killing is enabled and check the ram usage
        checkTasks();
    }
        // checkCache and checkTasks work on their own threads, so this may run before they finish.
        // Their notification methods call stopSelf again when they are done.
        stopSelf(); //stop the service
       }else
        stopSelf();// if cleaner is disabled => stop service

    // START_NOT_STICKY: the system does not recreate the service after killing it.
    // Each run comes only from an explicit start.
    return START_NOT_STICKY;
    }
	
    /**
     * Runs on a new thread, so the reflective size queries and the waits between them stay off the
     * main thread.
     */
    public void checkCache(){ 
        Thread run = new Thread(new Runnable(){
            public void run() {
        // One fair permit keeps a single size request in flight. Each loop pass takes the permit
        // and the observer callback gives it back, so each package waits for the previous answer.
        final Semaphore sem = new Semaphore(1, true);
        System.out.println("service started =checker");
        PackageManager pm = getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        // Flags 0 lists the packages with no extra information, and each listed package is queried
        // in turn.
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo p = packages.get(i);
            try {
                sem.acquire();
            } catch (InterruptedException e3) {
                e3.printStackTrace();
            }
            try {
                          // getPackageSizeInfo is reached by reflection. If it is missing or throws,
                          // the exception is swallowed and no size is added for that package.
                          Method getPackageSizeInfo = pm.getClass().getMethod(
            "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                getPackageSizeInfo.invoke(pm, p.packageName,
            new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats,
                boolean succeeded) throws RemoteException {
                    // cacheSize is in bytes, so dividing by 1048576.0 gives MB as a double; for
                    // example, 5242880 bytes adds 5.0. The add runs in the callback while the loop
                    // thread waits on the semaphore.
                    totalCacheSize += pStats.cacheSize / 1048576.0; 
                     sem.release();
                    }
                });


                // handle exceptions, if any: no callback comes then, so the permit is given back here
            } catch (java.lang.NumberFormatException e) { sem.release();
            } catch (java.lang.IllegalArgumentException e0) { sem.release();
            } catch (java.lang.IllegalAccessException e0) { sem.release();
            }  catch (Exception e) { sem.release(); }
        }
        // The last package's answer is in once its callback releases the permit.
        try {
            sem.acquire();
        } catch (InterruptedException e3) {
            e3.printStackTrace();
        }
        try {
            // Scale 1 and ROUND_HALF_UP are passed to AppListAdapter.round. The result feeds only
            // the notice texts, while the comparisons below use the unrounded total.
            cacheSizeMb = AppListAdapter.round(totalCacheSize,
            1, BigDecimal.ROUND_HALF_UP);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            // If cache values are less than the threshold we don't need to clear it...
            if ((totalCacheSize != 0) && (totalCacheSize > 3) && sizeThreshold.equals("> 3 MB")) { //if there is greater than zero cache
                // With auto cleaning off, the user is only told. With it on, wipe receives the
                // rounded MB figure as text.
                if (!autoCleanEnabled) notifyCacheFound(); else
                    wipe("" + cacheSizeMb); 
             }
           if ((totalCacheSize != 0) && (totalCacheSize > 5) && sizeThreshold.equals("> 5 MB")) { //if there is greater than zero cache
                if (!autoCleanEnabled) notifyCacheFound(); else
                    wipe("" + cacheSizeMb);
            }
            if ((totalCacheSize != 0) && (totalCacheSize > 8) && sizeThreshold.equals("> 8 MB")) { //if there is greater than zero cache
                if (!autoCleanEnabled) notifyCacheFound(); else
                    wipe("" + cacheSizeMb);
            }
            if ((totalCacheSize != 0) && (totalCacheSize > 10) && sizeThreshold.equals("> 10 MB")) { //if there is greater than zero cache
                if (!autoCleanEnabled) notifyCacheFound(); else
                    wipe("" + cacheSizeMb); // wipe in background
            }
            if ((totalCacheSize != 0) && (totalCacheSize > 15) && sizeThreshold.equals("> 15 MB")) { //if there is greater than zero cache
                if (!autoCleanEnabled) notifyCacheFound(); else
                    wipe("" + cacheSizeMb);
            }
           
            if ((totalCacheSize != 0) && (totalCacheSize > 20) && sizeThreshold.equals("> 20 MB")) { //if there is greater than zero cache
                if (!autoCleanEnabled) notifyCacheFound(); else
                    wipe("" + cacheSizeMb);
            }
            if ((totalCacheSize != 0) && (totalCacheSize > 30) && sizeThreshold.equals("> 30 MB")) { //if there is greater than zero cache
                if (!autoCleanEnabled) notifyCacheFound(); else
                    wipe("" + cacheSizeMb);
            }
            if ((totalCacheSize != 0) && (totalCacheSize > 50) && sizeThreshold.equals("> 50 MB")) { //if there is greater than zero cache
                if (!autoCleanEnabled) notifyCacheFound(); else
                    wipe("" + cacheSizeMb);
            }

            // Cleared once the limit check and any notice or wipe have run.
            totalCacheSize =0; cacheSizeMb = 0;
          }
        catch (Exception e){notifyFailure();} // on a problem prompt user..
    }});
    run.start();
        }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

     /**
      * Posts notification id 2. Tapping it opens MainUI with FLAG_ACTIVITY_CLEAR_TOP, so an
      * existing MainUI in the task is brought forward and the activities above it are closed. The
      * method then stops the service.
      */
     public void notifyFailure(){

                      int mNotificationId = 2;
                      NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                      NotificationCompat.Builder mBuilder =
                                                                new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icc).setContentTitle(context.getResources().getString(R.string.cache_cleaner) + ":"
                               ).setAutoCancel(true).setContentText(context.getResources().getString(R.string.ex_cache));
                                                    Intent resultIntent = new Intent(this, MainUI.class);
                                                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    PendingIntent resultPendingIntent = PendingIntent.getActivity(this,0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                                                    mBuilder.setContentIntent(resultPendingIntent);
                                                    mNotifyMgr.notify(mNotificationId, mBuilder.build()); // Notify user
                     stopSelf();
     }


     /**
      * Uses id 9, so a newer cache notice replaces an older one still shown. It reads cacheSizeMb,
      * so it must run before checkCache sets that field back to 0.
      */
     public void notifyCacheFound() {

                    int mNotificationId = 9;
                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    NotificationCompat.Builder mBuilder =
                                                              new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icc).setContentTitle(context.getResources().getString(R.string.cache_cleaner) + " : " + formatSize(cacheSizeMb) + " " + context.getResources().getString(R.string.found)
                           ).setAutoCancel(true).setContentText(context.getResources().getString(R.string.taptc));
                                                  Intent resultIntent = new Intent(this, MainUI.class);
                                                  resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                  PendingIntent resultPendingIntent = PendingIntent.getActivity(this,0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                                                  mBuilder.setContentIntent(resultPendingIntent);
                                                  mNotifyMgr.notify(mNotificationId, mBuilder.build()); // Notify user
                   stopSelf();
     }

     /**
      * availMem is in bytes, and dividing by 1048576 gives whole MB; for example, 629145600 bytes
      * gives 600.
      */
     public int getAvailableMemory(){

      ActivityManager actManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
          ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
          actManager.getMemoryInfo(memInfo);

          return (int)(memInfo.availMem/ 1048576);
      }
	
	/**
	 * Called from checkCache's worker thread with the rounded cache figure as text; for example,
	 * 12.3 shows as 12.3 MB followed by the cleaned string. Unlike the other notifiers, this path
	 * does not call stopSelf itself.
	 */
	public void wipe(String cacheSize){
        int mNotificationId = 1;

         // getHour returns the hour of day (0 to 23). Before 9 the cache is not cleared and the user
         // is only notified.
         if (getHour() < 9) notifyCacheFound(); else {
             clearCache();


                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder =
                                                          new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icc).setContentTitle(context.getResources().getString(R.string.cache_cleaner) + " : " + context.getResources().getString(R.string.auto)
                       ).setAutoCancel(true).setContentText(cacheSize + " MB " + context.getResources().getString(R.string.auto_cleaned));
                                              Intent resultIntent = new Intent(this, MainUI.class);
                                              resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                              PendingIntent resultPendingIntent = PendingIntent.getActivity(this,0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                                              mBuilder.setContentIntent(resultPendingIntent);
                                              mNotifyMgr.notify(mNotificationId, mBuilder.build()); // Notify user
	 		clearCache();
            }}

    /**
     * Collecting the running services runs on a new thread. Everything after that is posted to the
     * main looper, so newAppInfo is filtered and the totals are filled there.
     */
    public void checkTasks()  {

        Thread run = new Thread(new Runnable() {
        public void run() {

        try {
            // On NoSuchMethodException, newAppInfo keeps its earlier value, which is null on a
            // first run. The catch in the posted runnable then absorbs the failure, and the kill
            // or notify step still runs with the previous totals.
            newAppInfo = getRunningApps();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    // The filtering and notifying run on the main looper. notifyRunning builds a Handler with no
    // looper argument, which needs the calling thread's looper, and this post provides the main one.
    final Handler mainHandler = new Handler(context.getMainLooper());

    Runnable myRunnable = new Runnable() {
    public void run(){
     try {
            ListIterator<AppInfo> listIterator = newAppInfo.listIterator();
            while (listIterator.hasNext()) {
                // Removes entries whose memory value is 0. In these entries cacheSize holds the
                // process PSS in MB from getMemorySize.
                if (listIterator.next().cacheSize == 0) {
                    listIterator.remove();
                }
            }
            // Removing at k and stepping k back keeps the indexes aligned. Example: for entries A,
            // B and C where A is a system app, A is removed at k 0, k becomes -1, the loop raises
            // it to 0, and B is checked next.
            for (int k = 0; k < newAppInfo.size(); k++) {


                // If isSystemApp cannot find a package it throws. The catch below then skips the
                // rest of the filtering and the summing, leaving taskMemory and taskCount as they
                // were.
                if (isSystemApp(newAppInfo.get(k).packageName) || newAppInfo.get(k).packageName.equals("com.acc.cleaner") || newAppInfo.get(k).packageName.contains("systemui")) {
                    newAppInfo.remove(k);
                    k--; // the next entry moved into this index
                }
            }
            for (int k = 0; k < newAppInfo.size(); k++) {


                // Drops framework packages under com.android. unless the name contains one of the
                // listed words, in which case the app stays in the list.
                if (newAppInfo.get(k).packageName.startsWith("com.android.") && !(newAppInfo.get(k).packageName.contains("youtube")) && !(newAppInfo.get(k).packageName.contains("gmail")) && !(newAppInfo.get(k).packageName.contains("chrome")) && !(newAppInfo.get(k).packageName.contains("browser")) && !(newAppInfo.get(k).packageName.contains("earth")) && !(newAppInfo.get(k).packageName.contains("maps"))) {
                    newAppInfo.remove(k);
                    k--; // the next entry moved into this index
                }
            }
            for (int i = 0; i < newAppInfo.size(); i++) {
                if (!(newAppInfo.get(i).appName.contains("keyboard")) && !(newAppInfo.get(i).appName.contains("Network Location")) && !(newAppInfo.get(i).appName.equals("Dialer")) && !(newAppInfo.get(i).packageName.equals("com.acc.cleaner")) && !(newAppInfo.get(i).packageName.contains("systemui"))) {

                }
                }

            for (int i = 0; i < newAppInfo.size(); i++) {
                // Running total in MB. It is not reset here; notifyKilled and notifyRunning zero it
                // after notifying.
                taskMemory = taskMemory + (int) newAppInfo.get(i).cacheSize;
            }

           // Counts entries, not distinct packages: a package with several running services
           // appears once per service.
           taskCount = newAppInfo.size();
        }
         catch(Exception e){e.printStackTrace();}
        // With killing off, notifyRunning only reports how many tasks are running and how much
        // memory they use, provided both are nonzero.
        if (killTasksEnabled)killTasks(); else  {
           if (taskMemory > 0 && taskCount >0) notifyRunning();
        }
    }
    };mainHandler.post(myRunnable);
    }
    });
 run.start();}

    /**
     * Builds one entry per running service, capped at 100 by getRunningServices. If a lookup
     * fails, the entry is still added with only the fields set before the failing call. The label
     * lookup comes first, so a missing package leaves all four fields unset.
     */
    public List<AppInfo> getRunningApps() throws NoSuchMethodException {

        List<AppInfo> applicationInfo = new ArrayList<AppInfo>();

        PackageManager pm = getPackageManager();
        List<ActivityManager.RunningServiceInfo> packages = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(100);

        for (int i = 0; i < packages.size(); i++) {
            ActivityManager.RunningServiceInfo p = packages.get(i);
            AppInfo newApplicationInfo = new AppInfo();
            try {
                    newApplicationInfo.appName = pm.getApplicationInfo(p.service.getPackageName(), 0).loadLabel(pm).toString();
                    newApplicationInfo.pid = p.pid;
                    newApplicationInfo.packageName = p.service.getPackageName();
                    // The AppInfo cacheSize field is reused here to hold the process memory in MB.
                    newApplicationInfo.cacheSize = getMemorySize(newApplicationInfo.pid);
            } catch (Exception e) {
                e.printStackTrace();
            }

            applicationInfo.add(newApplicationInfo);
        }
        return applicationInfo;
    }

    /**
     * Asks about a single pid and returns its total PSS in whole MB. Example: 51200 KB gives 50,
     * and anything under 1024 KB gives 0, which checkTasks then drops. An empty result array also
     * returns 0.
     */
    public int getMemorySize(int pid){

        int memSize = 0;

        int pids[] = new int[1];
        pids[0] = pid;

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        //This is based on integers, and memory size is returned in KB.
        android.os.Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(pids);
        for (android.os.Debug.MemoryInfo pidMemoryInfo: memoryInfoArray){
            memSize = (pidMemoryInfo.getTotalPss()/1024); // memory size in mb
        }
        return memSize;
    }

    /**
     * Divides by 1000, not 1024, at the GB step: 1500.0 gives 1.5 GB, and 999.0 gives 999.0 MB.
     */
    public String formatSize(double value){
        if (value < 1000) return value + " MB"; else return value/1000 + " GB";
    }

    /**
     * Returns true when the FLAG_SYSTEM bit is set in the package flags. For an unknown package,
     * ai stays null, and reading its flags throws a NullPointerException to the caller.
     */
    public boolean isSystemApp(String packageName) {
        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
            return false;
        else
            return true;
    }

    /**
     * Runs on its own thread and reads newAppInfo as the main-looper pass left it. Entries for its
     * own package and for systemui are skipped again here.
     */
    public void killTasks() {
        final ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

    Thread kil = new Thread(new Runnable(){
    public void run() {
        try{
        for (int i = 0; i < newAppInfo.size(); i++) {
            if (!(newAppInfo.get(i).packageName.equals("com.acc.cleaner")) && !(newAppInfo.get(i).packageName.contains("systemui"))) {

                // pa and pi keep the name and pid, so the repeated calls below need no list
                // access.
                String pa = newAppInfo.get(i).packageName;
                int pi = newAppInfo.get(i).pid;
                // Each round calls restartPackage and killBackgroundProcesses with the package
                // name, then sends SIGNAL_KILL to the recorded pid. The same three calls repeat on
                // pa and pi below.
                am.restartPackage(newAppInfo.get(i).packageName);
                am.killBackgroundProcesses(newAppInfo.get(i).packageName);
                android.os.Process.sendSignal(newAppInfo.get(i).pid, android.os.Process.SIGNAL_KILL); // in case

                am.restartPackage(pa);
                am.killBackgroundProcesses(pa);
                android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL); // in case
                am.restartPackage(pa);
                am.killBackgroundProcesses(pa);
                android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL); // in case
                am.restartPackage(pa);
                am.killBackgroundProcesses(pa);
                android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL); // in case
                am.restartPackage(pa);
                am.killBackgroundProcesses(pa);
                android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL); // in case
                 am.restartPackage(pa);
                am.killBackgroundProcesses(pa);
                android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL); // in case
                 am.restartPackage(pa);
                am.killBackgroundProcesses(pa);
                android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL); // in case
                 am.restartPackage(pa);
                am.killBackgroundProcesses(pa);
                android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL); // in case
                 am.restartPackage(pa);
                am.killBackgroundProcesses(pa);
                android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL); // in case
                am.restartPackage(pa);
                am.killBackgroundProcesses(pa);
                android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL); // in case
                am.restartPackage(pa);
                am.killBackgroundProcesses(pa);
                android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL); // in case
            }


        } if(taskMemory > 0 && taskCount > 0) notifyKilled();}
        catch (Exception e){} }
        });
        kil.start();
    }

    /**
     * Runs on the kill thread, not the main thread, and is reached only when both totals are above
     * 0. formatSize adds MB below 1000. Afterwards it sets the totals to 0, so the next run counts
     * from zero, and stops the service.
     */
    private void notifyKilled(){

                      int mNotificationId = 3;
                      NotificationManager mNotifyMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                      NotificationCompat.Builder mBuilder =
                                                                new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icc).setContentTitle(context.getResources().getString(R.string.task_killer)
                               ).setAutoCancel(true).setContentText(taskCount + " " + context.getResources().getString(R.string.tasks_killed) + " :" + formatSize(AppListAdapter.round(taskMemory, 1, BigDecimal.ROUND_HALF_UP)) + " " + context.getResources().getString(R.string.freed));
                                                    // The content intent here wraps an empty Intent.
                                                    // Tapping the notification only dismisses it (auto
                                                    // cancel) and opens no screen.
                                                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(resultPendingIntent);
                    mNotifyMgr.notify(mNotificationId, mBuilder.build()); // Notify user
       taskMemory = 0; taskCount = 0;
          stopSelf();
     }

     /**
      * Delays the notice by 5000 ms, five seconds, on the handler's looper. The totals are read
      * when the delay ends, not when it is scheduled.
      */
     private void notifyRunning(){
         final Handler handler = new Handler();
         handler.postDelayed(new Runnable() {
             @Override
             public void run() {
                 int mNotificationId = 6;

                 NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                 NotificationCompat.Builder mBuilder =
                                                           new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icc).setContentTitle(context.getResources().getString(R.string.task_killer) + " : " + taskCount + " " + context.getResources().getString(R.string.running)
                        ).setAutoCancel(true).setContentText(context.getResources().getString(R.string.taptc) + " " + formatSize(AppListAdapter.round(taskMemory, 1, BigDecimal.ROUND_HALF_UP)));
                                      Intent resultIntent = new Intent(context, MainUI.class);
                                      resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                      PendingIntent resultPendingIntent = PendingIntent.getActivity(context,0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
                 mBuilder.setContentIntent(resultPendingIntent);
                 mNotifyMgr.notify(mNotificationId, mBuilder.build()); // Notify user
                 taskMemory = 0;
                 taskCount = 0;
                 stopSelf();
             }
         }, 5000);

     }

     /**
      * Reads only the first line of /proc/meminfo, expected to be a label followed by a kB count.
      * Example: a line with 2048000 kB splits into parts[1] holding 2048000, and 2048000/1024
      * gives 2000 MB. On IOException the method returns -1.
      */
     public long getTotalMemory() {

        String file_path = "/proc/meminfo";
        String firstline;
        long initial_memory = -1;

        try {
            FileReader fileReader = new FileReader(file_path);
            BufferedReader bufReader = new BufferedReader(fileReader, 8192);
            firstline = bufReader.readLine();
            String[] parts = firstline.split("\\s+");


            initial_memory = Integer.parseInt(parts[1]) / 1024;
            bufReader.close();
        }catch (IOException e) {}

        return initial_memory;
}


           /**
            * Calls freeStorageAndNotify by reflection, passing the long literal as the storage
            * amount and a null observer, so no completion callback arrives. Every exception is
            * swallowed, so a failure leaves no sign.
            */
           public void clearCache(){
        try {
            Class<?> managerClass = Class.forName("android.content.pm.PackageManager");
            Method freeStorageAndNotify = managerClass.getMethod("freeStorageAndNotify", new Class[] {
                    long.class,
                    IPackageDataObserver.class
            });
            freeStorageAndNotify.invoke(context.getPackageManager(), new Object[] {
                    100000000000L,
                    null
            });

                   }catch (Exception e){}

    }

     /**
      * Falls back to 10 if Calendar fails. Since 10 is not below 9, wipe would then clear the
      * cache instead of only notifying.
      */
     public int getHour(){

         Calendar calendar = null;
         int currentHour = 10;
         try {
            calendar = Calendar.getInstance();

           currentHour = calendar.get(Calendar.HOUR_OF_DAY);
         }catch (Exception e){e.printStackTrace();}
         return currentHour;
     }

}
