// Stand-in for the DDPush client service. The push server is not rebuilt, so the service connects nowhere: it shows
// the TEXT of a "TOAST" command, and takes "RESET" (connect with the saved settings) and "TICK" (keep alive) as
// no-ops that only log the settings saved under haiqi.util.Params.
package org.ddpush.client.demo.udp.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import haiqi.util.Params;

public class OnlineService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String cmd = intent == null ? null : intent.getStringExtra("CMD");
		if ("TOAST".equals(cmd)) {
			String text = intent.getStringExtra("TEXT");
			if (text != null) {
				Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			}
		} else if ("RESET".equals(cmd) || "TICK".equals(cmd)) {
			SharedPreferences account = getSharedPreferences(Params.DEFAULT_PRE_NAME, MODE_PRIVATE);
			Log.i("OnlineService", cmd + ": no push server for user " + account.getString(Params.USER_NAME, "")
					+ " at " + account.getString(Params.SERVER_IP, "") + ":" + account.getString(Params.PUSH_PORT, ""));
		}
		return START_STICKY;
	}
}
