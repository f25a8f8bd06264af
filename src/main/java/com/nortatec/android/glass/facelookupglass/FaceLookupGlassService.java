/*
 * Keeps one Glass live card in the timeline and redraws it as the capture-and-submit flow moves
 * through the integer states. Starting or binding the service publishes the card through
 * onServiceStart, and destroying the service unpublishes it. Other components reach the instance
 * through LocalBinder and drive it with setState, setErrorString and doTakePictureComplete;
 * setState and doTakePictureComplete call updateCard, which rebuilds the card's views from
 * m_iState, m_sErrorString and m_sFullFileName. Tapping the card opens MenuActivity.
 */
package com.nortatec.android.glass.facelookupglass;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.glass.timeline.LiveCard;
import com.google.android.glass.timeline.TimelineManager;

/**
 * A {@link Service} that publishes a {@link LiveCard} in the timeline.
 */
public class FaceLookupGlassService extends Service {

    private static final String TAG = "FaceLookupGlassService";
    private static final String cardId = "livecard_facelookupglass"; // Any unique string

    /**
     * Plain static ints compared with ==; STATE_ERROR is -999 so it stays apart from the positive
     * flow states.
     */
    public static int STATE_BEGIN = 1;
    public static int STATE_TAKINGPICTURE = 2;
    public static int STATE_PICTURETAKEN = 3;
    public static int STATE_SUBMITTING = 4;
    public static int STATE_SUBMITCOMPLETE = 5;
    public static int STATE_ERROR = -999;


    /**
     * Path of the last picture, set by doTakePictureComplete and decoded by updateCard; null until
     * the first picture.
     */
    String m_sFullFileName;

    private int m_iState = FaceLookupGlassService.STATE_BEGIN;
    /**
     * Shown under "Error" on the card. setErrorString does not redraw, so set it before
     * setState(STATE_ERROR).
     */
    private String m_sErrorString = "errstr";
    /**
     * Null means no card exists; publishCard creates one only while null, and unpublishCard resets
     * it to null.
     */
    private LiveCard m_oLiveCard = null;

