/*
 * Hosts the home layout and, every time its fragments resume, sends an in-process "versioning"
 * broadcast; it is also the listener that HomeFragment needs from its host.
 */
package gr.brivetia.ccta.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import gr.brivetia.ccta.Fragments.HomeFragment;
import gr.brivetia.ccta.R;

/**
 * Implementing the listener is required, because attaching HomeFragment to a host without it
 * throws a RuntimeException.
 */
public class MainActivity extends FragmentActivity implements HomeFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Asks the home screen, resumed and listening now, to check the data version.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("versioning"));
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
