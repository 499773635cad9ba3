/*
 * Lists the apps behind running services with their memory use, and ends the processes of the ones
 * the user selects. onCreateView runs first and sets listView and clearButton. onActivityCreated
 * then builds the adapter and the progress dialog, starts loadRunningApps and wires the button to
 * clearRam. loadRunningApps fills newAppInfo on a background thread, then filters and shows it on
 * the main looper. The newAppInfo list and the total field carry the state between that load and
 * each clear: the list backs the adapter, and total is the megabyte figure shown on the button.
 */
package com.leo.speedbooster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.avocarrot.androidsdk.AvocarrotInstream;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Fragment that lists running apps with their memory use and ends the ones the user selects. It
 * reports each clear back to the host activity through OnShowAd.
 */
public class Mem extends Fragment {
    /**
     * Host activity, cast in onAttach. clearRam calls showAd on it at the end of every click.
     */
    OnShowAd listener;
    ListView listView;
    Button clearButton;
    /**
     * Holds the filtered entries. The list view is given the ad wrapper built around it, not the
     * adapter itself.
     */
    private Badapter adapter;
    /**
     * Language code that onCreateView applies to the default locale and to the application
     * resources.
     */
    String lang = "en";
    SharedPreferences prefs;
    /**
     * Running sum in MB of the cacheSize of the listed entries. loadRunningApps adds to it and
     * clearRam subtracts from it, and no other code changes it.
     */
    int total=0;
    private ProgressDialog progressDialog;
    /**
     * Assigned by the background thread in loadRunningApps and read afterwards on the main thread.
     * It is null until that thread has assigned it.
     */
    private List<AppInfo> newAppInfo;
    AvocarrotInstream avocarrotInstream;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host activity does not implement OnShowAd, the exception is caught and
            // listener stays null.
            listener = (OnShowAd) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Callback the host implements so an ad can be shown after each clear.
     */
    public interface OnShowAd{
        public void showAd();

    }
    View loaderView;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The dialog shown here is dismissed by the main-thread step of loadRunningApps once the
        // data is ready.
        super.onActivityCreated(savedInstanceState);
loaderView=getActivity().getLayoutInflater().inflate(R.layout.loader, null);
        adapter = new Badapter(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        // A failure to show the dialog is caught, so the load below still starts.
        try {
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();

        }catch (Exception e){
            e.printStackTrace();
        }
        loadRunningApps();
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clearRam();
            }
        });



      // loadRunningApps posts its UI work to the main looper, and that work cannot run until this
      // method returns. So avocarrotInstream always exists by the time the list view is given it.
      avocarrotInstream= new AvocarrotInstream(adapter,getActivity(),"YOUR_AVOCARROT_API_KEY","YOUR_AVOCARROT_PLACEMENT_ID");
        avocarrotInstream.setSandbox(false);
        avocarrotInstream.setFrequency( 2,5 );



    }
    /**
     * For each selected entry, ends its package with three calls and repeats them from eleven
     * delayed runnables. It then removes the entry, lowers total by its size and refreshes the
     * adapter. The new Handler() objects bind to the calling thread's looper, which is the main
     * one when a click calls this.
     */
    private void clearRam(){
        try {
            // Declared final so the delayed runnables below can capture it.
            final ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

            int i;
            for (i = 0; i < newAppInfo.size(); i++) {
                if (newAppInfo.get(i).isSelected()){

                    // The package name and pid are copied into finals because the runnables run
                    // after the entry has been removed from the list.
                    final String pa=newAppInfo.get(i).packageName;
                    final int pi=newAppInfo.get(i).pid;

                    // Three steps are applied together: restartPackage, killBackgroundProcesses
                    // and a SIGNAL_KILL sent to the recorded pid. Each delayed runnable below
                    // repeats the same three.
                    am.restartPackage(newAppInfo.get(i).packageName);
                    am.killBackgroundProcesses(newAppInfo.get(i).packageName);
                    android.os.Process.sendSignal(newAppInfo.get(i).pid, android.os.Process.SIGNAL_KILL);
                    // Each of the eleven handlers from here to h11 posts one runnable, and all of
                    // them are due 100 ms after this point.
                    Handler h=new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            am.restartPackage(pa);
                            am.killBackgroundProcesses(pa);
                            android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL);
                        }
                    },100);
                    Handler h2=new Handler();
                    h2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            am.restartPackage(pa);
                            am.killBackgroundProcesses(pa);
                            android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL);
                        }
                    },100);
                    Handler h3=new Handler();
                    h3.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            am.restartPackage(pa);
                            am.killBackgroundProcesses(pa);
                            android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL);
                        }
                    },100);
                    Handler h4=new Handler();
                    h4.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            am.restartPackage(pa);
                            am.killBackgroundProcesses(pa);
                            android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL);
                        }
                    },100);
                    Handler h5=new Handler();
                    h5.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            am.restartPackage(pa);
                            am.killBackgroundProcesses(pa);
                            android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL);
                        }
                    },100);
                    Handler h6=new Handler();
                    h6.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            am.restartPackage(pa);
                            am.killBackgroundProcesses(pa);
                            android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL);
                        }
                    },100);
                    Handler h7=new Handler();
                    h7.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            am.restartPackage(pa);
                            am.killBackgroundProcesses(pa);
                            android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL);
                        }
                    },100);
                    Handler h8=new Handler();
                    h8.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            am.restartPackage(pa);
                            am.killBackgroundProcesses(pa);
                            android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL);
                        }
                    },100);
                    Handler h9=new Handler();
                    h9.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            am.restartPackage(pa);
                            am.killBackgroundProcesses(pa);
                            android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL);
                        }
                    },100);
                    Handler h10=new Handler();
                    h10.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            am.restartPackage(pa);
                            am.killBackgroundProcesses(pa);
                            android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL);
                        }
                    },100);
                    Handler h11=new Handler();
                    h11.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            am.restartPackage(pa);
                            am.killBackgroundProcesses(pa);
                            android.os.Process.sendSignal(pi, android.os.Process.SIGNAL_KILL);
                        }
                    },100);


                    // total and cacheSize are both in MB, because getMemorySize divides the PSS figure
                    // by 1024.
                    total=total-(int) newAppInfo.get(i).cacheSize;
                    newAppInfo.remove(i);
                    // the next entry moved into this index, so check it again
                    i--;
                    adapter.notifyDataSetChanged();
                    // When total drops to 0 or below, the label keeps its previous text. Example:
                    // total 150 and a cleared entry of 40 give 110, so the label reads the
                    // clear_tasks text followed by "( 110 MB)".
                    if (total > 0) {
                        clearButton.setText(getActivity().getResources()
                                .getString(R.string.clear_tasks)+"(" + " "
                                + total + " MB" + ")");

                    }

                }
            }
        } catch (Exception e1) {
            // A click before the load finishes reaches this catch, because size() is called on the
            // null list.
            e1.printStackTrace();
        }
        // The list is still null while the first load runs.
        if (newAppInfo != null && newAppInfo.isEmpty()){
            try{
                listView.setVisibility(View.INVISIBLE);
                clearButton.setText(getActivity().getResources()
                        .getString(R.string.clear_tasks)+"(" + " "
                        + 0 + " MB" + ")");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Called after every click, even when nothing was selected or removed.
        listener.showAd();


    }


    /**
     * Applies the stored language to the default locale and to the application resources before
     * inflating, so the layout's strings resolve in that language. It also keeps the list and
     * button references that the later steps use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The saved "lang" preference wins. Without one, the device locale's language is used,
            // and any failure falls back to "en".
            lang = prefs.getString("lang", Locale.getDefault().getLanguage());
        } catch (final Exception e) {
            lang = "en";
        }
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The configuration is updated on the application context's resources, so the locale
        // reaches beyond this fragment.
        getActivity().getApplicationContext().getResources().updateConfiguration(config,
                getActivity().getApplicationContext().getResources().getDisplayMetrics());
        // Inflate the layout for this fragment
        View v=inflater.inflate(R.layout.mem, container, false);
        listView=(ListView) v.findViewById(R.id.listtwo);
        clearButton=(Button) v.findViewById(R.id.clearram);
        return v;
    }
    /**
     * Hides this fragment through a support transaction instead of removing it. Any failure, such
     * as having no activity, is caught and only printed.
     */
    public void remove() {

        try {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

            ft.hide(this);
            ft.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }




    /**
     * Builds one AppInfo for each entry returned by getRunningServices(10). So there are at most
     * ten entries, and a package running several services appears more than once.
     */
    public List<AppInfo> getRunningApps() throws NoSuchMethodException {
        List<AppInfo> applicationInfo = new ArrayList<AppInfo>();
        final PackageManager pm = getActivity().getPackageManager();
        ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> p = am.getRunningServices(10);
        for (int i = 0; i < p.size(); i++) {
            ActivityManager.RunningServiceInfo packageInfo = p.get(i);
              AppInfo newApplicationInfo = new AppInfo();
            try {

                        // If this label lookup throws, no field is set, yet the entry is still
                        // added below with its default values.
                        newApplicationInfo.appName = pm.getApplicationInfo(packageInfo.service.getPackageName(), 0).loadLabel(pm).toString();
                        newApplicationInfo.pid = packageInfo.pid;
                        // Memory in whole MB, from getMemorySize.
                        newApplicationInfo.cacheSize = getMemorySize(newApplicationInfo.pid);
                        newApplicationInfo.packageName = packageInfo.service.getPackageName();
                        newApplicationInfo.icon = pm.getApplicationInfo(packageInfo.service.getPackageName(), 0).loadIcon(pm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            applicationInfo.add(newApplicationInfo);
        }
        return applicationInfo;
    }

        /**
         * Asks ActivityManager about the single pid and returns its total PSS divided by 1024,
         * which turns KB into MB with truncation: 52300 KB gives 51. Any exception gives 0.
         */
        public  int getMemorySize(int pid) {
        int phymem=0;
        try{
            int[] pids = new int[1];
            pids[0] = pid;
            ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(pids);
            for (Debug.MemoryInfo pidMemoryInfo: memoryInfoArray) {
                phymem = pidMemoryInfo.getTotalPss()/1024;

            }
            return phymem;
        }catch (Exception e){
            e.printStackTrace();
        }
        return phymem;
    }


    /**
     * Collects the entries on a new thread, then posts one runnable to the main looper. That
     * runnable filters the list, binds it to the list view and sums total, and the views are
     * touched only there.
     */
    public void loadRunningApps() {
        try {
            Thread bg = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        newAppInfo=getRunningApps();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                        try {
                            // Entries with a memory figure of 0 MB are dropped first.
                            for (final ListIterator<AppInfo> it = newAppInfo.listIterator(); it.hasNext();) {
                                if (it.next().cacheSize == 0) {
                                    it.remove();
                                }
                            }
                            try {
                                // The dialog is dismissed before filtering, once the list exists.
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                                // Removes system packages, this app and anything containing
                                // "systemui". Each removal by index steps the counter back, so the
                                // element that moved into that slot is checked as well.
                                for (int i=0;i<newAppInfo.size();i++) {
                                    if (isSystemApp(newAppInfo.get(i).packageName)||newAppInfo.get(i).packageName.equals("com.leo.speedbooster")||newAppInfo.get(i).packageName.contains("systemui")) {
                                        newAppInfo.remove(i);
                                        i--;
                                    }
                                }
                            for (int j=0;j<newAppInfo.size();j++) {
                                // A package under com.android. is kept only if its name contains
                                // one of the listed words, such as youtube or chrome. Every other
                                // com.android. package is removed.
                                if(newAppInfo.get(j).packageName.startsWith("com.android.")&&!newAppInfo.get(j).packageName.contains("youtube")&&!newAppInfo.get(j).packageName.contains("gmail")&&
                                        !newAppInfo.get(j).packageName.contains("chrome")&&!newAppInfo.get(j).packageName.contains("browser")&&!newAppInfo.get(j).packageName.contains("earth")&&
                                        !newAppInfo.get(j).packageName.contains("maps")){
                                    newAppInfo.remove(j);
                                    j--;
                                }
                            }

                            for (int v=0;v<newAppInfo.size();v++) {
                                // Drops entries by label, such as keyboards, "Network Location"
                                // and "Dialer", and by the listed package names.
                                if (newAppInfo.get(v).appName.contains("keyboard")||newAppInfo.get(v).appName.contains("Network Location")|| newAppInfo.get(v).appName.equals("Dialer")||newAppInfo.get(v).packageName.equals("com.acc.cleaner")||newAppInfo.get(v).packageName.contains("systemui")||newAppInfo.get(v).appName.contains("System")) {
                                    newAppInfo.remove(v);
                                    v--;
                                }
                            }
                            // drop neighbouring entries with the same app name
                            try {
                                // Only matches next to each other are caught. Names A, A, A
                                // collapse to one A, because k steps back after each removal and
                                // compares the same slot again.
                                for (int k = 0; k < newAppInfo.size() - 1; k++) {
                                    try {
                                        if (newAppInfo.get(k).appName.equals(newAppInfo.get(k + 1).appName)) {
                                            newAppInfo.remove(k);
                                            k--;
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }catch (Exception e1){
                                e1.printStackTrace();
                            }




                            if (listView.getVisibility()!=View.VISIBLE){
                                listView.setVisibility(View.VISIBLE);
                            }
                            adapter.setListItems(newAppInfo);
                            // The ad wrapper was created in onActivityCreated, which has returned
                            // before this posted runnable can run.
                            listView.setAdapter(avocarrotInstream);
                                // total starts from its current value, and the label is rewritten
                                // on each pass. For sizes 40 and 25 starting from 0, it ends with
                                // "( 65 MB)".
                                for (int h = 0; h < newAppInfo.size(); h++) {
                                    total+=(int) newAppInfo.get(h).cacheSize;
                                    clearButton.setText(getActivity().getResources()
                                            .getString(R.string.clear_tasks)+"(" + " "
                                            + total + " MB" + ")");
                                }


                            // With no entries, the list is hidden and " ( 0 MB )" is appended to
                            // the button's current text.
                            if (adapter.isEmpty()){
                                listView.setVisibility(View.INVISIBLE);
                                clearButton.append(" ( 0 MB )");
                            }


                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        }

                    };
                    mainHandler.post(r);
                }
            });
            bg.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns whether the package carries FLAG_SYSTEM. A missing package is caught during the
     * lookup, which leaves ai null.
     */
    public boolean isSystemApp(String packageName) {
        ApplicationInfo ai = null;
        try {
            ai = getActivity().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

}
