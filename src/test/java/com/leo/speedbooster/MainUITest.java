/*
 * Tests MainUI, the main screen, on the phone that Device loads. It covers the cache tab's list
 * and total, the app details dialog, the settings screen, the language choice, the rating dialog
 * and the back key. Each test launches through StartApp.launch, which waits for the first cache
 * scan. It then clicks views and reads adapter rows, started intents, dialogs and toasts through
 * Robolectric shadows. NotesSizeFails makes one app's size query throw; CheckerTest reuses it for
 * the same case.
 */
package com.leo.speedbooster;

import static com.leo.speedbooster.StartApp.idleUntil;
import static com.leo.speedbooster.StartApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ApplicationPackageManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.ShadowPhonePackageManager;

@RunWith(RobolectricTestRunner.class)
public class MainUITest {

    /** The phone, but its size query throws for the Notes app. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class NotesSizeFails extends ShadowPhonePackageManager {
        @Implementation
        protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
            // A SecurityException on one package lets the tests check that the scan leaves that
            // app out and goes on with the rest.
            if (packageName.equals("com.example.notes")) throw new SecurityException(packageName);
            super.getPackageSizeInfoAsUser(packageName, userId, observer);
        }
    }

    private static String row(ListView list, int i, int id) {
        // Builds a fresh row view from the adapter, with no view to reuse, and reads the text of
        // the given view id from it.
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void cacheTabListsAppsLargestCacheFirstWithTheTotalOnTheButton() throws Exception {
        MainUI ui = launch(null);
        ListView list = ui.appListView;
        assertEquals(4, list.getAdapter().getCount());
        // Rows are sorted by cache size, largest first. Notes' 307200 bytes show in kilobytes
        // because they are under a megabyte.
        String[][] rows = {{"WhatsApp", "6.0 MB"}, {"YouTube", "2.0 MB"}, {"Phone", "1.0 MB"}, {"Notes", "300.0 KB"}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], row(list, i, R.id.name));
            assertEquals(rows[i][1], row(list, i, R.id.size));
        }
        assertEquals("Clear cache (9.3 MB)", ui.clearCacheButton.getText().toString());
        // The info text is only shown when no app has cache.
        assertEquals(View.INVISIBLE, ui.info.getVisibility());
    }

    @Test
    @Config(shadows = NotesSizeFails.class)
    public void anAppWhoseSizeQueryFailsIsLeftOutAndTheScanGoesOn() throws Exception {
        MainUI ui = launch(null);
        // Notes is dropped, leaving 3 rows and 9.3 - 0.3 = 9.0 MB.
        assertEquals(3, ui.appListView.getAdapter().getCount());
        assertEquals("Clear cache (9.0 MB)", ui.clearCacheButton.getText().toString());
    }

    @Test
    public void smallTotalIsShownInKilobytesAndNoCacheShowsTheInfoText() throws Exception {
        // 307200 bytes is 300 x 1024, so the total shows as 300.0 KB.
        MainUI ui = launch("app com.example.notes 307200 user Notes\n");
        assertEquals("Clear cache (300.0 KB)", ui.clearCacheButton.getText().toString());
        ui = launch("app com.example.notes 0 user Notes\n");
        // A scan that finds no cache hides the list with GONE, while clearing only sets INVISIBLE.
        assertEquals(View.GONE, ui.appListView.getVisibility());
        assertEquals(View.VISIBLE, ui.info.getVisibility());
    }

    @Test
    public void clearCacheEmptiesTheListAndTheRescanFindsNone() throws Exception {
        MainUI ui = launch(null);
        ui.clearCacheButton.performClick();
        assertEquals(0, ui.appListView.getAdapter().getCount());
        // Straight after clearing, the list is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, ui.appListView.getVisibility());
        assertEquals(View.VISIBLE, ui.info.getVisibility());
        // With nothing left, the button shows no total.
        assertEquals("Clear cache", ui.clearCacheButton.getText().toString());
        assertEquals("All cache cleared", ShadowToast.getTextOfLatestToast());
        ui.cacheTabButton.performClick();
        // Clicking the tab starts a new scan. The wait ends when that scan changes the list's
        // visibility from what clearing left.
        idleUntil(() -> ui.appListView.getVisibility() != View.INVISIBLE);
        assertEquals(View.GONE, ui.appListView.getVisibility());
        assertEquals(View.VISIBLE, ui.info.getVisibility());
    }

    @Test
    public void rowOpensTheDetailsDialogWhoseButtonsStartIntentsForThatApp() throws Exception {
        MainUI ui = launch(null);
        // Row 1 is YouTube, the second largest cache.
        shadowOf(ui.appListView).performItemClick(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("YouTube", ((TextView) dialog.findViewById(R.id.appname)).getText().toString());
        String[] actions = {Intent.ACTION_MAIN, Intent.ACTION_UNINSTALL_PACKAGE, Settings.ACTION_APPLICATION_DETAILS_SETTINGS};
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3};
        for (int i = 0; i < buttons.length; i++) {
            dialog.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(ui).getNextStartedActivity();
            assertEquals(actions[i], started.getAction());
            // The launch intent names the app through its component. Uninstall and app details
            // carry it as the scheme-specific part of their data URI.
            String pkg = i == 0 ? started.getComponent().getPackageName() : started.getData().getSchemeSpecificPart();
            assertEquals("com.google.android.youtube", pkg);
        }
        // The fourth button only closes the dialog.
        dialog.findViewById(R.id.button4).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void settingsButtonOpensTheSettingsScreen() throws Exception {
        MainUI ui = launch(null);
        ui.settingsButton.performClick();
        Intent started = shadowOf(ui).getNextStartedActivity();
        assertEquals(Preferencet.class.getName(), started.getComponent().getClassName());
        Preferencet screen = Robolectric.buildActivity(Preferencet.class, started).setup().get();
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager()
                .findFragmentById(android.R.id.content);
        // All eight keys that Checker, MainUI and Mem read must be found in the settings fragment.
        for (String key : new String[]{"pref8", "pref_opt2", "pref_opt1", "pref_type", "pref3", "pref4", "pref5", "lang"}) {
            assertTrue(key, settings.findPreference(key) != null);
        }
    }

    @Test
    public void savedArabicLanguageShowsArabicStrings() throws Exception {
        // A saved lang value chooses the language over the device locale.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("lang", "ar").commit();
        MainUI ui = launch(null);
        // Only the start is compared, since the total inside the brackets depends on the scan.
        assertTrue(ui.clearCacheButton.getText().toString().startsWith("مسح الذاكرة المؤقتة ("));
        assertEquals("الإعدادات", ui.settingsButton.getText().toString());
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void deviceArabicLocaleWithACountryShowsArabicStringsOnBothTabs() throws Exception {
        MainUI ui = launch(null);
        assertEquals("الإعدادات", ui.settingsButton.getText().toString());
        ui.memoryTabButton.performClick();
        idleUntil(() -> ui.memoryFragment.listView != null && ui.memoryFragment.listView.getAdapter() != null);
        // The memory tab's button keeps the same bracket format as the English one, with the 120
        // MB total of the default phone.
        assertEquals("تحرير الذاكرة ( 120 MB)", ui.memoryFragment.clearButton.getText().toString());
    }

    @Test
    public void rateOkStoresTheAnswerAndOpensTheStoreCloseStoresNothing() throws Exception {
        MainUI ui = launch(null);
        ui.askForRating();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog without writing "mak" or opening anything.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(ui).contains("mak"));
        assertNull(shadowOf(ui).getNextStartedActivity());
        ui.askForRating();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button stores true under "mak" and opens the store page for the app's own
        // package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ui).getBoolean("mak", false));
        assertEquals("market://details?id=com.leo.speedbooster",
                shadowOf(ui).getNextStartedActivity().getData().toString());
    }

    @Test
    public void backKeyFinishesWhenNoAdIsLoaded() throws Exception {
        MainUI ui = launch(null);
        // The ad library's isLoaded always answers false here, so back has no ad to show and
        // finishes the activity.
        ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ui.isFinishing());
    }
}
