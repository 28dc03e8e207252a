/*
 * Covers MainActivity's buttons, its rating prompt, the ad view's refresh timing and the
 * interstitial on search results. The prompt and the interstitial show only on some starts, so
 * helpers build fresh activities in a loop of up to 60 until one appears. promptOf counts the
 * latest AlertDialog only when it is showing and owned by the given activity, so a dialog left by
 * an earlier start is ignored. An ended prompt is checked through the USER_RATING_DONE preference
 * and twelve further starts without it.
 */
package com.mirovan.appbest.farams.zjshixiaosan.zhangch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.millennialmedia.android.MMAdView;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.ads.AdBanner;
import com.mirovan.appbest.farams.zjshixiaosan.zhangch.editor.RingdroidSelectActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void buttonsOpenSearchRingtoneMakerLibraryAndShare() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(SearchActivity.class.getName(), clickAndGetStarted(home, R.id.btn_home_search).getComponent().getClassName());
        assertEquals(RingdroidSelectActivity.class.getName(), clickAndGetStarted(home, R.id.btn_home_share).getComponent().getClassName());
        assertEquals(LibraryActivity.class.getName(), clickAndGetStarted(home, R.id.btn_home_local).getComponent().getClassName());

        // The rating button starts a chooser around a plain text SEND whose text carries the app's
        // store details link.
        Intent chooser = clickAndGetStarted(home, R.id.btn_home_rating);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + home.getPackageName()));
    }

    @Test
    public void rateMeOpensTheMarketAndEndsThePrompt() {
        AlertDialog prompt = startUntilPrompted();
        prompt.cancel();   // not an answer: the prompt comes back on a later start
        prompt = startUntilPrompted();
        Activity home = prompt.getOwnerActivity();

        // Rate me starts a market view for the app's own package and ends the prompt.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + home.getPackageName(), market.getDataString());
        assertPromptEnded(home);
    }

    @Test
    public void neverEndsThePromptWithoutLeaving() {
        AlertDialog prompt = startUntilPrompted();
        Activity home = prompt.getOwnerActivity();

        // Never ends the prompt too but starts nothing.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(home).getNextStartedActivity());
        assertPromptEnded(home);
    }

    @Test
    public void adRefreshesEvery30SecondsOnlyWhileInFront() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MMAdView ad = findAdView(controller.get().getWindow().getDecorView());
        assertNotNull("ad view on the home screen", ad);
        // The ad makes one request when the screen is set up.
        assertEquals(1, ad.getRequests());

        // Thirty seconds later it has made a second.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(2, ad.getRequests());

        controller.pause();
        // Paused for 120 s, which would be four more refreshes in front, it makes none.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertEquals(2, ad.getRequests());

        controller.resume();
        // Resuming requests at once, without waiting another 30 s.
        ShadowLooper.idleMainLooper();
        assertEquals(3, ad.getRequests());
    }

    @Test
    public void resultsShowANewInterstitialAfterTheScreenOfTheLastOneIsRebuilt() {
        Host.setUp();
        try {
            try {
                // getInstance(null) throws IllegalArgumentException when no banner is open, which
                // is caught here as nothing to clean up.
                AdBanner.getInstance(null).destroy(); // one left open by an earlier test
            } catch (IllegalArgumentException none) {
            }
            ActivityController<SearchResultActivity0> turned = resultsUntilInterstitial();
            AdBanner open = AdBanner.getInstance(null);
            turned.recreate(); // the phone turned while the ad is open
            resultsUntilInterstitial();
            // The later results screen must build a new AdBanner rather than reuse the one whose
            // screen was rebuilt.
            assertNotSame(open, AdBanner.getInstance(null));
        } finally {
            Host.tearDown();
        }
    }

    /** Opens search results until one of them shows an interstitial (about every third). */
    private static ActivityController<SearchResultActivity0> resultsUntilInterstitial() {
        for (int i = 0; i < 60; i++) {
            ActivityController<SearchResultActivity0> results = Robolectric.buildActivity(SearchResultActivity0.class,
                    new Intent().putExtra("kw", "love")).setup();
            Dialog latest = ShadowDialog.getLatestDialog();
            // A showing dialog that contains an MMAdView counts as an interstitial.
            if (latest != null && latest.isShowing() && findAdView(latest.getWindow().getDecorView()) != null) {
                return results;
            }
        }
        throw new AssertionError("no interstitial in 60 searches");
    }

    private static Intent clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /** Starts the home screen until dialog 10001 shows (about every second start). */
    private static AlertDialog startUntilPrompted() {
        for (int i = 0; i < 60; i++) {
            AlertDialog prompt = promptOf(Robolectric.buildActivity(MainActivity.class).setup().get());
            if (prompt != null) {
                return prompt;
            }
        }
        throw new AssertionError("no rating prompt in 60 starts");
    }

    private static AlertDialog promptOf(Activity home) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a showing dialog owned by this activity counts, so one left by an earlier start is
        // not taken for this one's prompt.
        return dialog != null && dialog.getOwnerActivity() == home && dialog.isShowing() ? dialog : null;
    }

    private static void assertPromptEnded(Activity home) {
        assertTrue(home.getPreferences(Context.MODE_PRIVATE).getBoolean("USER_RATING_DONE", false));
        // A prompt that was not ended shows on about half of starts, so twelve starts without it
        // leave about a 1 in 4096 chance of passing by luck.
        for (int i = 0; i < 12; i++) {
            assertNull(promptOf(Robolectric.buildActivity(MainActivity.class).setup().get()));
        }
    }

    /**
     * Searches the view tree depth first and returns the first MMAdView found, or null.
     */
    private static MMAdView findAdView(View view) {
        if (view instanceof MMAdView) {
            return (MMAdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MMAdView found = findAdView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
