/*
 * Checks the MyPhotoFragment grid against real files on disk. setUp points Robolectric's external
 * storage at a temporary folder and creates a drawphoto subfolder holding two photos with known
 * modification times and one text file. It then attaches the fragment to a host started with photo
 * size extras and waits until the adapter holds two items. Tests drive edit mode, selection,
 * deletion and sharing through the host's views and dialogs, and check both the files and the
 * grid. A custom shadow keeps the media scanner callback so the share test can complete the scan
 * by hand.
 */
package cn.welrara.baselib.ui.fragment;

import static com.welrara.mediacenter.ScannedFolder.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.welrara.baselib.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import cn.welrara.baselib.adapter.MyPhotoAdapter;
import cn.welrara.baselib.ui.activity.PhotoViewActivity;

/**
 * My photos: the photos saved in the library's photo folder are listed; edit mode selects and deletes;
 * a tap opens the photo view, whose delete comes back as a reload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MyPhotoFragmentTest {
    /**
     * TemporaryFolder creates a fresh directory before each test and deletes it afterwards, so
     * files never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File mDir;
    private AppCompatActivity mHost;
    private RecyclerView mGrid;

    @Before
    public void setUp() throws Exception {
        // Pointing external storage at the temporary root makes the photo folder the fragment
        // lists resolve inside it.
        File root = tmp.newFolder("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        mDir = new File(root, "drawphoto");
        assertTrue(mDir.mkdirs());
        // The two times differ by 100,000 ms, so new.jpg is the newer file and comes first in a
        // newest-first list.
        photo("old.png", 1_700_000_000_000L);
        photo("new.jpg", 1_700_000_100_000L);
        // A file that is not an image; the grid still settles at two items with it present.
        assertTrue(new File(mDir, "notes.txt").createNewFile());
        // The host intent carries photo size extras of 300 by 400.
        mHost = Robolectric.buildActivity(AppCompatActivity.class, new Intent().putExtra("photo_width", 300).putExtra("photo_height", 400)).setup().get();
        mHost.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MyPhotoFragment()).commitNow();
        mGrid = mHost.findViewById(R.id.rv_my_photo);
        // The list fills asynchronously, so setUp waits until both photos are in the adapter.
        waitForItems(2);
    }

    private void photo(String name, long time) throws Exception {
        File f = new File(mDir, name);
        assertTrue(f.createNewFile());
        assertTrue(f.setLastModified(time));
    }

    /**
     * Polls the adapter count, then idles the looper so the RecyclerView lays out the new items
     * and their view holders exist.
     */
    private void waitForItems(int count) throws Exception {
        waitUntil(() -> mGrid.getAdapter().getItemCount() == count);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, which would
     * throw here.
     */
    private View cell(int position) {
        return mGrid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsSavedPhotosNewestFirst() {
        assertEquals(2, mGrid.getChildCount());
        // Position 0 is new.jpg, which confirms the newest-first order.
        assertTrue(((MyPhotoAdapter) mGrid.getAdapter()).getItems().get(0).getPath().endsWith("new.jpg"));
        assertEquals(View.VISIBLE, mHost.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void selectingAndDeletingRemovesFromDiskAndGrid() throws Exception {
        // The right title button enters edit mode and shows the operation bar.
        mHost.findViewById(R.id.tv_right).performClick();
        assertEquals(View.VISIBLE, mHost.findViewById(R.id.ll_op).getVisibility());
        cell(0).performClick();
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.iv_check).getVisibility());
        mHost.findViewById(R.id.tv_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming removes only the selected first cell, new.jpg, from disk and grid, and leaves
        // edit mode.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForItems(1);
        assertFalse(new File(mDir, "new.jpg").exists());
        assertTrue(new File(mDir, "old.png").exists());
        assertEquals(View.GONE, mHost.findViewById(R.id.ll_op).getVisibility());
    }

    /** Keeps the share scan's listener, which Robolectric's own shadow never calls. */
    @Implements(MediaScannerConnection.class)
    public static class ScanShadow {
        /**
         * Static, so the test can reach the callback of the latest scanFile call; each call
         * overwrites it.
         */
        static MediaScannerConnection.OnScanCompletedListener sListener;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            sListener = callback;
        }
    }

    @Test
    @Config(shadows = ScanShadow.class)
    public void shareClosesItsDialogWithNoUriAndOutlivesTheScreen() {
        String path = new File(mDir, "new.jpg").getAbsolutePath();
        mHost.findViewById(R.id.tv_right).performClick();
        cell(0).performClick();
        mHost.findViewById(R.id.tv_share).performClick();
        // Sharing first shows a loading dialog and waits for the scan callback.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // the scan gives the file no uri: nothing to share, the dialog closes
        ScanShadow.sListener.onScanCompleted(path, null);
        // Idling runs whatever the callback posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertNull(shadowOf(mHost).getNextStartedActivity());

        // the scan ends after the screen has gone
        mHost.findViewById(R.id.tv_share).performClick();
        // A second share starts another scan, then the fragment is removed before that scan
        // completes. The late callback, even with a uri, must start nothing.
        mHost.getSupportFragmentManager().beginTransaction()
                .remove(mHost.getSupportFragmentManager().findFragmentById(android.R.id.content)).commitNow();
        ScanShadow.sListener.onScanCompleted(path, Uri.fromFile(new File(path)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(mHost).getNextStartedActivity());
    }

    @Test
    public void photoViewDeletesItsPhotoAndTheGridReloads() throws Exception {
        // Position 1 is old.png, the older photo; tapping it opens the photo view for a result,
        // passing its path.
        cell(1).performClick();
        Intent open = shadowOf(mHost).getNextStartedActivityForResult().intent;
        assertEquals(PhotoViewActivity.class.getName(), open.getComponent().getClassName());
        String path = new File(mDir, "old.png").getAbsolutePath();
        assertEquals(path, open.getStringExtra("photo_path"));

        // The photo view is built from the exact intent the grid sent.
        Activity view = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();
        view.findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(path).exists());
        assertTrue(view.isFinishing());
        // Deleting from the photo view finishes it with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());

        // Delivering that result to the host makes the grid reload, leaving one photo.
        shadowOf(mHost).receiveResult(open, Activity.RESULT_OK, null);
        waitForItems(1);
    }
}
