/*
 * Lets the user pick photos or videos from device folders or capture new ones, then passes the
 * selection on as a new moment or as a result to the caller. onCreate runs a chain of storage
 * permission checks, read and then write, which ends by showing a folder list fragment. Opening a
 * bucket swaps in a per-bucket gallery fragment and sets activity_mode, which back and up
 * navigation use to return to the list. Items collect in localUrls, and save() walks the selected
 * ones, sending long videos to trimming. Camera and trim results come back through
 * onActivityResult using the media path kept in mBareMediaPath.
 */
package com.prinenor.indeemo.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.prinenor.indeemo.R;
import com.prinenor.indeemo.app.TweekabooApp;
import com.prinenor.indeemo.fragments.DeviceFolderFragment;
import com.prinenor.indeemo.fragments.GalleryViewFragment;
import com.prinenor.indeemo.fragments.PhotoFolderFragment;
import com.prinenor.indeemo.fragments.PhotoViewFragment;
import com.prinenor.indeemo.fragments.VideoFolderFragment;
import com.prinenor.indeemo.fragments.VideoViewFragment;
import com.prinenor.indeemo.gallery.GalleryItemType;
import com.prinenor.indeemo.gallery.ImageGalleryItem;
import com.prinenor.indeemo.gallery.SelectableGalleryItem;
import com.prinenor.indeemo.gallery.VideoGalleryItem;
import com.prinenor.indeemo.interfaces.FolderAdapterSource;
import com.prinenor.indeemo.services.SharedPreferencesManager;
import com.prinenor.indeemo.util.FileUtils;
import com.prinenor.indeemo.util.VideoUtils;
import com.prinenor.indeemo.videorecording.CameraActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the fragment listener interfaces and FolderAdapterSource. Public methods such as
 * loadBucket, addToURLS and the dispatch methods are how outside code drives this screen.
 */
public class GalleryActivity extends ActionBarActivitySpiced implements DeviceFolderFragment.OnFragmentInteractionListener, GalleryViewFragment.OnGalleryInteractionListener, FolderAdapterSource {
  /**
   * Request code for the in-app CameraActivity; a RESULT_OK from it is handed unchanged to this
   * screen's caller.
   */
  public static final int RC_IN_APP_CAMERA = 1339;
  /**
   * onActivityResult treats this code and the video one as a finished system camera capture that
   * must be scanned, added and saved.
   */
  protected final int PHOTO_CAMERA_REQUEST_CODE = 1337;
  protected final int VIDEO_CAMERA_REQUEST_CODE = 1338;
  final String TAG = "GalleryActivity";
  /**
   * Selectable items in the order they were added. save() walks this list in that order, and
   * request code 5 results index into it by position.
   */
  private List<SelectableGalleryItem> localUrls = new ArrayList<>();
  /**
   * Read from the launching intent. When true, save() starts MomentActivity; when false, the
   * joined paths are returned to the caller through setResult.
   */
  private boolean fromTimeline;
  private MaterialDialog loadingDialog;
  /**
   * Kept so back and up can return to the same folder list; stays null when the screen is restored
   * straight into folder mode.
   */
  private DeviceFolderFragment deviceFolderFragment = null;
  private RecyclerView recyclerview;
  private Toolbar toolbar;

  //Activity modes
  private final int ACTIVITY_MODE_TOP = 0;
  private final int ACTIVITY_MODE_FOLDER = 1;

  /**
   * Set by loadBucket and saved with the instance state, so recreation in folder mode reopens the
   * same bucket.
   */
  private String BUCKET_ID = "";
  private final String KEY_BUCKET_ID = "BucketID";
  private final String KEY_STATE = "State";

  //media item path
  private String mCurrentMediaPath;
  /**
   * Absolute path of the last temp capture file or of the video sent to trimming. It is read when
   * a camera or trim result arrives, so it is saved and restored across recreation together with
   * the "file:" form kept in mCurrentMediaPath.
   */
  private String mBareMediaPath;

