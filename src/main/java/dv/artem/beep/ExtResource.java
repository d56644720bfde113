/*
 * Looks up strings and raw resources of another installed package by resource name, using that
 * package's Resources object, which the constructor fetches once.
 */
package dv.artem.beep;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

public class ExtResource {

    private String mExtPackage;

    private Resources mExtResources;

    /**
     * Throws NameNotFoundException when extPackage is not installed, so every constructed object
     * holds resources.
     */
    public ExtResource(Context ctx, String extPackage) 
        throws PackageManager.NameNotFoundException {
        mExtPackage = extPackage;
        mExtResources = ctx.getPackageManager()
                           .getResourcesForApplication(extPackage);
    }

    public String getString(String resName) {
        String res = null;

        int id = mExtResources.getIdentifier(resName, "string", mExtPackage);
        // getIdentifier returns 0 when no resource has that name, so the method returns null
        // instead of throwing.
        if (id != 0) {
            res = mExtResources.getString(id);
        }
        return res;
    }
    
    public AssetFileDescriptor getAssetFileDescriptor(String resName) {
        AssetFileDescriptor res = null;

        // Same lookup for the raw type; the returned descriptor is open and left for the caller to
        // close.
        int id = mExtResources.getIdentifier(resName, "raw", mExtPackage);
        if (id != 0) {
            res = mExtResources.openRawResourceFd(id);
        }
        return res;
    }

	
}
