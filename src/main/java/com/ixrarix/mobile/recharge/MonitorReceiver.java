/*
 * Listens for package-added broadcasts and, on a separate thread, stores a Play Store details link
 * built from the added package name as the pending postback. AffiliateScreen later compares that
 * link with offer app URLs to credit the install.
 */
package com.ixrarix.mobile.recharge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MonitorReceiver extends BroadcastReceiver {

  /**
   * A data URI such as "package:com.example.app" has the scheme-specific part "com.example.app".
   */
  private String getPackageName(Intent intent) {
    return intent.getData().getEncodedSchemeSpecificPart();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
      new PackageChangedActionThread(context, intent).start();
    }
  }

  // Remembers the store link of a newly installed package as a pending postback
  private class PackageChangedActionThread extends Thread {
    private Intent mIntent;
    Context context;

    public PackageChangedActionThread(Context context, Intent intent) {
      this.mIntent = intent;
      this.context = context;
    }

    @Override
    public void run() {
      super.run();
      String packageName = getPackageName(mIntent);
      if (Intent.ACTION_PACKAGE_ADDED.equals(mIntent.getAction())) {
        Log.e("yes added package", "" + packageName);
        UUID.setPendingPostback("https://play.google.com/store/apps/details?id=" + packageName, context);
      }
    }
  }

}
