/*
 * Drives the app from its voice trigger under Robolectric. setUp resolves the trigger intent to
 * the service, starts it and registers its binder, so each activity's bindService reaches this
 * same service. Helpers find the one published live card, render its views, open MenuActivity from
 * its tap action, choose menu items, start the activity each one asks for and fake the camera
 * surface. The submit tests run a local file service and wait for the background upload; tests
 * then check the card text, the stored files and the views.
 */
package com.nortatec.android.glass.facelookupglass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.glass.timeline.LiveCard;
import com.google.android.glass.timeline.TimelineManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import fio.FIOService;

import javax.imageio.ImageIO;

/**
 * The jobs from the voice trigger on: the live card, its menu, Take picture, Submit and Exit.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceLookupGlassTest {

    /**
     * Static because Robolectric, not the test, creates the shadow; setUp fills it before each
     * test.
     */
    private static byte[] JPEG;

    /** Robolectric's camera hands empty picture data; this one hands JPEG. */
    @Implements(Camera.class)
    public static class ShadowJpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, at once and on the calling thread, so
            // onPictureTaken runs inside surfaceCreated.
            jpeg.onPictureTaken(JPEG, null);
        }
    }

    @Rule
    public TemporaryFolder m_oFolder = new TemporaryFolder();

    private Application m_oApplication;
    private ServiceController<FaceLookupGlassService> m_oServiceController;

    /** The host's part: "find face" resolves to the service, which starts; binding hands its binder. */
    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream oJpeg = new ByteArrayOutputStream();
        // An 8 by 6 image encoded by ImageIO gives valid JPEG bytes that the app can decode.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", oJpeg);
        JPEG = oJpeg.toByteArray();
        m_oApplication = RuntimeEnvironment.getApplication();
        Intent oTrigger = new Intent("com.google.android.glass.action.VOICE_TRIGGER").setPackage(m_oApplication.getPackageName());
        ServiceInfo oService = m_oApplication.getPackageManager().resolveService(oTrigger, PackageManager.GET_META_DATA).serviceInfo;
        assertEquals(R.xml.voice_trigger_start, oService.metaData.getInt("com.google.android.glass.VoiceTrigger"));
        ComponentName oName = new ComponentName(m_oApplication, oService.name);
        // The trigger's metadata must name voice_trigger_start; startCommand passes flags 0 and
        // start id 1.
        m_oServiceController = Robolectric.buildService(FaceLookupGlassService.class, oTrigger.setComponent(oName)).create().startCommand(0, 1);
        // With this registration, each activity that binds gets the binder of the service started
        // above.
        shadowOf(m_oApplication).setComponentNameAndServiceForBindService(oName, m_oServiceController.get().onBind(oTrigger));
    }

    private LiveCard liveCard() {
        LiveCard oPublished = null;
        for (LiveCard oLiveCard : TimelineManager.from(m_oApplication).getLiveCards()) {
            if (oLiveCard.isPublished()) {
                // A second published card fails the test, unpublished ones are skipped, and null
                // comes back when none is published.
                assertEquals("one card at a time", null, oPublished);
                oPublished = oLiveCard;
            }
        }
        return oPublished;
    }

    private View cardView() {
        // The RemoteViews are inflated into a throwaway FrameLayout so their text and visibility
        // can be read like any view.
        return liveCard().getViews().apply(m_oApplication, new FrameLayout(m_oApplication));
    }

    private String cardText() {
        return ((TextView) cardView().findViewById(R.id.livecard_content)).getText().toString();
    }

    private MenuActivity tapCard() {
        // The saved intent of the card's PendingIntent builds MenuActivity, and setup runs it
        // through create, start and resume.
        return Robolectric.buildActivity(MenuActivity.class, shadowOf(liveCard().getAction()).getSavedIntent()).setup().get();
    }

    private static String texts(View oView) {
        // Collects every TextView's text depth first, each followed by a space: a group holding
        // TextViews "A" and "B" gives "A B ".
        String sTexts = oView instanceof TextView ? ((TextView) oView).getText() + " " : "";
        for (int i = 0; oView instanceof ViewGroup && i < ((ViewGroup) oView).getChildCount(); i++) {
            sTexts += texts(((ViewGroup) oView).getChildAt(i));
        }
        return sTexts;
    }

    /** Chooses an item of the open menu, which ends the menu. */
    private MenuActivity choose(int iItem) {
        MenuActivity oMenu = tapCard();
        // The item is chosen by its id on the options panel; true means it was handled.
        assertTrue(oMenu.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, iItem, 0));
        assertTrue(oMenu.isFinishing());
        return oMenu;
    }

    /** Chooses a menu item and starts the activity it asks for. */
    private <T extends Activity> T choose(int iItem, Class<T> oExpected) {
        // Only the started intent's class name is checked before that activity is built.
        Intent oStarted = shadowOf(choose(iItem)).getNextStartedActivity();
        assertEquals(oExpected.getName(), oStarted.getComponent().getClassName());
        return Robolectric.buildActivity(oExpected, oStarted).setup().get();
    }

    private void takePicture() {
        SurfaceView oSurfaceView = choose(R.id.take_picture, TakePicture.class).findViewById(R.id.surfaceView);
        // Robolectric never creates the surface, so each callback's surfaceCreated is called by
        // hand; for TakePicture that opens the camera and takes the picture.
        for (SurfaceHolder.Callback oCallback : shadowOf(oSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
            oCallback.surfaceCreated(oSurfaceView.getHolder());
        }
    }

    private SearchingActivity submit() throws InterruptedException {
        SearchingActivity oSearching = choose(R.id.submit, SearchingActivity.class);
        // Polls up to 500 times at 20 ms, about ten seconds, idling the main looper each time so
        // the result posted with runOnUiThread runs and the state leaves STATE_SUBMITTING; on
        // timeout the loop just ends.
        for (int i = 0; i < 500 && m_oServiceController.get().getState() == FaceLookupGlassService.STATE_SUBMITTING; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return oSearching;
    }

    @Test
    public void startPublishesOneCardThatOpensTheMenu() {
        assertEquals(R.layout.livecard_facelookupglass, liveCard().getViews().getLayoutId());
        assertEquals(m_oApplication.getString(R.string.livecard_content), cardText());
        MenuActivity oMenu = tapCard();
        String sMenu = "";
        for (View oView : ((ShadowWindowManagerImpl) Shadow.extract(oMenu.getWindowManager())).getViews()) {
            sMenu += texts(oView);
        }
        assertEquals("Take picture  Submit  Exit  ", sMenu);
        // Closing the menu without a choice must finish it.
        oMenu.closeOptionsMenu();
        assertTrue(oMenu.isFinishing());
    }

    @Test
    public void submitBeforeAnyPictureTakesOne() {
        // With no picture taken, Submit must start TakePicture.
        choose(R.id.submit, TakePicture.class);
    }

    @Test
    public void exitStopsTheServiceWhichUnpublishesTheCard() {
        LiveCard oLiveCard = liveCard();
        choose(R.id.exit);
        assertEquals(FaceLookupGlassService.class.getName(), shadowOf(m_oApplication).getNextStoppedService().getComponent().getClassName());
        // The shadow only records the stop, so the test destroys the service itself before
        // checking the card.
        m_oServiceController.destroy();
        assertFalse(oLiveCard.isPublished());
    }

    @Test
    @Config(shadows = ShadowJpegCamera.class)
    public void takePicturePutsThePictureOnTheCard() throws Exception {
        takePicture();
        assertArrayEquals(JPEG, Files.readAllBytes(new File(m_oServiceController.get().getFileName()).toPath()));
        assertEquals("Picture taken\nTap for options", cardText());
        assertEquals(View.VISIBLE, cardView().findViewById(R.id.preview_image).getVisibility());
    }

    @Test
    public void undecodablePictureLeavesThePreviewHidden() {
        // With invalid data refused, Robolectric's empty picture decodes to no bitmap, and the
        // card must keep its preview hidden.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // Robolectric's camera hands empty data
        takePicture();
        assertEquals("Picture taken\nTap for options", cardText());
        assertEquals(View.GONE, cardView().findViewById(R.id.preview_image).getVisibility());
    }

    @Test
    @Config(shadows = ShadowJpegCamera.class)
    public void submitStoresThePictureWithTheFileService() throws Exception {
        // The server listens on the port in fio_url, where the app sends its request, and stores
        // files in the temporary folder.
        HttpServer oServer = FIOService.start(URI.create(m_oApplication.getString(R.string.fio_url)).getPort(), m_oFolder.getRoot());
        try {
            takePicture();
            SearchingActivity oSearching = submit();
            assertEquals("Submit complete\n\nTap for options", cardText());
            // The stored name is the last part of the device path, as SearchingActivity sends it.
            String sName = new File(m_oServiceController.get().getFileName()).getName();
            assertArrayEquals(JPEG, Files.readAllBytes(new File(m_oFolder.getRoot(), sName).toPath()));
            assertEquals(sName, ((TextView) oSearching.findViewById(R.id.txt_name)).getText().toString());
        } finally {
            oServer.stop(0);
        }
    }

    @Test
    @Config(shadows = ShadowJpegCamera.class)
    public void submitWithTheFileServiceDownShowsTheError() throws Exception {
        // No server is started, so the request fails, and the text shown must match the card's.
        takePicture();
        String sError = ((TextView) submit().findViewById(R.id.searching_status_message)).getText().toString();
        assertTrue(sError, sError.startsWith("Error: "));
        assertEquals("Error\n" + sError, cardText());
    }
}
