/*
 * Shows the signed-in user's profile and lets them replace the cover picture or the profile
 * picture with an image from the gallery or the camera. User data is read once from
 * SharedPreferences in onCreate. Each upload button records which button was tapped and opens a
 * chooser dialog. Storage permissions are checked through EasyPermissions, then the gallery or
 * camera starts with a request code that encodes both the source and the target image.
 * onActivityResult maps that code back to a file and posts it as multipart to the REST client. A
 * successful upload stores the returned user data and shows the new image; an error hides the
 * progress bar and shows a dialog.
 */
package com.welsaza.android.fernfahrer.autohof;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.jakewharton.rxbinding3.view.RxView;
import com.welsaza.android.fernfahrer.autohof.authentication.UserData;
import com.welsaza.android.fernfahrer.autohof.network.AutohofeRestClient;
import com.welsaza.android.fernfahrer.autohof.utils.SharedPreferencesUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.EasyPermissions;

public class ProfileActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Pending-action markers for mStartGalleryOrCamera; START_GALLERY shares the value 1 with
     * RC_GALLERY_COVER, but these are only ever compared with that field, never used as request
     * codes.
     */
    private final static int START_GALLERY = 1;
    private final static int START_CAMERA = 2;

    private AutohofeApplication mApplication;

    private ImageView mCoverImage;
    private CircleImageView mProfileImage;
    private ImageButton mUploadCoverImage;
    private ImageButton mUploadProfileImage;
    private TextView mProfileName;

    private UserData mUserData;
    /**
     * Click subscriptions go in the first container and upload requests in the second; both are
     * cleared in onDestroy so that no callback reaches the views after the screen is gone.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private final CompositeDisposable mUploadCompositeDisposable = new CompositeDisposable();
    private ProgressBar mUploadingPb;

    /**
     * Request codes for startActivityForResult: each one fixes both the source (camera or gallery)
     * and the target image, so onActivityResult can route a result without other state apart from
     * mCameraPhotoPath for camera shots.
     */
    private final static int RC_CAMERA_COVER = 3;
    private final static int RC_CAMERA_PROFILE = 4;
    private final static int RC_GALLERY_COVER = 1;
    private final static int RC_GALLERY_PROFILE = 2;

    /**
     * Holds the action to run once storage permission is granted: START_GALLERY or START_CAMERA,
     * or -1 before any permission request has been made.
     */
    private int mStartGalleryOrCamera = -1;
    /**
     * The upload button that opened the chooser; the gallery and camera starters compare it by
     * reference with mUploadCoverImage, and any other value leads to the profile request codes.
     */
    private ImageButton mShowPictureDialogStartedBy;
    /**
     * Set by createImageFile and kept in the saved state, as Android may make the screen anew while
     * the camera is in front. The camera result handlers read it back, because with EXTRA_OUTPUT
     * the camera writes to this file and the result Intent carries no image.
     */
    private String mCameraPhotoPath;

    /**
     * Request code handed to EasyPermissions; the granted and denied callbacks do not check it,
     * since this is the only permission request this screen makes.
     */
    private final static int RC_STORAGE_PERMISSIONS = 100;
    /**
     * Bundle key under which onSaveInstanceState writes mCameraPhotoPath and onCreate reads it
     * back.
     */
    private final static String STATE_CAMERA_PHOTO_PATH = "camera photo path";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mApplication = (AutohofeApplication) getApplication();
        // The camera file path is restored here, so a camera result delivered to a re-created
        // screen still points to the photo.
        if (savedInstanceState != null) {
            mCameraPhotoPath = savedInstanceState.getString(STATE_CAMERA_PHOTO_PATH);
        }

        ImageView goBackButton = findViewById(R.id.goBackButton);
        mCoverImage = findViewById(R.id.iv_cover);
        mProfileImage = findViewById(R.id.civ_profile);
        mUploadCoverImage = findViewById(R.id.ib_upload_cover);
        mUploadProfileImage = findViewById(R.id.ib_upload_profile);
        mProfileName = findViewById(R.id.tv_name);
        Button myFavourites = findViewById(R.id.btn_my_favourites);
        Button myRatings = findViewById(R.id.btn_my_ratings);
        Button myAccounts = findViewById(R.id.btn_my_account);
        mUploadingPb = findViewById(R.id.pb_uploading);


        // get the logged-in user's data from SharedPreferences
        mUserData = SharedPreferencesUtil.getUserData(this);

        // Each click stream lets the first tap through and drops further taps within
        // Constants.CLICK_WINDOW_DURATION_1000 milliseconds, so a double tap can't finish twice or
        // open two dialogs or screens.
        mCompositeDisposable.add(RxView.clicks(goBackButton)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(click -> finish()));
        enlargeClickArea(goBackButton);

        // The cover is loaded only when a URL is stored, otherwise the layout's own image stays;
        // the profile picture falls back to the bundled drawable.
        if (mUserData != null && mUserData.coverImage != null) {
            Picasso.get().load(mUserData.coverImage).into(mCoverImage);
        }

        if (mUserData != null && mUserData.profilePicture != null) {
            Picasso.get().load(mUserData.profilePicture).into(mProfileImage);
        } else {
            Picasso.get().load(R.drawable.profile).into(mProfileImage);
        }

        // Both upload buttons go through the one-argument showPictureDialog, which remembers the
        // button so the later steps know whether the cover or the profile picture is being
        // replaced.
        mCompositeDisposable.add(RxView.clicks(mUploadCoverImage)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(click -> showPictureDialog(mUploadCoverImage)));
        mCompositeDisposable.add(RxView.clicks(mUploadProfileImage)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(click -> showPictureDialog(mUploadProfileImage)));
        mCompositeDisposable.add(RxView.clicks(myFavourites)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(click -> startActivity(new Intent(this, MyFavouritesActivity.class))));
        mCompositeDisposable.add(RxView.clicks(myRatings)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(click -> startActivity(new Intent(this, MyRatingsActivity.class))));
        mCompositeDisposable.add(RxView.clicks(myAccounts)
                .throttleFirst(Constants.CLICK_WINDOW_DURATION_1000, TimeUnit.MILLISECONDS)
                .subscribe(click -> startActivity(new Intent(this, MyAccountActivity.class))));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only shows the name when user data is stored and both parts are present, joined by a
        // single space.
        if (mUserData != null && mUserData.firstName != null && mUserData.lastName != null) {
            mProfileName.setText(mUserData.firstName.concat(" ").concat(mUserData.lastName));
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAMERA_PHOTO_PATH, mCameraPhotoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() disposes every subscription but keeps the containers usable; pending uploads are
        // cancelled so their callbacks never touch the destroyed views.
        mCompositeDisposable.clear();
        mUploadCompositeDisposable.clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Resumes the action that was waiting for permission, using the button stored when the
        // dialog opened; if mStartGalleryOrCamera is still -1, nothing starts.
        if (mStartGalleryOrCamera == START_GALLERY) {
            choosePhotoFromGallery(mShowPictureDialogStartedBy);
        } else if (mStartGalleryOrCamera == START_CAMERA) {
            takePhotoFromCamera(mShowPictureDialogStartedBy);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // When a permission is permanently denied, nothing more happens and the user stays on the
        // profile screen.
        if (!EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // user clicked 'Deny', but not 'Never ask again', so
            // show the picture dialog again
            showPictureDialog();
        }
    }

    private void showPictureDialog(ImageButton showPictureDialogStartedBy) {
        mShowPictureDialogStartedBy = showPictureDialogStartedBy;
        showPictureDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, such as a cancelled pick, is ignored, so no upload
        // starts and the progress bar stays hidden.
        if (resultCode == Activity.RESULT_OK) {
            File imageFileToUpload;
            if (requestCode == RC_GALLERY_PROFILE) {
                // A gallery result needs a data URI with a path; it is resolved to a file through
                // the media store, and a null file (no row or no DATA value) skips the upload.
                if (data != null && data.getData() != null && data.getData().getPath() != null) {
                    imageFileToUpload = getGalleryImageFileForUpload(data.getData());
                    if (imageFileToUpload != null) {
                        uploadProfileImage(imageFileToUpload);
                    }
                }
            } else if (requestCode == RC_CAMERA_PROFILE) {
                imageFileToUpload = new File(mCameraPhotoPath);
                uploadProfileImage(imageFileToUpload);
            } else if (requestCode == RC_GALLERY_COVER) {
                if (data != null && data.getData() != null && data.getData().getPath() != null) {
                    imageFileToUpload = getGalleryImageFileForUpload(data.getData());
                    if (imageFileToUpload != null) {
                        uploadCoverImage(imageFileToUpload);
                    }
                }
            } else if (requestCode == RC_CAMERA_COVER) {
                imageFileToUpload = new File(mCameraPhotoPath);
                uploadCoverImage(imageFileToUpload);
            }
        }
    }

    private void choosePhotoFromGallery(ImageButton showPictureDialogStartedBy) {
        // ACTION_PICK on the external images collection returns the chosen image as a content URI
        // in the result Intent's data.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The request code is the only carrier of the target to onActivityResult, so it is chosen
        // here from the button that opened the dialog.
        if (showPictureDialogStartedBy == mUploadCoverImage) {
            startActivityForResult(galleryIntent, RC_GALLERY_COVER);
        } else {
            startActivityForResult(galleryIntent, RC_GALLERY_PROFILE);
        }
    }

    private void takePhotoFromCamera(ImageButton showPictureDialogStartedBy) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // If createImageFile fails, photoFile stays null and the camera is not launched, with
            // no message to the user.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared for the app, and the file must
                // lie under one of its configured paths, or getUriForFile throws
                // IllegalArgumentException; the camera app then writes the photo through this
                // content URI.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.welsaza.android.fernfahrer.autohof.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                if (showPictureDialogStartedBy == mUploadCoverImage) {
                    startActivityForResult(takePictureIntent, RC_CAMERA_COVER);
                } else {
                    startActivityForResult(takePictureIntent, RC_CAMERA_PROFILE);
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir gives the app's own Pictures folder on external storage.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the photo can be uploaded once the camera returns
        mCameraPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void showPictureDialog() {
        // On devices with no camera at all the dialog is skipped and the gallery opens directly,
        // without the storage permission check used below.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
            pictureDialog.setTitle(getString(R.string.profile_select_action));
            String[] pictureDialogItems = {
                    getString(R.string.profile_select_photo_from_gallery),
                    getString(R.string.profile_slect_fhoto_from_camera)};
            pictureDialog.setItems(pictureDialogItems,
                    (dialog, which) -> {
                        // Both actions need read and write storage permission; when it is missing,
                        // the chosen action is saved in mStartGalleryOrCamera and EasyPermissions
                        // asks without rationale text, so onPermissionsGranted can resume it.
                        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        switch (which) {
                            case 0:
                                if (EasyPermissions.hasPermissions(ProfileActivity.this, perms)) {
                                    choosePhotoFromGallery(mShowPictureDialogStartedBy);
                                } else {
                                    mStartGalleryOrCamera = START_GALLERY;
                                    EasyPermissions.requestPermissions(this, null, RC_STORAGE_PERMISSIONS, perms);
                                }
                                break;
                            case 1:
                                if (EasyPermissions.hasPermissions(ProfileActivity.this, perms)) {
                                    takePhotoFromCamera(mShowPictureDialogStartedBy);
                                } else {
                                    mStartGalleryOrCamera = START_CAMERA;
                                    EasyPermissions.requestPermissions(this, null, RC_STORAGE_PERMISSIONS, perms);
                                }
                                break;
                        }
                    });
            pictureDialog.show();
        } else {
            choosePhotoFromGallery(mShowPictureDialogStartedBy);
        }

    }

    private void uploadCoverImage(File imageFile) {
        // The bar is shown before the request and hidden again in both the success and the error
        // callback.
        mUploadingPb.setVisibility(View.VISIBLE);
        // The request runs on the io scheduler and its result comes back on the main thread, where
        // views may be touched; the response is the updated user data, which replaces the stored
        // copy so later screens see the new cover URL.
        mUploadCompositeDisposable.add(AutohofeRestClient.getRxServiceWithGsonConverterFactory(this).sendCoverImage(createImageFileForUpload(imageFile), mApplication.getLocale())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseUserData -> {
                            mUploadingPb.setVisibility(View.GONE);
                            SharedPreferencesUtil.saveUserDataAsync(this, responseUserData);
                            Picasso.get().load(responseUserData.coverImage).into(mCoverImage);
                        },
                        // onError
                        error -> showUploadFailed()));
    }

    /**
     * Same flow as uploadCoverImage, but the server's profilePicture URL is shown in the circular
     * view.
     */
    private void uploadProfileImage(File imageFile) {
        mUploadingPb.setVisibility(View.VISIBLE);
        mUploadCompositeDisposable.add(AutohofeRestClient.getRxServiceWithGsonConverterFactory(this).sendProfileImage(createImageFileForUpload(imageFile), mApplication.getLocale())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseUserData -> {
                            mUploadingPb.setVisibility(View.GONE);
                            SharedPreferencesUtil.saveUserDataAsync(this, responseUserData);
                            Picasso.get().load(responseUserData.profilePicture).into(mProfileImage);
                        },
                        // onError
                        error -> showUploadFailed()));
    }

    private void showUploadFailed() {
        mUploadingPb.setVisibility(View.GONE);
        // The dialog has only an OK button with no listener, so tapping it just closes the dialog.
        new AlertDialog.Builder(this).setMessage(R.string.general_caption_error)
                .setPositiveButton(R.string.dialog_button_ok, null).show();
    }

    /**
     * Turns a gallery content URI into a file path through the DATA column. Returns null when the
     * URI is null, the query gives no cursor or no row, or the row has no path.
     */
    private File getGalleryImageFileForUpload(Uri selectedImageURI) {
        String filePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // URI represents the location of the data (URI = Uniform Resource Identifier)
        if (selectedImageURI != null) {
            Cursor cursor = getContentResolver().query(selectedImageURI,
                    filePathColumn, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // getColumnIndex gives -1 when the provider has no DATA column; that case
                    // yields null instead of reading a missing column.
                    filePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                }
                // The cursor is closed before returning, whether or not it had a row.
                cursor.close();
                return filePath == null ? null : new File(filePath);
            }
        }
        return null;
    }

    private MultipartBody.Part createImageFileForUpload(File imageFile) {
        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(MediaType.get("image/jpeg"), imageFile);
        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData("image", imageFile.getName(), requestFile);
    }
}
