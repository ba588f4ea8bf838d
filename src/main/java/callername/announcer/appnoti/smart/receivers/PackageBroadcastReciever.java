/*
 * Turns package install and uninstall broadcasts into requests to DataBaseManageSer, so the stored
 * app list follows what is installed. Each request carries the package name as pkgname and sets
 * pkgtrack to install or uninstall. Replacements start nothing.
 */
package callername.announcer.appnoti.smart.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import callername.announcer.appnoti.calltalking.service.DataBaseManageSer;

public class PackageBroadcastReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A package broadcast carries a package:<name> data URI, so the scheme-specific part is
        // the bare package name.
        String packagename = intent.getData().getSchemeSpecificPart();
        String schemeAction = intent.getAction();

        Intent installerIntent = new Intent(context, DataBaseManageSer.class);
        // Replacements, and the removal and addition that an update sends with EXTRA_REPLACING,
        // start no service, since the package stays installed.
        if (schemeAction.equals("android.intent.action.PACKAGE_REPLACED")
                || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            //do nothing
        } else if (schemeAction.equals("android.intent.action.PACKAGE_ADDED")) {
            //app installed
            installerIntent.putExtra("pkgname", packagename);
            // The service tells the two cases apart by the pkgtrack value, so these strings must
            // match what it checks.
            installerIntent.putExtra("pkgtrack", "install");
            context.startService(installerIntent);

        } else if (schemeAction.equals("android.intent.action.PACKAGE_REMOVED")) {

            //app uninstalled
            installerIntent.putExtra("pkgname", packagename);
            installerIntent.putExtra("pkgtrack", "uninstall");
            context.startService(installerIntent);
        }

    }
}
