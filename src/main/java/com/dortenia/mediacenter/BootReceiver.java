/*
 * Starts SystemDeviceService when boot completes or connectivity changes, but only when
 * SystemSettingUtils.getMediaRendererAutoable returns true for the context. On a connectivity
 * change, it also passes the broadcast's networkInfo parcelable and an integer command of 7 to the
 * service, while the boot path sends a bare intent.
 */
package com.dortenia.mediacenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent bootIntent) {
		String action = bootIntent.getAction();

		if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
			if(SystemSettingUtils.getMediaRendererAutoable(context)) {			
				Intent intent = new Intent(context, SystemDeviceService.class);			
				context.startService(intent);		
			}
		} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
				if(SystemSettingUtils.getMediaRendererAutoable(context)) {			
					Intent intent = new Intent(context, SystemDeviceService.class);			
					intent.putExtra("networkInfo", (Parcelable) bootIntent.getParcelableExtra("networkInfo"));			
					intent.putExtra("command", 7);			
					context.startService(intent);		
				}		
			}
	}
}
