package com.nortatec.android.glass.facelookupglass;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Previews the camera on surfaceView, takes one picture, keeps the JPEG in a file of the app's
 * own, shows it in imageView and hands the file's path to {@link FaceLookupGlassService}.
 */
public class TakePicture extends ServiceBoundActivity implements SurfaceHolder.Callback, Camera.PictureCallback {

    private String TAG = "FaceLookupGlass.TakePicture";
    private Camera m_oCamera;
    private ImageView m_oImageView;
    private String m_sFullFileName;

    @Override
    protected void onServiceBound() {
        m_oFaceLookupGlassService.setState(FaceLookupGlassService.STATE_TAKINGPICTURE);
        // the picture may already be taken
        doTakePictureComplete();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        m_oImageView = findViewById(R.id.imageView);
        // the camera opens once the preview surface exists
        ((SurfaceView) findViewById(R.id.surfaceView)).getHolder().addCallback(this);
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated called");
        m_oCamera = Camera.open();
        try {
            m_oCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "setPreviewDisplay failed: " + e.getMessage());
        }
        m_oCamera.startPreview();
        m_oCamera.takePicture(null, null, this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Log.d(TAG, "onPictureTaken called");
        try {
            File oFile = File.createTempFile("facelookup", ".jpg", getFilesDir());
            FileOutputStream oOut = new FileOutputStream(oFile);
            oOut.write(data);
            oOut.close();
            m_sFullFileName = oFile.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "saving the picture failed: " + e.getMessage());
        }
        m_oImageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        releaseCamera();
        doTakePictureComplete();
    }

    /**
     * Hands the picture to the service once both the binding and the file are there, then ends.
     */
    private void doTakePictureComplete() {
        if (m_oFaceLookupGlassService != null && m_sFullFileName != null) {
            m_oFaceLookupGlassService.doTakePictureComplete(m_sFullFileName);
            finish();
        }
    }

    private void releaseCamera() {
        if (m_oCamera != null) {
            m_oCamera.release();
            m_oCamera = null;
        }
    }
}