  private final String KEY_PHOTO_PATH = "CURRENT_PHOTO_PATH";
  private final String KEY_RAW_PHOTO_PATH = "CURRENT_PHOTO_PATH";

  /**
   * Starts at ACTIVITY_MODE_TOP (0). loadBucket switches it to folder mode and loadFolderView
   * switches it back; back, up and onSaveInstanceState read it.
   */
  private int activity_mode;

  public Toolbar getToolbar() {
    return toolbar;
  }

  private ArrayList<String> currentImages;
  public ArrayList<String> getCurrentImages() {
    return currentImages;
  }

  /**
   * Without a "video" extra the screen runs in photo mode.
   */
  public static Intent makeNewPhotoMomentIntent(Context context, boolean fromTimeline) {
    Intent intent = new Intent(context, GalleryActivity.class);
    intent.putExtra("fromTimeline", fromTimeline);
    return intent;
  }

  /**
   * The "video" flag added here is what isVideo() reads, switching fragments, the title, the temp
   * file type and the save logic to video.
   */
  public static Intent makeNewVideoMomentIntent(Context context, boolean fromTimeline) {
    Intent intent = makeNewPhotoMomentIntent(context, fromTimeline);
    intent.putExtra("video", true);
    return intent;
  }

  /**
   * Reads the flag from the launching intent on every call. Each call also replaces currentImages
   * with a new empty list, emptying what getCurrentImages returns.
   */
  public boolean isVideo() {
    Intent intent = getIntent();
    currentImages = new ArrayList<>();
    return intent.getBooleanExtra("video", false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gallery);
    // Must run before setUpToolbar, which passes the toolbar found here to setSupportActionBar,
    // and before any save(), which shows the loadingDialog built here.
    initUIComponents();
    setUpToolbar();

    // This runs before any temp media file is created for this screen. A failed clean-up only
    // leaves empty files behind.
    try {
      FileUtils.cleanUpCacheDirectory();
    } catch (Exception e) {
      Log.e(TAG, "Cleaning up the cache directory failed", e);
    }

    Intent intent = getIntent();
    currentImages = new ArrayList<>();
    fromTimeline = intent.getBooleanExtra("fromTimeline", false);

    showRotatePhoneTip();

    // Restoring into folder mode rebuilds the bucket fragment directly and skips the permission
    // chain. Any other case runs the chain, which ends by building the folder list.
    if (savedInstanceState != null) {
      if (savedInstanceState.getInt(KEY_STATE) == ACTIVITY_MODE_FOLDER) {
        setUpFolderLevel(savedInstanceState.getString(KEY_BUCKET_ID));
        BUCKET_ID = savedInstanceState.getString(KEY_BUCKET_ID);
        activity_mode = ACTIVITY_MODE_FOLDER;
      } else {
        requestReadStorageAccess();
      }
      // Restored so that a camera or trim result delivered after recreation still finds its file.
      mCurrentMediaPath = savedInstanceState.getString(KEY_PHOTO_PATH);
      mBareMediaPath = savedInstanceState.getString(KEY_RAW_PHOTO_PATH);
    } else {
      requestReadStorageAccess();
    }
  }

  /**
   * Codes matched in onRequestPermissionsResult, one per step of the permission chains.
   */
  private final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 124;
  private final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 125;
  private final int PERMISSIONS_REQUEST_CAMERA = 126;

