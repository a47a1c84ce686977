/*
 * Drives the photo screens end to end under Robolectric. Files are written under the rule's folder
 * root with chosen modification times and scanned into the database. Then the main screen's image
 * tile, the album list, an album's photo list and the viewer are each built from the Intent the
 * previous screen recorded, because Robolectric records started activities instead of launching
 * them. Lists are measured and laid out by hand before their rows are read, and background work is
 * awaited by polling a condition. Other tests seed the database directly, delete a whole album
 * holding a file that cannot be removed, and replay raw touch events on the viewer.
 */
package com.welrara.mediacenter.activity;

import static com.welrara.mediacenter.ScannedFolder.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.welrara.mediacenter.R;
import com.welrara.mediacenter.ScannedFolder;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.bean.MainTypeInfo;
import com.welrara.mediacenter.data.ConstData;
import com.welrara.mediacenter.modle.db.FileInfoService;
import com.welrara.mediacenter.view.ZoomableViewPager2DraweeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The image tile's albums, an album's photos with delete, and the viewer on the tapped photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {
    /**
     * Each test writes its files under folder.root before calling folder.scan(), so the database
     * reflects exactly those files.
     */
    @Rule
    public ScannedFolder folder = new ScannedFolder();

    /**
     * Application context used for resources, system services and explicit intents.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void albumsPhotosDeleteAndViewer() throws Exception {
        // Newest first: the albums and photos come in that order.
        image("DCIM/Trip/t1.jpg", 3000);
        image("DCIM/Trip/t2.jpg", 2000);
        // t2 is a real picture, for the viewer's load below.
        File t2 = new File(folder.root, "DCIM/Trip/t2.jpg");
        // Overwrites the empty placeholder with a real drawable's bytes so Fresco can read it
        // later. The copy leaves t2 with a fresh modification time, so it is set back to 2000 s
        // next; otherwise t2 would become the newest photo and the expected order would break.
        Files.copy(mApp.getResources().openRawResource(R.drawable.icon_image_default), t2.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        assertTrue(t2.setLastModified(2000 * 1000));
        // Oldest photo, in a different folder, so it forms a second album.
        image("Pictures/Party/p1.png", 1000);
        // Scanned only after every file and time is final, since the scan records what is on disk
        // at that moment.
        folder.scan();

        // The main screen's image tile (type 1) opens the albums once storage access is granted.
        ShadowEnvironment.addExternalDir("internal");
        // Grants all-files access through AppOps so the image tile opens the albums at once; with
        // the mode ignored it shows a permission dialog instead.
        shadowOf((AppOpsManager) mApp.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), mApp.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        MainTypeActivity main = Robolectric.buildActivity(MainTypeActivity.class).setup().get();
        ViewGroup grid = main.findViewById(R.id.grid_type);
        // Tiles are matched by their MainTypeInfo tag rather than by position; type 1 is the image
        // tile.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((MainTypeInfo) grid.getChildAt(i).getTag()).getType() == 1) {
                grid.getChildAt(i).performClick();
            }
        }
        Intent albumsIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), albumsIntent.getComponent().getClassName());
        // The album screen is built from the recorded intent so it receives whatever extras the
        // tile put there.
        PhotoViewActivity albums = Robolectric.buildActivity(PhotoViewActivity.class, albumsIntent).setup().get();
        RecyclerView albumList = albums.findViewById(R.id.rv_content);
        // Albums load asynchronously, so this waits for the adapter to fill before any row is
        // read.
        waitUntil(() -> albumList.getAdapter().getItemCount() != 0);
        // Each row reads "title count": Trip holds t1 and t2, Party holds p1. Trip comes first
        // because it holds the newest photo (3000 s against 1000 s).
        assertEquals("[Trip 2, Party 1]", rows(albumList).toString());

        row(albumList, 0).performClick();
        // The album's photo list is started for a result with request code 2003; that result is
        // delivered back at the end to make the album counts reload.
        ShadowActivity.IntentForResult detailIntent = shadowOf(albums).getNextStartedActivityForResult();
        assertEquals(2003, detailIntent.requestCode);
        PhotoDetailActivity detail = Robolectric.buildActivity(PhotoDetailActivity.class, detailIntent.intent).setup().get();
        assertEquals("Trip", ((TextView) detail.findViewById(R.id.tv_page_title)).getText().toString());
        RecyclerView photoList = detail.findViewById(R.id.rv_content);
        assertEquals(2, rows(photoList).size());
        // Within the album photos are also newest first, so t1 (3000 s) precedes t2 (2000 s).
        assertEquals("t1.jpg", text(row(photoList, 0), R.id.tv_file_name));

        // Tapping the second row opens the viewer on t2, shown as position 2 of 2.
        row(photoList, 1).performClick();
        assertViewer(detail, "t2.jpg", "2/2");

        // Long press selects t1; delete asks first, then removes it from disk, list and database.
        File t1 = new File(folder.root, "DCIM/Trip/t1.jpg");
        // A long press enters selection with t1 selected; delete then shows a confirmation dialog
        // whose positive button does the deletion.
        row(photoList, 0).performLongClick();
        detail.findViewById(R.id.layout_file_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion runs off the main thread, so this waits until the file is gone and the database
        // has stopped holding three photos. Idling the main looper afterwards applies the list
        // update posted back to it.
        waitUntil(() -> !t1.exists() && photos().size() != 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(t1.exists());
        // The database keeps t2 and p1, still newest first across albums.
        assertEquals("[t2.jpg, p1.png]", photos().toString());
        assertEquals(1, rows(photoList).size());
        assertEquals("t2.jpg", text(row(photoList, 0), R.id.tv_file_name));

        // The first row is now t2, and the viewer opens on it; "open with" hands a gallery app its
        // FileProvider URI.
        row(photoList, 0).performClick();
        // With t1 gone the album holds one photo, so the viewer counts "1/1".
        AlbumImageViewerActivity viewer = assertViewer(detail, "t2.jpg", "1/1");
        // The page shows the whole photo, and Fresco reads it.
        assertEquals(ScalingUtils.ScaleType.FIT_CENTER, ((ZoomableViewPager2DraweeView) viewer.findViewById(
                R.id.sdv_image)).getHierarchy().getActualImageScaleType());
        // Fetches t2's bytes through Fresco's pipeline from a file URI, to show the copied
        // resource is readable where the viewer loads it.
        DataSource<?> load = Fresco.getImagePipeline().fetchEncodedImage(ImageRequest.fromUri(Uri.fromFile(t2)), null);
        waitUntil(load::isFinished);
        assertFalse(load.hasFailed());
        ScannedFolder.addViewerApp("image/*");
        viewer.findViewById(R.id.iv_viewer_open).performClick();
        Intent view = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // (FileProvider caches its roots, so the root name depends on which test used it first.)
        assertTrue(view.getData().toString(), view.getData().toString().matches(
                "content://com\\.welrara\\.mediacenter\\.fileprovider/.*/DCIM/Trip/t2\\.jpg"));

        // Back on the albums, the result reloads the counts.
        shadowOf(albums).receiveResult(detailIntent.intent, Activity.RESULT_CANCELED, null);
        // Delivers a cancelled result with no data to the album screen. Its reload is
        // asynchronous, so this waits for Trip's count to drop from 2 to 1.
        waitUntil(() -> rows(albumList).toString().equals("[Trip 1, Party 1]"));
        assertEquals("[Trip 1, Party 1]", rows(albumList).toString());
    }

    /**
     * Rows are saved straight to the database without a scan. Modify times 10000, 9999, 9998 and
     * 9997 make the ordinary folder the newest. The expected order still puts the WeChat album
     * first, pooling both subfolders a and b into one album of 2, and the camera next, ahead of
     * "Other".
     */
    @Test
    public void appFoldersPoolIntoNamedAlbumsBeforeOtherFolders() throws Exception {
        // Saved as the scan saves them, newest first: an ordinary folder, the camera, two WeChat
        // subfolders.
        List<FileInfo> rows = new ArrayList<>();
        String[] paths = {"/mnt/usb/Other/o.jpg", ConstData.CAMERA_DIR + "/c.jpg",
                ConstData.WECHAT_FILE_DIR + "/a/w1.jpg", ConstData.WECHAT_FILE_DIR + "/b/w2.jpg"};
        for (int i = 0; i < paths.length; i++) {
            FileInfo fileInfo = new FileInfo();
            File file = new File(paths[i]);
            fileInfo.setDeviceID("internal");
            fileInfo.setPath(file.getPath());
            fileInfo.setName(file.getName());
            fileInfo.setParentPath(file.getParent());
            fileInfo.setType(8);
            fileInfo.setModifyTime(10000 - i);
            rows.add(fileInfo);
        }
        new FileInfoService().saveAll(rows);
        PhotoViewActivity albums = Robolectric.buildActivity(PhotoViewActivity.class,
                new Intent(mApp, PhotoViewActivity.class)).setup().get();
        RecyclerView albumList = albums.findViewById(R.id.rv_content);
        waitUntil(() -> albumList.getAdapter().getItemCount() != 0);
        assertEquals("[" + mApp.getString(R.string.wechat_photo) + " 2, Camera 1, Other 1]",
                rows(albumList).toString());
    }

    /**
     * t2 is made undeletable, then the whole Trip album is deleted. t1 goes from disk and
     * database, while t2 stays in both and Trip remains with a count of 1.
     */
    @Test
    public void deletingAnAlbumKeepsThePhotosThatCannotBeDeleted() throws Exception {
        image("DCIM/Trip/t1.jpg", 3000);
        image("DCIM/Trip/t2.jpg", 2000);
        image("Pictures/Party/p1.png", 1000);
        folder.scan();
        ScannedFolder.makeUndeletable(new File(folder.root, "DCIM/Trip/t2.jpg"));
        PhotoViewActivity albums = Robolectric.buildActivity(PhotoViewActivity.class,
                new Intent(mApp, PhotoViewActivity.class)).setup().get();
        RecyclerView albumList = albums.findViewById(R.id.rv_content);
        // Waits for exactly two albums so the first row is Trip, the newest.
        waitUntil(() -> albumList.getAdapter().getItemCount() == 2);
        row(albumList, 0).performLongClick();
        albums.findViewById(R.id.layout_file_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> rows(albumList).toString().equals("[Trip 1, Party 1]"));
        assertFalse(new File(folder.root, "DCIM/Trip/t1.jpg").exists());
        assertEquals("[t2.jpg, p1.png]", photos().toString());
    }

    /**
     * Only a path is set on the photo, and the viewer gets its list and start index through the
     * static setData rather than the intent.
     */
    @Test
    public void oneFingerDragOnAZoomedPhotoPansWithTheFinger() throws Exception {
        FileInfo photo = new FileInfo();
        photo.setPath(ScannedFolder.file(folder.root, "DCIM/a.jpg").getPath());
        AlbumImageViewerActivity.setData(new ArrayList<>(Collections.singletonList(photo)), 0);
        AlbumImageViewerActivity viewer = Robolectric.buildActivity(AlbumImageViewerActivity.class).setup().get();
        ZoomableViewPager2DraweeView page = viewer.findViewById(R.id.sdv_image);
        ViewGroup pager = (ViewGroup) page.getParent();
        // Centre of the page in the pager's coordinates, where every event below lands.
        float x = page.getLeft() + page.getWidth() / 2f, y = page.getTop() + page.getHeight() / 2f;
        // A double tap zooms in 2.5x about the centre; then one finger drags 40 px right in 4 px steps
        for (int i = 0; i < 4; i++) {
            // Events at 0, 50, 100 and 150 ms alternate down and up, forming two quick taps, which
            // is a double tap.
            touch(pager, 50 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y);
        }
        assertEquals(2.5f, page.getScaleX(), 0);
        // A fresh down at 1000 ms, then ten moves 10 ms apart, each 4 px further right, end 40 px
        // from the start. The expected translation of 40 means the pan follows the finger one to
        // one rather than being scaled by the 2.5x zoom.
        touch(pager, 1000, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(pager, 1000 + 10 * i, MotionEvent.ACTION_MOVE, x + 4 * i, y);
        }
        assertEquals(40f, page.getTranslationX(), 0.01f);
    }

    /**
     * Down time and event time are both `time`, with no meta state. The event goes to the pager,
     * the page's parent, so the pager's own touch handling sees it as it would a real touch. It is
     * recycled after dispatch.
     */
    private static void touch(ViewGroup parent, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        parent.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Consumes the next recorded start from `from`, builds the viewer from it, and checks the name
     * and "position/total" labels. It also checks that the viewer did not finish during setup.
     */
    private AlbumImageViewerActivity assertViewer(Activity from, String name, String index) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(AlbumImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        AlbumImageViewerActivity viewer = Robolectric.buildActivity(AlbumImageViewerActivity.class, intent).setup().get();
        assertEquals(name, ((TextView) viewer.findViewById(R.id.tv_viewer_name)).getText().toString());
        assertEquals(index, ((TextView) viewer.findViewById(R.id.tv_viewer_index)).getText().toString());
        assertFalse(viewer.isFinishing());
        return viewer;
    }

    private static List<String> photos() {
        List<String> names = new ArrayList<>();
        for (FileInfo fileInfo : new FileInfoService().getAllPhotoFileInfos()) {
            names.add(fileInfo.getName());
        }
        return names;
    }

    /** Each shown row as "title description" (an album's description is its photo count). */
    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(text(row, R.id.tv_file_name) + " " + text(row, R.id.tv_file_des));
        }
        return rows;
    }

    /**
     * Lays the list out first so the holder exists. findViewHolderForAdapterPosition returns null
     * for a position not laid out, which would fail here.
     */
    private static View row(RecyclerView list, int position) {
        rows(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * setLastModified takes milliseconds, so seconds are multiplied by 1000; the assertion fails
     * the test if the time cannot be set.
     */
    private void image(String name, long modified) throws Exception {
        assertTrue(ScannedFolder.file(folder.root, name).setLastModified(modified * 1000));
    }
}
