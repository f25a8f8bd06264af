package com.nortatec.android.glass.facelookupglass;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Submits the picture taken to the FIO file service under the file's own name, confirms it is
 * stored, and shows the outcome here and on the live card.
 */
public class SearchingActivity extends Activity {

    private String TAG = "FaceLookupGlass.SearchingActivity";
    private FaceLookupGlassService m_oFaceLookupGlassService;
    private boolean mIsBound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d(TAG, "onServiceConnected called");
            m_oFaceLookupGlassService = ((FaceLookupGlassService.LocalBinder) binder).getService();
            m_oFaceLookupGlassService.setState(FaceLookupGlassService.STATE_SUBMITTING);
            doSubmit(new File(m_oFaceLookupGlassService.getFileName()));
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected called");
            m_oFaceLookupGlassService = null;
        }
    };

    private void doBindService() {
        Log.d(TAG, "doBindService called");
        bindService(new Intent(this, FaceLookupGlassService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    private void doUnbindService() {
        Log.d(TAG, "doUnbindService called");
        if (mIsBound) {
            unbindService(serviceConnection);
            mIsBound = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching);
        doBindService();
    }

    @Override
    protected void onDestroy() {
        doUnbindService();
        super.onDestroy();
    }

    /**
     * The network calls run off the main thread; the outcome comes back to it.
     */
    private void doSubmit(final File oFile) {
        final String sURL = getString(R.string.fio_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String sError = submit(sURL, oFile);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doSubmitComplete(oFile.getName(), sError);
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the file with FIO and verifies it; returns null on success, else the failure text.
     */
    private String submit(String sURL, File oFile) {
        FIOWriter oFIOWriter = new FIOWriter();
        oFIOWriter.setPath(oFile.getName());
        try {
            RandomAccessFile oIn = new RandomAccessFile(oFile, "r");
            byte[] oData = new byte[(int) oIn.length()];
            oIn.readFully(oData);
            oIn.close();
            oFIOWriter.setFileData(oData);
        } catch (IOException e) {
            return "Error: " + e.getMessage();
        }
        FIO oFIO = new FIO(sURL);
        Log.d(TAG, "WriteFile " + oFile.getName());
        if (oFIO.WriteFile(oFIOWriter, true) != 0) {
            return oFIO.LastError();
        }
        if (!oFIOWriter.getError().isEmpty()) {
            return oFIOWriter.getError();
        }
        FIOExists oFIOExists = new FIOExists();
        oFIOExists.setPath(oFile.getName());
        Log.d(TAG, "VerifyFile " + oFile.getName());
        if (oFIO.VerifyFile(oFIOExists) != 0) {
            return oFIO.LastError();
        }
        if (!oFIOExists.getError().isEmpty()) {
            return oFIOExists.getError();
        }
        return oFIOExists.getFileExists() ? null : "File not found after submit: " + oFile.getName();
    }

    private void doSubmitComplete(String sName, String sError) {
        Log.d(TAG, "doSubmitComplete called");
        findViewById(R.id.search_status).setVisibility(View.GONE);
        if (sError == null) {
            m_oFaceLookupGlassService.setState(FaceLookupGlassService.STATE_SUBMITCOMPLETE);
            ((TextView) findViewById(R.id.txt_name)).setText(sName);
        } else {
            m_oFaceLookupGlassService.setErrorString(sError);
            m_oFaceLookupGlassService.setState(FaceLookupGlassService.STATE_ERROR);
            ((TextView) findViewById(R.id.searching_status_message)).setText(sError);
        }
    }
}
