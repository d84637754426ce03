/*
 * Restarts the background QService in response to system broadcasts: once the device has finished
 * booting, and when an added or replaced package's data string contains Constant.PACKAGE_NAME.
 * Each restart calls stopService before startService, so a running instance is stopped first and
 * QService.onCreate, which starts its hourly check, runs again.
 */
package com.garlaro.filetour.QService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlaro.filetour.Constant;

public class QBroadcastReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {

            Intent intentService = new Intent(context, QService.class);
            context.stopService(intentService);
            context.startService(intentService);

        } else if (action.equals("com.android.vending.INSTALL_REFERRER")) {
            // google play
        } else if(action.equals(Intent.ACTION_PACKAGE_ADDED)){

            // The data string is the package URI of the broadcast, so this contains test matches
            // when the URI names this app's package, and installs of other apps are ignored.
            if(intent.getDataString().contains(Constant.PACKAGE_NAME)){

                Intent intentService = new Intent(context, QService.class);
                context.stopService(intentService);
                context.startService(intentService);

            }

        } else if(action.equals(Intent.ACTION_PACKAGE_REMOVED)){

        }
        else if(action.equals(Intent.ACTION_PACKAGE_REPLACED)){

            if(intent.getDataString().contains(Constant.PACKAGE_NAME)){

                Intent intentService = new Intent(context, QService.class);
                context.stopService(intentService);
                context.startService(intentService);

            }

        }
    }
}
