/*
 * Drives a RecognitionController created by MockFactory, along with a mocked listener and
 * AssetManager, through setup, preparation, configuration and teardown. setUp must run before the
 * other methods, since each of them calls into mRecognitionController. The initialize and
 * configure methods attach the controller through TestHelper.attach. The destroy method destroys
 * it, sets the field to null and detaches, so any later method needs setUp again.
 */
package com.valsaren.vr.tests;

import helpers.TestHelper;

import mocks.MockFactory;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;

import com.valsaren.vr.RecognitionController;
import com.valsaren.vr.RecognitionFeature;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

class RecognitionControllerUnitTests {
    private RecognitionController.Listener listener;
    private RecognitionController mRecognitionController;
    private String dirLibs;
    private File dirRcg;
    private File dirData;
    private AssetManager assetManager;

    private static final int REQUEST_CHECK_LOCATION_SETTINGS = 1;
    private static final String UPLOAD_URL = "http://203.0.113.10/lbs/v4/signzip/";
    private static final float VANISHING_POINT_ALPHA = 0.5f;
    private static final int VANISHING_POINT_MOVE_DELAY_MILLIS = 300;

    private PointF vanishingPoint;
    private boolean isFpsMeterEnabled;

    private ProgressDialog waitingDialog;

    private int mNumFramesTotal;
    private String[] recognizedSigns = new String[64];
    private String[] frameLogs = new String[32];

    private int numRecognizedSigns;
    private int numFrameLogs;
    private boolean isSettingVanishingPoint = false;
    private View vanishingPointView;

    /**
     * Passed as both arguments to setCurrentCountry.
     */
    private String country = "FRA";

    public RecognitionControllerUnitTests() {}

    /**
     * Creates fresh mocks for the listener, the controller and the asset manager.
     */
    public void setUp() {
        listener = MockFactory.create(RecognitionController.Listener.class);
        mRecognitionController = MockFactory.create(RecognitionController.class);
        assetManager = MockFactory.create(AssetManager.class);
    }

    public void getRecognizersTest() {
        mRecognitionController.setDataDirectories(dirRcg, dirData, dirLibs);

        // A failing prepare is logged and ends the test before the recognizers are listed.
        try {
            mRecognitionController.prepare(assetManager);
        } catch (IOException e) {
            Log.e("RecognitionControllerTest", "Unable to prepare recognition controller: " + e.toString());
            throw new RuntimeException(e);
        }

        // Recognizers are iterated untyped and cast to String for logging, so a non-string element
        // would throw ClassCastException.
        Iterator<?> recognizers = mRecognitionController.getRecognizers().iterator();

        while (recognizers.hasNext()) {
            Log.d("RecognitionControllerTest", "Recognizer: " + (String) recognizers.next());
        }
    }

    public void initializeRecognitionControllerTest() throws Throwable {
        // Data directories, enabled features and image output are set before prepare reads the
        // assets; the country and vanishing point follow it.
        mRecognitionController.setDataDirectories(dirRcg, dirData, dirLibs);
        mRecognitionController.setRecognitionFeatureEnabled(RecognitionFeature.SPEED_SIGN, true);
        mRecognitionController.setRecognitionFeatureEnabled(RecognitionFeature.LANE_DEPARTURE, true);
        mRecognitionController.setImageEnabled(true);

        try {
            mRecognitionController.prepare(assetManager);
        } catch (IOException e) {
            Log.e("RecognitionControllerTest", "Unable to prepare recognition controller: " + e.toString());
            // Unlike getRecognizersTest, the IOException is rethrown unwrapped, which the throws
            // Throwable clause allows.
            throw e;
        }

        mRecognitionController.setCurrentCountry(country, country);

        // The vanishing point is passed on only when one has been set.
        if(vanishingPoint != null) {
            mRecognitionController.setVanishingPoint(vanishingPoint);
        }

        TestHelper.attach(null, mRecognitionController);
    }

    public void configureRecognitionControllerTest() throws Throwable {
        mRecognitionController.setDataDirectories(dirRcg, dirData, dirLibs);
        // Turns frame skipping, speed use and write-all off and both features on, then starts the
        // controller without calling prepare.
        mRecognitionController.setFramesSkippingEnabled(false);
        mRecognitionController.setCurrentCountry(country, country);
        mRecognitionController.setUseSpeed(false);
        mRecognitionController.setWriteAll(false);
        mRecognitionController.setRecognitionFeatureEnabled(RecognitionFeature.SPEED_SIGN, true);
        mRecognitionController.setRecognitionFeatureEnabled(RecognitionFeature.LANE_DEPARTURE, true);
        mRecognitionController.setImageEnabled(true);
        mRecognitionController.start();

        TestHelper.attach(null, mRecognitionController);
    }

    public void destroyRecognitionControllerTest() throws Throwable {
        // Destroys the controller first, then drops the reference so later calls need setUp;
        // detach(null) pairs with the earlier attach calls.
        mRecognitionController.destroy();
        mRecognitionController = null;

        TestHelper.detach(null);
    }


}
