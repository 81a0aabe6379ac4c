package gr.brivetia.ccta.Receivers;

import android.content.BroadcastReceiver;

// The app's receivers subclass this and override onReceive.
public abstract class MyBroadcastReceiver extends BroadcastReceiver {
}
