/*
 * Exercises the video group, video list and audio screens. The file helper writes files of set
 * lengths, and the ScannedFolder rule has DeviceMonitorService scan them once. rows lays a list
 * out at a fixed size and reads each row's name and description; names and rowOf build on it.
 * deleteRows selects rows and confirms deletion through the screen's delete bar. The tests check
 * group counts, the FileProvider intent a video row starts, what stays after a partly failed
 * delete, and that a scan_file_finished broadcast refreshes an open screen.
 */
package com.welrara.mediacenter.activity;

import static com.welrara.mediacenter.ScannedFolder.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.ScannedFolder;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.modle.db.FileInfoService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Jobs 7 and 8: the video groups and list, and the audio list, as the main screen's tiles open them.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {
    @Rule
    public ScannedFolder folder = new ScannedFolder();

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void videoGroupsCountScannedVideosAndARowOpensTheViewerWithAContentUri() throws Exception {
        // The mp3 under Music is scanned but is not a video, so two groups appear: Movies with two
        // files and Download with one.
        file("Movies/a.mp4", 1);
        file("Movies/b.mkv", 1);
        file("Download/c.mp4", 1);
        file("Music/d.mp3", 1);
        folder.scan();
        Activity groups = Robolectric.buildActivity(VideoGroupActivity.class).setup().get();
        final RecyclerView rvGroups = groups.findViewById(R.id.rv_content);
        waitUntil(() -> rvGroups.getAdapter().getItemCount() == 2);
        // Rows are sorted name-plus-description strings, so Download comes before Movies whatever
        // order the adapter uses.
        assertEquals(Arrays.asList("Download 1", "Movies 2"), rows(rvGroups));

        rowOf(rvGroups, "Movies").performClick();
        Intent viewIntent = shadowOf(groups).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), viewIntent.getComponent().getClassName());
        // The group row hands its title to VideoViewActivity, and the same intent then builds that
        // activity.
        assertEquals("Movies", viewIntent.getStringExtra("video_group_title"));

        ScannedFolder.addViewerApp("video/*");
        Activity videos = Robolectric.buildActivity(VideoViewActivity.class, viewIntent).setup().get();
        RecyclerView rvVideos = videos.findViewById(R.id.rv_content);
        waitUntil(() -> rvVideos.getAdapter().getItemCount() == 2);
        rowOf(rvVideos, "b.mkv").performClick();
        // No media scan answers here, so the 2 s timeout opens the file through the FileProvider.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent chooser = shadowOf(videos).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.welrara.mediacenter.fileprovider", uri.getAuthority());
        // The end of the path names both folder and file, confirming b.mkv and not a.mp4 was
        // opened.
        assertTrue(uri.getPath(), uri.getPath().endsWith("/Movies/b.mkv"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deletedVideosStayGoneAndUndeletableOnesStayWhenAScanFinishes() throws Exception {
        file("Movies/a.mp4", 1);
        file("Movies/b.mp4", 1);
        File c = file("Movies/c.mp4", 1);
        folder.scan();
        // c.mp4 can't be deleted: it stays listed.
        ScannedFolder.makeUndeletable(c);
        // setData hands the stored video list to the activity before it is built, in place of an
        // intent from a group row.
        VideoViewActivity.setData(new FileInfoService().getAllVideoFileInfos());
        Activity videos = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
        RecyclerView rv = videos.findViewById(R.id.rv_content);
        waitUntil(() -> rv.getAdapter().getItemCount() == 3);
        // a.mp4 is selected by the long press and c.mp4 by a tap. Because c.mp4's path is now a
        // non-empty folder, only a.mp4 leaves disk and database, so two stored videos remain.
        deleteRows(videos, rv, "a.mp4", "c.mp4");
        waitUntil(() -> !new File(folder.root, "Movies/a.mp4").exists() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, new FileInfoService().getAllVideoFileInfos().size());

        // The broadcast reloads the list from the database. b.mp4 and the undeletable c.mp4 stay,
        // and the deleted a.mp4 does not come back.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent("com.welrara.top.mediacenter.scan_file_finished"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("b.mp4", "c.mp4"), names(rv));
    }

    @Test
    public void deletingSelectedAudioRemovesItFromDiskListAndDatabase() throws Exception {
        // The sizes straddle 100 KiB: a.mp3 and b.mp3 are 102400 bytes and short.mp3 is 102399.
        // The screen shows only the two 102400-byte files, while the scan stores all three.
        File a = file("Music/a.mp3", 100 * 1024);
        File b = file("Music/b.mp3", 100 * 1024);
        file("Music/short.mp3", 100 * 1024 - 1);
        folder.scan();
        // b.mp3 can't be deleted: it stays listed.
        ScannedFolder.makeUndeletable(b);
        Activity audio = Robolectric.buildActivity(AudioViewActivity.class).setup().get();
        RecyclerView rv = audio.findViewById(R.id.rv_content);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        deleteRows(audio, rv, "a.mp3", "b.mp3");
        // Afterwards the database holds b.mp3, kept because its delete failed, and short.mp3,
        // which was not listed on screen. The loop checks that no other name remains.
        waitUntil(() -> !a.exists() && new FileInfoService().getAllAudioFileInfos().size() == 2);
        assertEquals(Arrays.asList("b.mp3"), names(rv));
        for (FileInfo fileInfo : new FileInfoService().getAllAudioFileInfos()) {
            assertTrue(fileInfo.getName(), fileInfo.getName().matches("b.mp3|short.mp3"));
        }
    }

    @Test
    public void aFinishedScanReloadsTheOpenAudioScreen() throws Exception {
        Activity audio = Robolectric.buildActivity(AudioViewActivity.class).setup().get();
        RecyclerView rv = audio.findViewById(R.id.rv_content);
        // The empty-state text shows first, proving the screen finished loading with no audio
        // before the file exists.
        waitUntil(() -> audio.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        file("Music/a.mp3", 100 * 1024);
        folder.scan();
        // The scan's finished broadcast reaches the open screen, which reloads, shows its list and
        // hides the empty text.
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(View.GONE, audio.findViewById(R.id.tv_no_data).getVisibility());
    }

    /** A long press selects the first row, a tap each other one; then delete, confirmed. */
    private void deleteRows(Activity activity, RecyclerView rv, String first, String... others) {
        rowOf(rv, first).performLongClick();
        for (String name : others) {
            rowOf(rv, name).performClick();
        }
        activity.findViewById(R.id.layout_file_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * RandomAccessFile.setLength makes a file of exactly size bytes, the exact lengths the audio
     * test compares against.
     */
    private File file(String name, int size) throws Exception {
        File f = new File(folder.root, name);
        f.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(size);
        }
        return f;
    }

    /** Lays the list out and gives each row's name and description, sorted. */
    private static List<String> rows(RecyclerView rv) {
        // EXACTLY specs of 1080x1920 give the list a real size, so it creates child views for its
        // rows; unlaid, getChildCount can be 0.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_file_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_file_des)).getText());
        }
        Collections.sort(rows);
        return rows;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (String row : rows(rv)) {
            // The name is cut at the first space, which relies on file names without spaces; every
            // name used here has none.
            names.add(row.substring(0, row.indexOf(' ')));
        }
        return names;
    }

    private static View rowOf(RecyclerView rv, String name) {
        // Each lookup lays the list out again, so a row is found by name even after selections or
        // reloads changed the children.
        rows(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // contentEquals compares directly with the CharSequence from getText, without a
            // toString.
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_file_name)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
