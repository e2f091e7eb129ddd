package app.push.meta;

import android.content.pm.PackageItemInfo;

/**
 * Holds one shared PackageItemInfo object; the first instance created is reused.
 * uses <b>Singleton</b> pattern.
 */
public class PackageInfoHolder {

    public PackageItemInfo info;
    public static PackageInfoHolder instance;

    public PackageInfoHolder(PackageItemInfo info){
        this.info = info;
    }

    public static PackageInfoHolder getInstance(PackageItemInfo info){
        if(instance == null)
        instance = new PackageInfoHolder(info);
        return instance;
    }
}
