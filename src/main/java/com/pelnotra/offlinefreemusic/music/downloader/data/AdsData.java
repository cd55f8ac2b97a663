/*
 * Holds one listed app's name, package name and icon URL, with public fields and matching
 * accessors. Equality compares only the package name, so contains() treats two entries for the
 * same package as duplicates.
 */
package com.pelnotra.offlinefreemusic.music.downloader.data;

public class AdsData {
    public String appName, packageName, appIcon;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof AdsData)){
            return false;
        }
        // This object's package name must be non-null; a null package on the other object compares
        // unequal.
        return getPackageName().equals(((AdsData)o).getPackageName());
    }

    @Override
    public String toString() {
        return "AdsData{" +
                "appname='" + appName + '\'' +
                ", packagename='" + packageName + '\'' +
                ", appicon='" + appIcon + '\'' +
                '}';
    }
}
