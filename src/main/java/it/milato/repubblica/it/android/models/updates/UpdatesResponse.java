/*
 * Deserialised list of updates that can filter itself down to those relevant to the running app.
 * getAvailableUpdates keeps each update whose targets include this package and whose version is
 * above the installed version code.
 */
package it.milato.repubblica.it.android.models.updates;

import android.content.pm.PackageInfo;

import it.milato.repubblica.it.android.core.RepubblicaApplication;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdatesResponse extends ArrayList<Update> implements Serializable {

	private static final long serialVersionUID = 1L;
	
    public UpdatesResponse() {
    	super();
    }
	
	public ArrayList<Update> getAvailableUpdates() {
		ArrayList<Update> updates = new ArrayList<Update>();
		int appVersion = 0;
		String packageName = RepubblicaApplication.getInstance().getPackageName();
		
		// If the package lookup throws, appVersion stays 0, and every targeted update with a
		// positive version passes.
		try {
			PackageInfo pInfo = RepubblicaApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
			appVersion = pInfo.versionCode;
		} catch (Exception e) {
		}
		
		for (Update update : this) {
			if (update.getTargets().contains(packageName)) {
				
				if (update.getBundleId().equals(packageName)) {
					if (update.getVersion() > appVersion) {
						updates.add(update);
					}
				} else {
					if (update.getVersion() > appVersion) {
						updates.add(update);
					}
				}
			}
		}
		
		return updates;
	}
}
