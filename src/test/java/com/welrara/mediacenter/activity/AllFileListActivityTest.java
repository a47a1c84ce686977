/*
 * Drives AllFileListActivity through Robolectric. Each test makes files under a shadow external
 * directory and opens the activity, either from a MainTypeActivity device row or from an intent
 * built by hand. It then waits for the RecyclerView to fill before tapping rows. waitForNames
 * polls through ScannedFolder.waitUntil, which idles the main looper between checks. click lays
 * the list out first so that a view holder exists for the tapped position. The tests check the
 * started intents, the page title, back navigation and the toast shown when no app opens a file.
 */
package com.welrara.mediacenter.activity;

import static com.welrara.mediacenter.ScannedFolder.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.ScannedFolder;
import com.welrara.mediacenter.adapter.AllFileListAdapter;
import com.welrara.mediacenter.bean.Device;
import com.welrara.mediacenter.modle.db.DeviceService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.welrara.baselib.service.SharedPreferenceService;

/**
 * A device row on the main screen opens its files; folders are entered and left, an image
 * opens in a viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class AllFileListActivityTest {
    /**
     * JUnit runs this even after a failed test, so the Device the first test saves through
     * DeviceService is removed before the next test starts.
     */
    @After
    public void tearDown() throws Exception {
        // The database outlives a test: leave it empty.
        ScannedFolder.emptyDatabase();
    }

    @Test
    public void deviceRowOpensFolderEntersGoesBackAndOpensImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Internal storage; Environment.isExternalStorageManager reads the first such folder.
        File root = ShadowEnvironment.addExternalDir("internal");
        // The names give a folder holding a plain and a dot-named image, an image at the top
        // level, and a file whose extension no viewer is registered for.
        for (String name : new String[]{"DCIM/in.jpg", "DCIM/.hidden.jpg", "a.jpg", "notes.xyz"}) {
            ScannedFolder.file(root, name);
        }
        // With this setting false, .hidden.jpg is left out of the DCIM listing further down. The
        // second test sets it true and sees .hidden listed.
        SharedPreferenceService.setScanHideFiles(false);
        // Emptying the database and then saving one device leaves one Device record for the main
        // screen's storage list, which the click on position 0 relies on.
        ScannedFolder.emptyDatabase();
        new DeviceService().saveDevice(new Device(-13, root.getPath()));
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ScannedFolder.addViewerApp("image/*");

        MainTypeActivity main = Robolectric.buildActivity(MainTypeActivity.class).setup().get();
        ListView devices = main.findViewById(R.id.list_storage);
        // getNextStartedActivity removes the intent from the shadow's queue, so each later check
        // sees only intents started after this one.
        shadowOf(devices).performItemClick(0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AllFileListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("extral_media_type", 0));

        AllFileListActivity activity = Robolectric.buildActivity(AllFileListActivity.class, started).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_content);
        TextView title = activity.findViewById(R.id.tv_page_title);
        // waitForNames returns as soon as the first name matches, so comparing the whole list
        // afterwards also checks the order of the rows.
        assertEquals(Arrays.asList("DCIM", "a.jpg", "notes.xyz"), waitForNames(list, "DCIM"));
        // The title joins a storage label with the root path. This first external dir gets the
        // internal-storage label, and the second test's usb dir gets the USB label.
        assertEquals("Internal storage: " + root.getPath(), title.getText().toString());

        // Tapping the folder row lists DCIM in the same RecyclerView, and the title becomes the
        // folder name alone.
        click(list, 0);
        assertEquals(Arrays.asList("in.jpg"), waitForNames(list, "in.jpg"));
        assertEquals("DCIM", title.getText().toString());

        // Back inside a folder returns to the parent listing and keeps the activity open. The
        // second back, at the top level, finishes it.
        activity.onBackPressed();
        assertEquals(Arrays.asList("DCIM", "a.jpg", "notes.xyz"), waitForNames(list, "DCIM"));
        assertFalse(activity.isFinishing());

        // Row 1 is a.jpg. It yields a chooser wrapping a VIEW intent whose content URI uses the
        // app's FileProvider authority and carries a read grant for the receiving app.
        click(list, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.welrara.mediacenter.fileprovider", view.getData().getAuthority());
        // Only the end of the URI path is compared with the file's path, leaving whatever the
        // provider puts before it unchecked.
        assertTrue(view.getData().getPath().endsWith(new File(root, "a.jpg").getPath()));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hiddenFilesShownWhenSettingSaysAndFileNoAppOpensOnlyToasts() throws Exception {
        File root = ShadowEnvironment.addExternalDir("usb");
        for (String name : new String[]{".hidden", "notes.xyz"}) {
            assertTrue(new File(root, name).createNewFile());
        }
        SharedPreferenceService.setScanHideFiles(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllFileListActivity.class);
        intent.putExtra("extral_local_device", new Device(-11, root.getPath()));
        intent.putExtra("extral_media_type", 2);
        AllFileListActivity activity = Robolectric.buildActivity(AllFileListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_content);
        assertEquals(Arrays.asList(".hidden", "notes.xyz"), waitForNames(list, ".hidden"));
        assertEquals("USB device: " + root.getPath(),
                ((TextView) activity.findViewById(R.id.tv_page_title)).getText().toString());

        // Row 1 is notes.xyz, and no activity is registered for its type. No intent is queued, and
        // the no_app_open_file text shows as a toast.
        click(list, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_app_open_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageThatSeveralAppsViewWithNoDefaultOpensTheChooser() throws Exception {
        File root = ShadowEnvironment.addExternalDir("usb");
        ScannedFolder.file(root, "a.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllFileListActivity.class);
        intent.putExtra("extral_local_device", new Device(-11, root.getPath()));
        AllFileListActivity activity = Robolectric.buildActivity(AllFileListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_content);
        waitForNames(list, "a.jpg");
        // Two gallery apps, none the default: the system resolves to its chooser, which is not exported
        ScannedFolder.addViewerApp("image/*");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName other = new ComponentName("org.example.other", "org.example.other.View");
        pm.addActivityIfNotPresent(other).exported = true;
        pm.addIntentFilterForActivity(other, pm.getIntentFiltersForActivity(
                new ComponentName("org.example.viewer", "org.example.viewer.View")).get(0));
        // With this flag the shadow package manager resolves to the system chooser. The test
        // expects the app still to start its own ACTION_CHOOSER and show no toast, so a resolved
        // chooser is not treated as no app at all.
        pm.setShouldShowActivityChooser(true);

        click(list, 0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits for the io-thread listing to reach the list, first row named as given.
     */
    private static List<String> waitForNames(RecyclerView list, String first) throws Exception {
        // The condition stays false while the adapter is empty or still holds the previous
        // folder's rows, because those have a different first name.
        waitUntil(() -> !names(list).isEmpty() && names(list).get(0).equals(first));
        return names(list);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Names come from the adapter's items rather than from views, so rows that were not laid
        // out are included.
        AllFileListAdapter adapter = (AllFileListAdapter) list.getAdapter();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            names.add(adapter.getItems().get(p).getName());
        }
        return names;
    }

    private static void click(RecyclerView list, int position) {
        // measure(0, 0) passes UNSPECIFIED specs, and the 1080x1920 layout creates the view
        // holders. Without it, findViewHolderForAdapterPosition would return null and the tap
        // would throw.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling the main looper runs the work the click posted before the caller checks intents
        // or toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
