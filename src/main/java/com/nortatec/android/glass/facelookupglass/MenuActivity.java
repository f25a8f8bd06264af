/*
 * Shows the card's options menu each time it resumes and finishes when the menu closes. It binds
 * to FaceLookupGlassService in onCreate so the menu can read the service state, and unbinds in
 * onDestroy. Take picture opens TakePicture; submit opens SearchingActivity when a picture has
 * been taken, otherwise TakePicture; exit stops the service.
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
import android.view.Menu;
import android.view.MenuItem;

/**
 * A simple {@link Activity} showing how to handle various voice
 * menu commands as used in the Glass UI
 */

public class MenuActivity extends Activity {

    private String TAG = "FaceLookupGlass.MenuActivity";
    private FaceLookupGlassService m_oFaceLookupGlassService;

    private boolean mIsBound = false;

    /**
     * These callbacks arrive after bindService returns, so m_oFaceLookupGlassService can still be
     * null when the menu first opens.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d(TAG, "onServiceConnected called");
            m_oFaceLookupGlassService = ((FaceLookupGlassService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected called");
            m_oFaceLookupGlassService = null;
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not running, and its onBind then publishes the
     * card.
     */
    private void doBindService() {
        Log.d(TAG, "doBindService called");
        bindService(new Intent(this, FaceLookupGlassService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    private void doUnbindService() {
        Log.d(TAG, "doUnbindService called");
        // Unbinding a connection that is not bound throws, hence the flag check.
        if (mIsBound) {
            unbindService(serviceConnection);
            mIsBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        doUnbindService();
        super.onDestroy();
    }

    private void doStartService(){
        Log.d(TAG, "doStartService called");
        Intent oIntent;
        oIntent = new Intent(this, FaceLookupGlassService.class);
        startService(oIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doBindService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu opens on every resume, so the activity is only a carrier for it.
        openOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_facelookupglass, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent oIntent;
        int id = item.getItemId();
        boolean bHandled = true;
        switch (id){
            case R.id.take_picture:
                oIntent = new Intent(this,TakePicture.class);
                startActivity(oIntent);
                break;
            case R.id.submit:
                // When the binding has not connected yet, submit does nothing but still reports
                // the item as handled.
                if (m_oFaceLookupGlassService == null){
                    Log.d(TAG, "local service var is NULL");
                    break;
                }
                int  iState = m_oFaceLookupGlassService.getState();
                if (iState  == FaceLookupGlassService.STATE_PICTURETAKEN ){
                    Log.d(TAG, "picture taken, do submission");
                    oIntent = new Intent(this,SearchingActivity.class);
                    startActivity(oIntent);
                    break;
                }
                else {
                    Log.d(TAG, "picture not taken, taken one now");
                    oIntent = new Intent(this, TakePicture.class);
                    startActivity(oIntent);
                    break;
                }
            case  R.id.exit:
                Intent oService = new Intent(this, FaceLookupGlassService.class);
                // While this activity stays bound the service is not destroyed; that happens after
                // the menu closes, finish() runs and onDestroy unbinds.
                stopService(oService);
                break;
            default:
                // Unknown items fall back to the Activity default.
                bHandled = super.onOptionsItemSelected (item) ;
                break;
        }
        return bHandled;
        }

    /**
     * Any close of the menu, by a choice or by dismissal, ends the activity and so leads to the
     * unbind in onDestroy.
     */
    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // Nothing else to do, closing the Activity.
        finish();
    }
}
