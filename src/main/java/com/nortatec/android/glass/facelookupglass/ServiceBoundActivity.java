/*
 * Keeps the service bound while the activity lives and hands subclasses the service object once
 * the connection arrives. onCreate asks for the binding, the connection callback stores the
 * binder's service in m_oFaceLookupGlassService and calls onServiceBound, and onDestroy unbinds.
 * Subclasses may rely on the field only from onServiceBound on; before then, and after a
 * disconnect, it is null.
 */
package com.nortatec.android.glass.facelookupglass;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * An {@link Activity} bound to {@link FaceLookupGlassService} from onCreate to onDestroy, as
 * MenuActivity binds it.
 */
public abstract class ServiceBoundActivity extends Activity {

    private String TAG = "FaceLookupGlass.ServiceBoundActivity";
    protected FaceLookupGlassService m_oFaceLookupGlassService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d(TAG, "onServiceConnected called");
            // The cast holds only for a binder of type FaceLookupGlassService.LocalBinder, as the
            // service in this process hands out.
            m_oFaceLookupGlassService = ((FaceLookupGlassService.LocalBinder) binder).getService();
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected called");
            m_oFaceLookupGlassService = null;
        }
    };

    /**
     * Called on the main thread once m_oFaceLookupGlassService is set.
     */
    protected abstract void onServiceBound();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "bindService called");
        // BIND_AUTO_CREATE creates the service if it is not yet running.
        bindService(new Intent(this, FaceLookupGlassService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "unbindService called");
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
