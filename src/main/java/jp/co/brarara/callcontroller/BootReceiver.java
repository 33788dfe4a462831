/*
 * Starts CallService once the device finishes booting; any other broadcast action is logged and
 * ignored.
 */
package jp.co.brarara.callcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 本体起動時にCallServiceを起動するレシーバ。
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Comparing from the constant side means a null action does not throw and is treated as
		// unknown.
		if(Intent.ACTION_BOOT_COMPLETED.equals(action) == false) {
			LogUtil.info(Tag, "Unknown event");
			return;
		}

		LogUtil.trace(Tag, "On boot");
		final Intent callServiceIntent = new Intent(context, CallService.class);
		context.startService(callServiceIntent);
	}
	
	
	private static final String Tag = "BootReceiver"; 
}// BootReceiver
