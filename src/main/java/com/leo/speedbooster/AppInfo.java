/*
 * Holds one app's data for the list adapters: name, icon, cache size, process id, an ms value and
 * a selected flag. The adapters read the title, icon and cache to fill rows. The checkbox adapter
 * writes the selected flag back.
 */
package com.leo.speedbooster;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public Drawable icon;
    public String packageName = null;
    public String appName = "";
    public double cacheSize = 0;
    public int pid = 0;
    public int ms = 0;
    /**
     * Starts true, so objects made with the no-argument constructor begin selected; the
     * four-argument constructor sets it explicitly.
     */
    private boolean isSelected = true;

    public int getMs() {
        return ms;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean bool) {
        isSelected = bool;
    }

    public void setMs(int i) {
        ms = i;
    }

    public int getPid() {
        return pid;
    }

    public AppInfo(String title, int pid, Drawable d, boolean isSelected) {
        this.appName = title;
        this.pid = pid;
        this.icon = d;
        this.isSelected = isSelected;
    }

    public void setPid(int i) {
        pid = i;
    }

    public AppInfo() {
    }

    public String getTitle() {

        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public double getCache() {
        return cacheSize;
    }

    /**
     * The long is widened to double; the adapters later round it to one decimal place.
     */
    public void setCache(long i) {
        this.cacheSize = i;
    }

    public void setIcon(Drawable d) {
        this.icon = d;
    }

    public void setTitle(String title) {
        this.appName = title;
    }

}