  /**
   * Before Android M, permissions are granted at install, so this goes straight to the write
   * check. On M and later it asks for read access when missing; the result handler then moves on
   * to the write check whether or not access was granted.
   */
  private void requestReadStorageAccess() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
      } else {
        requestWriteStorageAccess();
      }
      return;
    }
    requestWriteStorageAccess();
  }

  /**
   * Once write access is held or granted, the top-level folder list is built. A denial ends the
   * chain with no fragment added.
   */
  private void requestWriteStorageAccess() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED) {
        shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
      } else {
        setUpTopLevel(isVideo());
      }
      return;
    }
    setUpTopLevel(isVideo());
  }

  /**
   * Reaches dispatchCameraIntent once CAMERA is held, either at once or after a grant comes back
   * in onRequestPermissionsResult. The capture type follows isVideo().
   */
  private void requestPermissionsRequestCameraAccess() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
      } else {
        dispatchCameraIntent(isVideo());
      }
      return;
    }
    dispatchCameraIntent(isVideo());
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // A read result continues the chain regardless of the answer. Write and camera results proceed
    // only if the first entry is granted, so an empty array from a cancelled request does nothing.
    switch (requestCode) {
      case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
        requestWriteStorageAccess();
        break;
      case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
        if (grantResults != null && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setUpTopLevel(isVideo());
        }
        break;
      case PERMISSIONS_REQUEST_CAMERA:
        if (grantResults != null && grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          dispatchCameraIntent(isVideo());
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(KEY_STATE, activity_mode);
    outState.putString(KEY_BUCKET_ID, BUCKET_ID);
    outState.putString(KEY_PHOTO_PATH, mCurrentMediaPath);
    outState.putString(KEY_RAW_PHOTO_PATH, mBareMediaPath);
  }

  /**
   * Creates a new folder fragment on each call and keeps it for back navigation.
   * commitAllowingStateLoss lets the commit go through even if it lands after the state was saved,
   * at the cost of the change possibly not being kept.
   */
  private void setUpTopLevel(boolean isVideo) {
    //Start off adding the device folders as needed
    deviceFolderFragment = isVideo ? new VideoFolderFragment() : new PhotoFolderFragment();
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.fragment_parent, deviceFolderFragment);
    ft.commitAllowingStateLoss();
  }

  /**
   * Called only while restoring. Unlike loadBucket, it leaves activity_mode and BUCKET_ID to the
   * caller and adds no animation.
   */
  private void setUpFolderLevel(String bucketID) {
    //Build the gallery from the appropriate bucket
    GalleryViewFragment fragment = isVideo() ? VideoViewFragment.newInstance(bucketID) :
            PhotoViewFragment.newInstance(bucketID);

    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(R.id.fragment_parent, fragment);
    ft.commitAllowingStateLoss();

  }

  /**
   * Slides back to the kept folder list. activity_mode is set to the top level even when
   * deviceFolderFragment is null and nothing is replaced.
   */
  private void loadFolderView() {
    activity_mode = ACTIVITY_MODE_TOP;
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    if (deviceFolderFragment != null) {
      ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
      ft.replace(R.id.fragment_parent, deviceFolderFragment);
      ft.commit();
    }
  }

  /**
   * Clears the first-time flag on its first run, so later calls change nothing.
   */
  public void showRotatePhoneTip() {
    SharedPreferencesManager sh = getSharedPreferencesManager();
    if (sh.isUserPicksPhotoFirstTime(this)) {

      sh.setUserPicksPhotoFirstTime(this, false);
    }
  }

  public void setUpToolbar() {
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(isVideo() ? R.string.activity_title_gallery_video : R.string.activity_title_gallery_singular);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK results are acted on. For request code 5 the called screen reports the
    // position of an item to mark as selected; -1 means none, and any other value must index
    // localUrls.
    if (resultCode == RESULT_OK) {
      if (requestCode == 5) {
        int position = data.getIntExtra("imagePosition", -1);
        if (position != -1) {
          localUrls.get(position).setSelected(true);
          RecyclerView.Adapter adapter = recyclerview.getAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      } else if (requestCode != PHOTO_CAMERA_REQUEST_CODE && requestCode != VIDEO_CAMERA_REQUEST_CODE) {
        // Result of the video trimming screen
        if (requestCode == TrimmingVideoActivity.TRIM_VIDEO_REQUEST_CODE) {
          Intent intent = new Intent(this, MomentActivity.class).setAction(Intent.ACTION_SEND);
          intent.putExtra("momentType", "video");
          Log.d(TAG, "After trimming activity path = " + mBareMediaPath);
          // The entry just added holds the trimmed file.
          localUrls.add(new VideoGalleryItem(true, mBareMediaPath));
          intent.putExtra("images", localUrls.get(localUrls.size() - 1).getLocation());
          // The trimmed range from the trimming screen; missing values fall back to 0.0 and 60.0.
          intent.putExtra("from", data.getDoubleExtra("from", 0.0));
          intent.putExtra("to", data.getDoubleExtra("to", 60.0));
          intent.setType("videoTrimmed/");
          startActivity(intent);
          finish();
        } else if (requestCode == RC_IN_APP_CAMERA) {
          setResult(resultCode, data);
          finish();
        }
      } else {
          // The file at mBareMediaPath is announced to the media scanner and the folder list is
          // reloaded. The capture is then added already selected, so the save() that follows picks
          // it up.
          galleryAddPic();
          if (deviceFolderFragment != null) {
            deviceFolderFragment.loadFolders();
            deviceFolderFragment.refreshFolders();
          }
          Log.d(TAG, "After camera activity path = " + mBareMediaPath);
          localUrls.add(requestCode == PHOTO_CAMERA_REQUEST_CODE
                  ? new ImageGalleryItem(true, mBareMediaPath)
                  : new VideoGalleryItem(true, mBareMediaPath));
          save();
      }
    }
  }


  public void initUIComponents() {
    toolbar = findViewById(R.id.toolbar);
    recyclerview = findViewById(R.id.galleryView);
    FrameLayout frame = findViewById(R.id.fragment_parent);
    // Empties the fragment container before any fragment transaction adds content to it.
    frame.removeAllViews();
    // An indeterminate spinner under the "loading" text.
    loadingDialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR())
            .message(R.string.not_loading, null, null)
            .cancelable(false);
    DialogCustomViewExtKt.customView(loadingDialog, null, new ProgressBar(this), false, false, false, false);
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.menu_gallery, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem menuItem) {
    final int menuId = menuItem.getItemId();
    if (menuId == R.id.action_save) {
      save();
      return true;
    }
    // Up at the top level closes the screen as cancelled; in folder mode it returns to the folder
    // list, as back does.
    if (menuId == android.R.id.home) {
      if (activity_mode == ACTIVITY_MODE_TOP) {
        setResult(RESULT_CANCELED);
        finish();
        return true;
      }
      // After restoring straight into folder mode, no folder fragment exists yet. A photo folder
      // list is built then, matching the "video" extra.
      if (deviceFolderFragment == null)
        deviceFolderFragment = isVideo() ? new VideoFolderFragment() : new PhotoFolderFragment();
      loadFolderView();
      return true;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  /**
   * Only selected items count. In photo mode, image paths are joined and one moment is started
   * after the loop, using the last image's subject and label. Any other selected item, meaning an
   * image in video mode or any video, is handled when it is reached: too long goes to trimming,
   * otherwise a moment starts. urls is never cleared, so a later call also sees every path
   * appended before it; for two short videos a.mp4 and b.mp4, the calls get "a.mp4" and then
   * "a.mp4b.mp4".
   */
  public void save() {
    loadingDialog.show();
    StringBuffer urls = new StringBuffer();
    SelectableGalleryItem photoItem = null;
    for (SelectableGalleryItem item : localUrls) {
      if (item.isSelected()){
        if ((GalleryItemType.IMAGE).equals(item.getGalleryItemType())) {
            if (isVideo()) {
              urls.append(item.getLocation());
              // The duration is read from this item's path. Longer than the configured maximum
              // goes to trimming (request TRIM_VIDEO_REQUEST_CODE).
              if (VideoUtils.msToSec(VideoUtils.getVideoDurationInMillisec(item.getLocation())) > SharedPreferencesManager.instance().getVideoMaxLength(this)) {
                  startTrimVideoActivity(item.getLocation());
              } else {
                  startNewMomentActivity(urls, item.getSubject(), item.getLabel(), true);
              }
            } else {
                urls.append(item.getLocation());
                // Photo paths end with "|", e.g. "a.jpg|b.jpg|" after two items. The moment is
                // started once, after all selected items are appended.
                urls.append("|");
                photoItem = item;
            }
        } else if ((GalleryItemType.VIDEO.equals(item.getGalleryItemType()))) {
          urls.append(item.getLocation());
          // Unlike the image branch, the length check here applies only in video mode. In photo
          // mode a selected video goes straight to a moment marked as trimmed.
          if (isVideo() && VideoUtils.msToSec(VideoUtils.getVideoDurationInMillisec(item.getLocation())) > SharedPreferencesManager.instance().getVideoMaxLength(this)) {
            startTrimVideoActivity(item.getLocation());
          } else {
            startNewMomentActivity(urls, item.getSubject(), item.getLabel(), true);
          }
        }
      }
    }
    // photoItem is set only by photo-mode images, so this single call carries every joined image
    // path.
    if (photoItem != null) {
      startNewMomentActivity(urls, photoItem.getSubject(), photoItem.getLabel(), false);
    } else if (urls.length() == 0) {
      loadingDialog.dismiss();
      startNewMomentActivity(urls, null, null, false);
    }
  }

  /**
   * The path is stored before launching so the trim result handler can build the moment from it,
   * even after recreation.
   */
  public void startTrimVideoActivity(String path) {
    mBareMediaPath = path;
    startActivityForResult(TrimmingVideoActivity.makeIntent(this, path), TrimmingVideoActivity.TRIM_VIDEO_REQUEST_CODE);
  }

  /**
   * An empty buffer only shows a toast and leaves the screen open. Otherwise, from the timeline,
   * isTrimmed chooses a video or photo MomentActivity; without the timeline, the joined paths
   * return to the caller under "images". In every non-empty case the screen then finishes.
   */
  private void startNewMomentActivity(final StringBuffer urls, final String subject, final String label, final boolean isTrimmed) {
    runOnUiThread(() -> {
        if (urls.toString().isEmpty()) {
          Toast.makeText(GalleryActivity.this, getString(R.string.not_no_images_selected), Toast.LENGTH_SHORT).show();
        } else {
          if (fromTimeline) {
            if (!isTrimmed) {
              startActivity(MomentActivity.makeNewPhotoMomentIntent(GalleryActivity.this, subject, urls.toString(), label));
            } else {
              Intent intent = MomentActivity.makeNewVideoMomentIntent(GalleryActivity.this, urls.toString());
              intent.setAction(Intent.ACTION_SEND);
              intent.putExtra("momentType", "video");
              startActivity(intent);
            }
          } else {
            Intent intent = new Intent();
            intent.putExtra("images", urls.toString());
            setResult(RESULT_OK, intent);
          }
          finish();
        }
    });
  }

  /**
   * Appends to the end, so the order of calls sets the positions that request code 5 results refer
   * to.
   */
  public void addToURLS(SelectableGalleryItem item) {
    localUrls.add(item);
  }

  @Override
  public void onBackPressed() {
    // At the top level, back leaves as cancelled. In folder mode it returns to the folder list
    // instead of closing.
    if (activity_mode == ACTIVITY_MODE_TOP) {
      //If everything is on the ground level, go back as normal
      setResult(RESULT_CANCELED);
      super.onBackPressed();
    } else {
      loadFolderView();
    }
  }

  @Override
  public void onFragmentInteraction(String bucketID) {
    Toast.makeText(this, bucketID, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onGalleryInteraction(Uri uri) {
    //Nothing to do
  }

  /**
   * Opens a bucket with a slide from the right and records folder mode and the bucket id, so back,
   * up and recreation know where the screen is. It uses plain commit, which throws if called after
   * the state has been saved.
   */
  public void loadBucket(String bucketID) {
    //Build the gallery from the appropriate bucket
    GalleryViewFragment fragment = isVideo() ? VideoViewFragment.newInstance(bucketID) :
            PhotoViewFragment.newInstance(bucketID);

    activity_mode = ACTIVITY_MODE_FOLDER;
    BUCKET_ID = bucketID;
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
    ft.replace(R.id.fragment_parent, fragment);
    ft.commit();
  }

  private void dispatchCameraIntent(boolean isVideo) {
    // resolveActivity returns null when no installed app handles the capture action, and then
    // nothing is launched.
    Intent takePictureIntent = new Intent(isVideo ?
            MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
    // Ensure that there's a camera activity to handle the intent
    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
      // Create the File where the photo should go
      File outputMediaFile = createMediaFileSafe();
      // Continue only if the File was successfully created
      if (outputMediaFile != null) {
        Uri outputMediaUri;
        // From Android M a content URI from the app's FileProvider is used, with authority package
        // name plus ".fileprovider", and read permission is granted on it. Earlier versions pass a
        // plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          // Get the content URI and ensure we take the necessary permissions
          outputMediaUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", outputMediaFile);
          takePictureIntent.putExtra(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, outputMediaFile);
          takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
          outputMediaUri = Uri.fromFile(outputMediaFile);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputMediaUri);
        startActivityForResult(takePictureIntent, PHOTO_CAMERA_REQUEST_CODE);
      }
    }
  }

  /**
   * Goes through the camera permission check; whether a photo or a video is captured still follows
   * isVideo().
   */
  public void dispatchTakePictureIntent() {
      requestPermissionsRequestCameraAccess();
  }

  /**
   * On Lollipop and later the in-app CameraActivity is used unless the stored preference asks for
   * the standard camera. Every other case takes the system capture path through the camera
   * permission check.
   */
  public void dispatchTakeVideoIntent() {
      Boolean shouldUseStandardCamera = TweekabooApp.getInstance().getSharedPreferencesManager().getShouldUseStandardCamera(TweekabooApp.getContext());
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !shouldUseStandardCamera) {
          startActivityForResult(new Intent(this, CameraActivity.class), RC_IN_APP_CAMERA);
      } else {
          requestPermissionsRequestCameraAccess();
      }
  }

  /**
   * Any failure in createMediaFile is logged and turned into null, which dispatchCameraIntent
   * takes as a reason not to launch the camera.
   */
  public File createMediaFileSafe() {
    File file = null;
    try {
      file = createMediaFile();
    } catch (Exception e) {
      Log.e(TAG, "Trying create output media file error", e);
    }
    return file;
  }

  /**
   * Picks a video or image temp file by mode and records its path in two forms: "/dir/a.jpg" is
   * kept in mBareMediaPath and "file:/dir/a.jpg" in mCurrentMediaPath. The camera result handler
   * later reads mBareMediaPath.
   */
  public File createMediaFile() throws Exception {
    // Create the temporary media file
    File media = isVideo() ? FileUtils.createVideoTempFile() : FileUtils.createImageTempFile();
    mBareMediaPath = media.getAbsolutePath();
    Log.d(TAG, "createMediaFile method calling: file created: " + mBareMediaPath);
    mCurrentMediaPath = "file:" + media.getAbsolutePath();
    return media;
  }

  /**
   * Asks the media scanner to index the captured file at mBareMediaPath so that it shows up in the
   * device's media folders.
   */
  private void galleryAddPic() {
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri contentUri = Uri.fromFile(new File(mBareMediaPath));
    mediaScanIntent.setData(contentUri);
    this.sendBroadcast(mediaScanIntent);
  }

}
