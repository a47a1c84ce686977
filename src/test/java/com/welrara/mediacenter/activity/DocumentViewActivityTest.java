/*
 * Scans seven files and opens DocumentViewActivity, whose type tabs sit in one RecyclerView and
 * whose pages are DocumentPageFragments in a ViewPager. pageAt finds the fragment shown at the
 * pager's current position. shownNames waits until that page's list has laid out every row and
 * returns the sorted names. row picks a row by name for selection.
 */
package com.welrara.mediacenter.activity;

import static com.welrara.mediacenter.ScannedFolder.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welrara.mediacenter.R;
import com.welrara.mediacenter.ScannedFolder;
import com.welrara.mediacenter.fragment.DocumentPageFragment;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The document tile's screen, its type tabs and deleting a document. */
@RunWith(RobolectricTestRunner.class)
public class DocumentViewActivityTest {
    @Rule
    public ScannedFolder folder = new ScannedFolder();

    private DocumentViewActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // f.apk and g.jpg give the scan non-document files, and none of the expected tab lists
        // contains them.
        for (String name : new String[]{"a.pdf", "b.docx", "c.xls", "d.ppt", "e.txt", "f.apk", "g.jpg"}) {
            ScannedFolder.file(folder.root, name);
        }
        folder.scan();
        // As MainTypeActivity starts it from the document tile
        mActivity = Robolectric.buildActivity(DocumentViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DocumentViewActivity.class)).setup().get();
    }

    @Test
    public void eachTabListsOnlyItsType() throws Exception {
        // Tabs in AppUtils.getDocumentTypeInfos order: all, pdf, doc, ppt, xls, txt
        String[] expected = {"[a.pdf, b.docx, c.xls, d.ppt, e.txt]", "[a.pdf]", "[b.docx]", "[d.ppt]", "[c.xls]", "[e.txt]"};
        RecyclerView types = mActivity.findViewById(R.id.rv_document_types);
        for (int i = 0; i < expected.length; i++) {
            // Scrolling first makes the tab's view holder exist before it is looked up; idling the
            // looper runs the scroll.
            types.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            types.findViewHolderForAdapterPosition(i).itemView.performClick();
            // pageAt also asserts the pager moved to tab i, so a tap that doesn't switch pages
            // fails there rather than in the name comparison.
            assertEquals(expected[i], shownNames(pageAt(i)));
        }
    }

    @Test
    public void deletesTheSelectedDocument() throws Exception {
        // d.ppt can't be deleted: it stays listed.
        ScannedFolder.makeUndeletable(new File(folder.root, "d.ppt"));
        // Page 0 is the tab listing all five documents. shownNames is called only to wait until
        // its rows are laid out before they are looked up.
        DocumentPageFragment page = pageAt(0);
        shownNames(page);
        // The long press starts selection on c.xls, and the tap adds d.ppt. After confirming, only
        // c.xls is gone from disk, from the stored xls records and from the page.
        row(page, "c.xls").performLongClick();
        row(page, "d.ppt").performClick();
        page.getView().findViewById(R.id.layout_file_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting on the database ties the wait to the removal of the xls record rather than to
        // the dialog closing.
        waitUntil(() -> new FileInfoService().getAllXlsFiles().isEmpty());
        assertFalse(new File(folder.root, "c.xls").exists());
        assertEquals("[a.pdf, b.docx, d.ppt, e.txt]", shownNames(page));
        // Four documents stay stored, d.ppt among them because its delete failed.
        assertEquals(4, new FileInfoService().getAllDocumentInfos().size());
    }

    private DocumentPageFragment pageAt(int position) {
        ViewPager pager = mActivity.findViewById(R.id.vp_content);
        assertEquals(position, pager.getCurrentItem());
        for (androidx.fragment.app.Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            // Several page fragments can be attached at once. The check therefore needs a view
            // under this pager and a true user-visible hint, which ViewPager sets for its current
            // page.
            if (f instanceof DocumentPageFragment && f.getView() != null && f.getView().getParent() == pager
                    && f.getUserVisibleHint()) {
                return (DocumentPageFragment) f;
            }
        }
        // A null here makes the caller's next step throw.
        return null;
    }

    /** The names on the page's rows, once its list has loaded. */
    private String shownNames(DocumentPageFragment page) throws Exception {
        final RecyclerView rv = page.getView().findViewById(R.id.rv_file_content);
        // Names are read from views, so the wait requires every adapter item to have a laid-out
        // child.
        waitUntil(() -> rv.getAdapter().getItemCount() > 0 && rv.getChildCount() == rv.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString());
        }
        // Sorting makes the comparison independent of the order the page lists rows in.
        Collections.sort(names);
        return names.toString();
    }

    private View row(DocumentPageFragment page, String name) {
        RecyclerView rv = page.getView().findViewById(R.id.rv_file_content);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_file_name)).getText().toString())) {
                return row;
            }
        }
        // Throwing here names the missing row instead of handing null to a click.
        throw new AssertionError(name);
    }
}