    private final IBinder mBinder = new LocalBinder();


    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter oFilter = new IntentFilter();
        oFilter.addAction("android.provider.xxx");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start id " + startId + ": " + intent);
        onServiceStart();
        // If the system kills the service it may restart it and call onStartCommand again, which
        // republishes the card.
        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding also publishes; the null check in publishCard keeps a bind to an already running
        // service from adding a second card.
        onServiceStart();
        return mBinder;
    }


    /**
     * Hands out the service object itself, which only works for clients in the same process, such
     * as MenuActivity.
     */
    public class LocalBinder extends Binder {
        public FaceLookupGlassService getService() {
            return FaceLookupGlassService.this;
        }
    }

    @Override
    public void onDestroy() {
        onServiceStop();
        super.onDestroy();
    }

    private boolean onServiceStart() {
        Log.d(TAG, "onServiceStart() called.");
        //publish the live card on service start
        publishCard(this);
        return true;
    }

    private boolean onServiceStop() {
        Log.d(TAG, "onServiceStop() called.");
        //Unpublish the card
        unpublishCard(this);
        return true;
    }


    private void publishCard(Context context) {

        Log.d(TAG, "publishCard() called.");

        if (m_oLiveCard==null) {

            m_oLiveCard = TimelineManager.from(context).createLiveCard(cardId);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.livecard_facelookupglass);
            m_oLiveCard.setViews(remoteViews);

            // Set your menu to render when the LiveCard receives a TAP action.
            Intent intent = new Intent(context, MenuActivity.class);
            // Request code 0 and no flags; the same PendingIntent is rebuilt in updateCard.
            m_oLiveCard.setAction(PendingIntent.getActivity(context, 0, intent, 0));
            // REVEAL brings the card into view as soon as it is published.
            m_oLiveCard.publish(LiveCard.PublishMode.REVEAL);
        }
    }



    /**
     * Builds a fresh RemoteViews each time, so states without a branch below, such as STATE_BEGIN
     * or STATE_SUBMITTING, show the layout's own text and image settings.
     */
    private void updateCard(Context context) {
        Log.d(TAG, "updateCard() called.");

        if (m_oLiveCard != null) {
            Log.d(TAG, "card already published");
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.livecard_facelookupglass);
            if (m_iState == STATE_PICTURETAKEN) {
                Log.d(TAG, "set text");
                remoteViews.setTextViewText(R.id.livecard_content,
                        "Picture taken\nTap for options");

                Log.d(TAG, "get file");
                Log.d(TAG, m_sFullFileName);
                // Returns null when the file cannot be decoded; the preview then stays hidden.
                Bitmap oBitmap = BitmapFactory.decodeFile(m_sFullFileName) ;
                if (oBitmap != null) {
                    Log.d(TAG, "scale bitmap");
                    // Scales to a fixed 640x480 whatever the source aspect ratio, with filtering
                    // off.
                    Bitmap oBitmapScaled = Bitmap.createScaledBitmap(oBitmap, 640, 480, false);
                    Log.d(TAG, "set bitmap data");
                    remoteViews.setImageViewBitmap(R.id.preview_image,oBitmapScaled);
                    Log.d(TAG, "set bitmap visible");
                    remoteViews.setViewVisibility(R.id.preview_image,View.VISIBLE);
                }
            }
            else if (m_iState == STATE_ERROR) {
                Log.d(TAG, "set err text");
                remoteViews.setTextViewText(R.id.livecard_content,
                           "Error\n" + m_sErrorString);
                Log.d(TAG, "set bitmap not visible");
                // Hides the preview so an earlier picture does not stay on an error card.
                remoteViews.setViewVisibility(R.id.preview_image, View.GONE);
            }
            else if (m_iState == STATE_SUBMITCOMPLETE) {
                    Log.d(TAG, "set text");
                    remoteViews.setTextViewText(R.id.livecard_content,
                            "Submit complete\n\nTap for options");
                    Log.d(TAG, "set bitmap not visible");
                    remoteViews.setViewVisibility(R.id.preview_image, View.GONE);
                }
            m_oLiveCard.setViews(remoteViews);
            Intent intent = new Intent(context, MenuActivity.class);
            m_oLiveCard.setAction(PendingIntent.getActivity(context, 0, intent, 0));



        // Publishes again only if the card is not already in the timeline.
        if (m_oLiveCard.isPublished()){
                Log.d(TAG, "liveCard not published");
            }else{
                m_oLiveCard.publish(LiveCard.PublishMode.REVEAL);
            }
        }
        else {
                // With no card yet, publishCard shows the plain layout; the state text appears
                // only on the next updateCard.
                Log.d(TAG, "do publishCard");
                publishCard(context);
        }

    }


    private void unpublishCard(Context context) {
        Log.d(TAG, "unpublishCard() called.");
        if (m_oLiveCard != null) {
            m_oLiveCard.unpublish();
            // Cleared so the next start creates a new card instead of reusing an unpublished one.
            m_oLiveCard = null;
        }
    }

    public int getState (){
        Log.d(TAG, "getState() called.");
        Log.d(TAG, "m_iState = " + m_iState);
        return m_iState;
    }

    public void setErrorString (String sErrorString){
        m_sErrorString = sErrorString;
    }

    /**
     * Stores the state and redraws the card at once.
     */
    public void setState(int iState){
        m_iState = iState;
        updateCard(this);
    }

    /**
     * The path is stored before the state changes, so updateCard decodes the new file.
     */
    public void doTakePictureComplete(String sFileName) {
        Log.d(TAG, "doTakePictureComplete() called.");
        Log.d(TAG,sFileName);
        m_sFullFileName = sFileName;
        m_iState = STATE_PICTURETAKEN;
        Log.d(TAG, "call updateCard");
        updateCard(this);
        Log.d(TAG, "call updateCard done");
    }

    public String getFileName(){
        Log.d(TAG, "getFileName() called.");
        Log.d(TAG, m_sFullFileName);
        return m_sFullFileName;
    }

}
