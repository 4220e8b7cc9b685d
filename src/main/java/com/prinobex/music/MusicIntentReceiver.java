/*
 * Receives broadcast intents but ignores all of them, since onReceive is empty.
 */
package com.prinobex.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MusicIntentReceiver extends BroadcastReceiver {
	 
    @Override
    public void onReceive(Context ctx, Intent intent) {
    }
}
