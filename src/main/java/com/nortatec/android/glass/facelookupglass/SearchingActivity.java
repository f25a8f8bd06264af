/*
 * Reads the picture file whose path the bound service holds, writes its bytes to the file service
 * named by fio_url, then asks whether a file of that name is stored, and reports the outcome.
 * onServiceBound, which runs once the binding is made, sets the submitting state and starts
 * doSubmit. A worker thread does the file read and both network calls in submit, and
 * doSubmitComplete runs back on the main thread to update the views and the service's state.
 * Success and failure travel as one value: null, or the text to show.
 */
package com.nortatec.android.glass.facelookupglass;

import android.os.Bundle;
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
public class SearchingActivity extends ServiceBoundActivity {

    private String TAG = "FaceLookupGlass.SearchingActivity";

    @Override
    protected void onServiceBound() {
        m_oFaceLookupGlassService.setState(FaceLookupGlassService.STATE_SUBMITTING);
        // Only the last part of this path is used as the stored name, in submit, so a picture kept
        // at .../files/facelookup123.jpg is written as facelookup123.jpg.
        doSubmit(new File(m_oFaceLookupGlassService.getFileName()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searching);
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
                        // doSubmitComplete touches views and the service's state, so it must run
                        // on the main thread; the name and the error text are the only values
                        // passed back.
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
            // The whole file is loaded into memory, so its length must fit in an int for the
            // array.
            byte[] oData = new byte[(int) oIn.length()];
            oIn.readFully(oData);
            oIn.close();
            oFIOWriter.setFileData(oData);
        } catch (IOException e) {
            // A failed read returns before any network call is made.
            return "Error: " + e.getMessage();
        }
        FIO oFIO = new FIO(sURL);
        Log.d(TAG, "WriteFile " + oFile.getName());
        // Two failures are checked in turn: a non-zero return from the call itself, whose text
        // LastError holds, then an error the service sent back, held in the writer, where an empty
        // string means none.
        if (oFIO.WriteFile(oFIOWriter, true) != 0) {
            return oFIO.LastError();
        }
        if (!oFIOWriter.getError().isEmpty()) {
            return oFIOWriter.getError();
        }
        // Verifying reuses the same FIO object and makes the same two checks; only after both pass
        // does the existence flag decide the result.
        FIOExists oFIOExists = new FIOExists();
        oFIOExists.setPath(oFile.getName());
        Log.d(TAG, "VerifyFile " + oFile.getName());
        if (oFIO.VerifyFile(oFIOExists) != 0) {
            return oFIO.LastError();
        }
        if (!oFIOExists.getError().isEmpty()) {
            return oFIOExists.getError();
        }
        // For facelookup123.jpg reported as absent, the result is "File not found after submit:
        // facelookup123.jpg".
        return oFIOExists.getFileExists() ? null : "File not found after submit: " + oFile.getName();
    }

    private void doSubmitComplete(String sName, String sError) {
        Log.d(TAG, "doSubmitComplete called");
        // The progress view is hidden on both outcomes; only the view for the matching outcome is
        // filled.
        findViewById(R.id.search_status).setVisibility(View.GONE);
        if (sError == null) {
            m_oFaceLookupGlassService.setState(FaceLookupGlassService.STATE_SUBMITCOMPLETE);
            ((TextView) findViewById(R.id.txt_name)).setText(sName);
        } else {
            // The text is stored first, so the service already holds it when it enters
            // STATE_ERROR.
            m_oFaceLookupGlassService.setErrorString(sError);
            m_oFaceLookupGlassService.setState(FaceLookupGlassService.STATE_ERROR);
            ((TextView) findViewById(R.id.searching_status_message)).setText(sError);
        }
    }
}
