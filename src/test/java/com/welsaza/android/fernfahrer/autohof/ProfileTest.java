/*
 * Tests the profile screen opened from the map drawer's header: the user's name and pictures,
 * cover and profile picture uploads from the gallery or camera, the account form, the password
 * change, and the lists of the user's ratings and favourites. Most tests start signed in as a
 * driver and follow each new screen with Host.next. What the backend accepted is checked through
 * the user data that SharedPreferencesUtil stores. Pictures are told apart by bitmap height: the
 * asset photo is 48 pixels high and the default profile picture 64. Gallery answers the app's
 * query for a picked content Uri.
 */
package com.welsaza.android.fernfahrer.autohof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.navigation.NavigationView;
import com.welsaza.android.fernfahrer.autohof.authentication.SendLogin;
import com.welsaza.android.fernfahrer.autohof.authentication.UserData;
import com.welsaza.android.fernfahrer.autohof.entity.StoreAndDeleteFavourite;
import com.welsaza.android.fernfahrer.autohof.network.AutoHofeApi;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;
import com.welsaza.android.fernfahrer.autohof.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import standin.Host;
import standin.backend.BackendServer;

/**
 * The signed-in user's profile, pictures, account, ratings and favourites, from the map's drawer
 * header.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Taps the first header view of the navigation drawer and returns the profile screen that
     * opens.
     */
    private static ProfileActivity openProfile(MapsActivity maps) {
        ((NavigationView) maps.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        return Host.next(ProfileActivity.class);
    }

    @Test
    public void profileShowsTheUserWithTheDefaultPicture() {
        ProfileActivity profile = openProfile(AppRun.startToMapSignedInAsDriver());
        assertEquals("Max Fahrer", text(profile.findViewById(R.id.tv_name)));
        waitForPicture(profile.findViewById(R.id.civ_profile), 64); // the default one
    }

    @Test
    public void coverFromTheGalleryAndProfilePictureFromTheCameraAreUploadedAndShown() throws IOException {
        MapsActivity maps = AppRun.startToMapSignedInAsDriver();
        ProfileActivity profile = openProfile(maps);
        // With a camera present, each upload button asks in a dialog whether to use the gallery or
        // the camera; without one, the gallery opens at once.
        shadowOf(profile.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        byte[] photo = profile.getAssets().open("poi_placeholder.jpg").readAllBytes(); // 64 x 48

        // The gallery: its picture file and the content Uri the user picks.
        File picture = File.createTempFile("gallery", ".jpg");
        Files.write(picture.toPath(), photo);
        // Registers Gallery under the MediaStore authority, so the app's query for the picked Uri
        // returns this file's path.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY).picture = picture;
        // The id itself does not matter, because Gallery gives the same file for every Uri.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        profile.findViewById(R.id.ib_upload_cover).performClick();
        // Item 0 of the choice dialog is the gallery; item 1, used below, is the camera.
        chooseInDialog(0);
        // The gallery is opened only after permissions are granted. The test grants whatever was
        // requested and reports two grants, matching the two permissions it expects to be asked
        // for.
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        shadowOf(profile.getApplication()).grantPermissions(asked.requestedPermissions);
        profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Delivers the picked Uri as the gallery app's answer to the ACTION_PICK request.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView cover = profile.findViewById(R.id.iv_cover);
        waitForPicture(cover, 48);
        // The expected upload paths run 1-, 2- and 3-driver.jpg in the order the three uploads are
        // made in this test.
        assertTrue(SharedPreferencesUtil.getUserData(profile).coverImage.endsWith("/uploads/1-driver.jpg"));

        // The camera app writes the photo where the app asks it to.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        profile.findViewById(R.id.ib_upload_profile).performClick();
        chooseInDialog(1);
        Intent capture = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Writes the photo to the EXTRA_OUTPUT Uri the app supplied, as a camera app would, before
        // reporting success with no data intent.
        try (OutputStream out = profile.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        shadowOf(profile).receiveResult(capture, Activity.RESULT_OK, null);
        waitForPicture(profile.findViewById(R.id.civ_profile), 48);
        assertTrue(SharedPreferencesUtil.getUserData(profile).profilePicture.endsWith("/uploads/2-driver.jpg"));

        // Opened again, the profile shows both from the stored user data.
        ProfileActivity again = openProfile(maps);
        waitForPicture(again.findViewById(R.id.iv_cover), 48);
        waitForPicture(again.findViewById(R.id.civ_profile), 48);

        // Android makes the profile anew while the camera app is in front: the new cover still goes up.
        again.findViewById(R.id.ib_upload_cover).performClick();
        chooseInDialog(1);
        ShadowActivity.IntentForResult shot = shadowOf(again).getNextStartedActivityForResult();
        try (OutputStream out = again.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(photo);
        }
        // Saves the old instance's state and builds a new ProfileActivity from it. The camera
        // result then goes to the new instance with the original request code, so the upload has
        // to find the file the old instance asked the camera to write.
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(again, state);
        ProfileActivity anew = Robolectric.buildActivity(ProfileActivity.class, again.getIntent()).setup(state).get();
        shadowOf(anew).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        // Waits for the third upload to reach the stored user data.
        Host.waitFor(() -> SharedPreferencesUtil.getUserData(anew).coverImage.endsWith("/uploads/3-driver.jpg"));
    }

    @Test
    public void galleryPickWithoutAFileIsIgnored() {
        ProfileActivity profile = openProfile(AppRun.startToMapSignedInAsDriver());
        // A picture kept only in the cloud has no file path; without a camera the gallery opens at once.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        profile.findViewById(R.id.ib_upload_cover).performClick();
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8")));
        // The pick is dropped, so no upload starts and the progress bar stays hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.pb_uploading).getVisibility());
    }

    @Test
    public void profileAndAccountWorkWhileTheUsersDataIsNotStored() {
        ((NavigationView) AppRun.startToMap().findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        LoginActivity login = AppRun.logInAsDriver();
        Host.waitFor(login::isFinishing);
        BackendServer.down(); // the map's look-up of the user's data fails
        MapsActivity maps = Host.next(MapsActivity.class);
        ProfileActivity profile = openProfile(maps);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(maps); // under the profile
        // The backend is back up before the account is saved; only the map's look-up of the user
        // data was meant to fail.
        BackendServer.up();
        // With no user data stored, the name field is empty.
        assertEquals("", text(profile.findViewById(R.id.tv_name)));

        profile.findViewById(R.id.btn_my_account).performClick();
        MyAccountActivity account = Host.next(MyAccountActivity.class);
        ((EditText) account.findViewById(R.id.et_first_name)).setText("Max");
        ((EditText) account.findViewById(R.id.et_last_name)).setText("Fahrer");
        account.findViewById(R.id.btn_save_user_data).performClick();
        assertEquals(account.getString(R.string.my_account_saved_message), answerDialog());
        // Saving stores user data that carries the username, although none had been stored before.
        assertEquals("driver", SharedPreferencesUtil.getUserData(account).username);
    }

    @Test
    public void accountChangesAreSentAndStored() {
        MyAccountActivity account = openAccount();
        assertEquals("+49 170 1234567", text(account.findViewById(R.id.et_phone)));
        ((EditText) account.findViewById(R.id.et_last_name)).setText("");
        account.findViewById(R.id.btn_save_user_data).performClick();
        // An empty last name is refused, and the dialog shows this message.
        assertEquals("The lastName field is required.\n", answerDialog());
        ((EditText) account.findViewById(R.id.et_first_name)).setText("Moritz");
        ((EditText) account.findViewById(R.id.et_last_name)).setText("Kutscher");
        ((EditText) account.findViewById(R.id.et_phone)).setText("0511 123");
        account.findViewById(R.id.btn_save_user_data).performClick();
        assertEquals(account.getString(R.string.my_account_saved_message), answerDialog());
        // After a successful save, answering OK finishes the account screen.
        assertTrue(account.isFinishing());
        UserData stored = SharedPreferencesUtil.getUserData(account);
        // Joins the four stored fields so that one assert checks them all.
        assertEquals("Moritz Kutscher 0511 123 driver",
                stored.firstName + " " + stored.lastName + " " + stored.phoneNumber + " " + stored.username);
    }

    @Test
    public void passwordIsChangedWhenBothFieldsMatch() {
        MyAccountActivity account = openAccount();
        ((EditText) account.findViewById(R.id.et_new_password)).setText("lorry2024");
        ((EditText) account.findViewById(R.id.et_new_password_repeat)).setText("lorry2025");
        // Differing password fields are refused with the mismatch message.
        account.findViewById(R.id.btn_save_password).performClick();
        assertEquals(account.getString(R.string.my_account_passwords_do_not_match), answerDialog());
        ((EditText) account.findViewById(R.id.et_new_password_repeat)).setText("lorry2024");
        account.findViewById(R.id.btn_save_password).performClick();
        assertEquals(account.getString(R.string.my_account_saved_message), answerDialog());
        // The backend takes the new password.
        AutohofeRestClient.getRxServiceWithGsonConverterFactory(account)
                .sendLogin(new SendLogin("driver", "lorry2024"), "en").blockingGet();
    }

    @Test
    public void myRatingsAndFavouritesListThePoisAndOpenTheirDetails() {
        MapsActivity maps = AppRun.startToMapSignedInAsDriver();
        ProfileActivity profile = openProfile(maps);
        profile.findViewById(R.id.btn_my_ratings).performClick();
        RecyclerView ratings = Host.next(MyRatingsActivity.class).findViewById(R.id.rv_list);
        // The driver has two ratings; the first is the Soltau-Ost stop.
        Host.waitFor(() -> ratings.getChildCount() == 2);
        assertEquals("Autohof Soltau-Ost", text(ratings.getChildAt(0).findViewById(R.id.tv_title)));
        ratings.getChildAt(1).performClick();
        Intent details = shadowOf(profile.getApplication()).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The second rating row opens the details screen for POI 23.
        assertEquals(23, details.getExtras().getLong("poi id"));

        profile.findViewById(R.id.btn_my_favourites).performClick();
        RecyclerView favourites = Host.next(MyFavouritesActivity.class).findViewById(R.id.rv_list);
        Host.waitFor(() -> favourites.getChildCount() == 2);
        assertEquals("Autohof Soltau-Ost", text(favourites.getChildAt(0).findViewById(R.id.tv_title)));

        // Without favourites (taken off as the details screen does), the list says so.
        AutoHofeApi api = AutohofeRestClient.getRxServiceWithGsonConverterFactory(profile);
        // Removes both favourites, POIs 5 and 23. Errors are swallowed, so a favourite that is
        // already gone does not fail the test.
        for (long poi : new long[]{5, 23}) {
            api.removePoiFromFavourites(new StoreAndDeleteFavourite(poi), "en").ignoreElement().onErrorComplete().blockingAwait();
        }
        // A new profile and favourites screen loads the now empty list.
        openProfile(maps).findViewById(R.id.btn_my_favourites).performClick();
        View noResult = Host.next(MyFavouritesActivity.class).findViewById(R.id.tv_no_result);
        Host.waitFor(() -> noResult.getVisibility() == View.VISIBLE);
    }

    /**
     * Opens the account screen from a fresh map signed in as the driver.
     */
    private static MyAccountActivity openAccount() {
        openProfile(AppRun.startToMapSignedInAsDriver()).findViewById(R.id.btn_my_account).performClick();
        return Host.next(MyAccountActivity.class);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Waits for the screen's dialog, answers OK and returns its message. */
    private static String answerDialog() {
        // Waits until the latest dialog exists and is showing before its message is read.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that the work posted by the OK button, such as finishing the
        // screen, runs before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /**
     * Clicks the row at that position in the latest appcompat dialog, passing the same number as
     * position and id.
     */
    private static void chooseInDialog(int item) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /** Waits until the view shows a picture of that height (the photo is 48 high, the default profile picture 64). */
    private static void waitForPicture(ImageView view, int height) {
        // Only a BitmapDrawable counts, so a placeholder of another drawable type keeps the wait
        // going.
        Host.waitFor(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight() == height);
    }

    /** The gallery app's picture store: every picture it is asked about is its one file, if it has one. */
    public static class Gallery extends ContentProvider {
        /**
         * Null until a test sets it; while null, every query returns a row with a null DATA path.
         */
        File picture;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Returns one row with only the DATA column, whatever the Uri, selection or order.
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            rows.addRow(new Object[]{picture == null ? null : picture.getPath()});
            return rows;
        }

        /**
         * Creation succeeds, and inserts, deletes and updates change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
