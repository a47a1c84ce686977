/*
 * Checks ApkViewActivity on a folder that DeviceMonitorService scanned once. setUp copies the
 * tiny.apk test resource into Download, adds a PDF, scans, opens the activity and waits for
 * exactly one row. The tests read the row's name and preview PNG and follow the install intent
 * through the FileProvider back to the file. They also try deleting an APK whose path the helper
 * turned into a non-empty folder. Finally, an extra database record plus a scan_file_finished
 * broadcast checks the fallback icon.
 */
package com.welrara.mediacenter.activity;

import static com.welrara.mediacenter.ScannedFolder.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.OpenableColumns;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welrara.mediacenter.R;
import com.welrara.mediacenter.ScannedFolder;
import com.welrara.mediacenter.adapter.ApkViewAdapter;
import com.welrara.mediacenter.bean.FileInfo;
import com.welrara.mediacenter.modle.db.FileInfoService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/** The APK tile's screen lists a real APK with what APKUtils reads from it, and a tap installs it. */
@RunWith(RobolectricTestRunner.class)
public class ApkViewActivityTest {
    /**
     * The rule's before runs ahead of setUp, so folder.root exists and the database is empty when
     * the APK is copied in.
     */
    @Rule
    public ScannedFolder folder = new ScannedFolder();

    private File mApk;
    private ApkViewActivity mActivity;
    private RecyclerView mList;

    @Before
    public void setUp() throws Exception {
        File root = folder.root;
        // tiny.apk: package org.example.tiny, label "Tiny", version 2.5 (7), a 4x4 red icon; made with Debian's aapt
        mApk = new File(root, "Download/tiny.apk");
        mApk.getParentFile().mkdirs();
        // The leading slash resolves the resource from the classpath root rather than from this
        // class's package.
        try (InputStream in = getClass().getResourceAsStream("/tiny.apk")) {
            Files.copy(in, mApk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertTrue(new File(root, "a.pdf").createNewFile());
        folder.scan();
        // As MainTypeActivity starts it from the APK tile
        mActivity = Robolectric.buildActivity(ApkViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApkViewActivity.class)).setup().get();
        mList = mActivity.findViewById(R.id.rv_content);
        // The wait needs exactly one child, not at least one, so a.pdf being listed beside the APK
        // would make it time out.
        waitUntil(() -> mList.getChildCount() == 1);
    }

    @Test
    public void listsTheApkWithTheIconReadFromIt() throws Exception {
        assertEquals("tiny.apk", ((TextView) mList.getChildAt(0).findViewById(R.id.tv_file_name)).getText().toString());
        // APKUtils writes the archive's icon to a PNG and the row shows it
        FileInfo fileInfo = ((ApkViewAdapter) mList.getAdapter()).getItems().get(0);
        // The preview is a PNG file decoded from disk. The last check reads the same path back
        // from the stored record, so the path was saved to the database and is not held only by
        // the adapter.
        Bitmap icon = BitmapFactory.decodeFile(fileInfo.getPreviewPath());
        assertEquals(4, icon.getWidth());
        assertEquals(0xFFC81E1E, icon.getPixel(0, 0));
        assertEquals(fileInfo.getPreviewPath(), new FileInfoService().getLocalFileInfos(16).get(0).getPreviewPath());
    }

    @Test
    public void tapStartsThePackageInstallerThroughTheFileProvider() throws Exception {
        // Clicking row 0 starts the install intent. The query below goes through Robolectric's
        // content resolver to the app's FileProvider.
        mList.getChildAt(0).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.welrara.mediacenter.fileprovider", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider's paths cover the scanned file: the URI leads back to it
        try (Cursor cursor = mActivity.getContentResolver().query(intent.getData(), null, null, null, null)) {
            // FileProvider answers with the OpenableColumns DISPLAY_NAME and SIZE. Matching the
            // copied file's length ties the URI to this file.
            assertTrue(cursor.moveToFirst());
            assertEquals("tiny.apk", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(mApk.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void anApkThatCannotBeDeletedKeepsItsRowAndRecord() throws Exception {
        // The APK path now holds a folder with a file in it, so File.delete on that path fails.
        ScannedFolder.makeUndeletable(mApk);
        // The long press selects this row. The delete bar and the dialog's positive button then
        // confirm the deletion.
        mList.getChildAt(0).performLongClick();
        mActivity.findViewById(R.id.layout_file_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog closing marks the end of the delete attempt. Both the row count and the
        // stored record count stay at 1.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, mList.getAdapter().getItemCount());
        assertEquals(1, new FileInfoService().getLocalFileInfos(16).size());
    }

    @Test
    public void aRecycledRowOfAnApkWithNoIconShowsTheBundledIcon() throws Exception {
        // A newer APK whose icon can't be read (no preview path) takes the top row over from tiny.apk
        File broken = new File(folder.root, "Download/broken.apk");
        // A one-byte file gives an existing path that holds no archive to read an icon from.
        Files.write(broken.toPath(), new byte[]{1});
        FileInfo row = new FileInfo();
        row.setPath(broken.getPath());
        row.setName(broken.getName());
        row.setType(16);
        // A modify time 1000 ms after tiny.apk's places this record first. It lands at adapter
        // position 0, whose holder was last bound to tiny.apk.
        row.setModifyTime(mApk.lastModified() + 1000);
        new FileInfoService().saveAll(Collections.singletonList(row));
        // The broadcast makes the activity reload from the database as after a scan. No scan runs
        // here, so the saved record is the only change.
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("com.welrara.top.mediacenter.scan_file_finished"));
        waitUntil(() -> mList.getChildCount() == 2);
        SimpleDraweeView icon = mList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_apk_icon);
        // isSameImageRequest compares the controller's request with one for the bundled drawable's
        // res URI, so a holder still showing tiny.apk's preview fails here.
        assertTrue(icon.getController().isSameImageRequest(Fresco.newDraweeControllerBuilder()
                .setUri("res:///" + R.drawable.icon_apk_default).build()));
    }
}
