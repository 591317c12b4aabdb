/*
 * Robolectric tests of ResultActivity's two tabs of duplicate groups, fed through
 * Photos.showResults. The group list uses a singleton "dummy" group as a marker. Groups before it
 * show in section 1 (exact) and groups after it in section 2 (similar); with no marker, every
 * group is exact. The static helpers find a tab by its fragment's section number, flatten a tab
 * into strings and confirm dialogs, and DetailsActivityTest reuses them. Most files are empty ones
 * from Photos.sized, so only their paths, sizes and times matter.
 */
package com.km.duplicatephotofinder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.km.duplicatephotofinder.Photos;
import com.km.duplicatephotofinder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A tall screen, so all rows and cells are laid out and readable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class ResultActivityTest {
    /**
     * Units for Photos.sized: milliseconds for modified times and bytes for sizes, so 3 * MB / 2
     * is 1.5 MB.
     */
    static final long SECOND = 1000;
    static final long MB = 1024 * 1024;

    static ExpandableListView tab(ResultActivity activity, int section) {
        // Tabs are matched by their section_number argument, not by their place in the fragment
        // list.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("section_number") == section) {
                return fragment.getView().findViewById(R.id.expandablelistview);
            }
        }
        // A missing tab fails the test and names the section that was asked for.
        throw new AssertionError("no tab " + section);
    }

    /** What a tab shows: each group's title, then its grid as "name size" with a "+" where checked. */
    static List<String> rows(ExpandableListView list) {
        // Idles first so pending layout and adapter updates appear in the rows read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        // Only children that are laid out are read, so rows off screen are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.tv_headder);
            GridView grid = row.findViewById(R.id.GridView_toolbar);
            // A row with a header title is a group header; any other row is a group's grid.
            if (title != null) {
                rows.add(title.getText().toString());
            } else {
                List<String> cells = new ArrayList<>();
                for (int j = 0; j < grid.getChildCount(); j++) {
                    View cell = grid.getChildAt(j);
                    // The name comes from adapter item j, which assumes grid child j shows
                    // position j, that is, the grid hasn't scrolled.
                    cells.add(new File((String) grid.getAdapter().getItem(j)).getName() + " "
                            + ((TextView) cell.findViewById(R.id.textSize)).getText()
                            + (((CheckBox) cell.findViewById(R.id.toggleButton1)).isChecked() ? " +" : ""));
                }
                // List.toString gives the "[a, b]" form the tests compare against.
                rows.add(cells.toString());
            }
        }
        return rows;
    }

    /**
     * Presses the latest dialog's positive button and then idles so the confirmed action's posted
     * work completes.
     */
    static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsListTheGroupsInSortedOrderWithAllButTheFirstPhotoChecked() throws Exception {
        // Five real groups and the marker: the first three land in section 1 and the last two in
        // section 2.
        List<String> olderFolder = Arrays.asList(
                Photos.sized("Download/p.png", 0, 10 * SECOND), Photos.sized("Download/q.png", 0, 5 * SECOND));
        List<String> withDcim = Arrays.asList(
                Photos.sized("Pictures/x.png", 0, 30 * SECOND), Photos.sized("DCIM/y.png", 0, 20 * SECOND));
        List<String> withCameraFolder = Arrays.asList(
                Photos.sized("Camera/u.png", 0, 15 * SECOND), Photos.sized("Pictures/v.png", 0, SECOND));
        List<String> smallFiles = Arrays.asList(
                Photos.sized("Pictures/s1.png", MB, SECOND), Photos.sized("Pictures/s2.png", 3 * MB, SECOND));
        List<String> withDcimFile = Arrays.asList(
                Photos.sized("Pictures/m.png", 2 * MB, SECOND), Photos.sized("DCIM/n.png", 3 * MB / 2, SECOND));

        ResultActivity activity = Photos.showResults(Arrays.asList(olderFolder, withDcim, withCameraFolder,
                Collections.singletonList("dummy"), smallFiles, withDcimFile));

        // Within each group a Camera or DCIM photo leads even when it is newer (u) or smaller (n);
        // otherwise the older photo (q at 5 s) or the larger one (s2 at 3 MB) leads. Every photo
        // after the first is checked.
        assertEquals(Arrays.asList("Match 1", "[u.png 0.0MB, v.png 0.0MB +]",
                "Match 2", "[y.png 0.0MB, x.png 0.0MB +]",
                "Match 3", "[q.png 0.0MB, p.png 0.0MB +]"), rows(tab(activity, 1)));
        assertEquals(Arrays.asList("Match 1", "[n.png 1.5MB, m.png 2.0MB +]",
                "Match 2", "[s2.png 3.0MB, s1.png 1.0MB +]"), rows(tab(activity, 2)));
    }

    @Test
    public void tabsShowTheGroupsWhenLoadingEndsAfterTheyAreLaidOut() throws Exception {
        // The loading task is captured instead of run, so the tabs are laid out before any group
        // exists.
        List<Runnable> loading = new ArrayList<>();
        ResultActivity activity = Photos.showResults(Collections.singletonList(Arrays.asList(
                Photos.sized("a/1.png", 0, SECOND), Photos.sized("a/2.png", 0, 2 * SECOND))), loading::add);
        // While loading is pending, the tab lists no rows.
        assertEquals(Collections.emptyList(), rows(tab(activity, 1)));

        // Running the held task now delivers the groups after layout.
        loading.get(0).run();
        // The rebuilt tab is laid out on the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList("Match 1", "[1.png 0.0MB, 2.png 0.0MB +]"), rows(tab(activity, 1)));
    }

    @Test
    public void aRecycledThumbnailShowsWhetherItsNewPhotoIsChecked() throws Exception {
        ResultActivity activity = Photos.showResults(Collections.singletonList(Arrays.asList(
                Photos.sized("a/1.png", 0, SECOND), Photos.sized("a/2.png", 0, 2 * SECOND))));
        GridView grid = tab(activity, 1).getChildAt(1).findViewById(R.id.GridView_toolbar);

        // Cell 1 (2.png, checked) is passed as convertView to draw cell 0 (1.png, unchecked).
        View cell = grid.getAdapter().getView(0, grid.getChildAt(1), grid);

        // A reused cell must not keep the checkbox state of the photo it showed before.
        assertFalse(((CheckBox) cell.findViewById(R.id.toggleButton1)).isChecked());
    }

    @Test
    public void groupsBeforeTheMarkerAreExactAndAnEmptyTabShowsItsEmptyView() throws Exception {
        // There is no marker group, so both groups are exact and section 2 gets none.
        ResultActivity activity = Photos.showResults(Arrays.asList(
                Arrays.asList(Photos.sized("a/1.png", 0, SECOND), Photos.sized("a/2.png", 0, 2 * SECOND)),
                Arrays.asList(Photos.sized("b/3.png", 0, 3 * SECOND), Photos.sized("b/4.png", 0, 4 * SECOND))));

        assertEquals(Arrays.asList("Match 1", "[1.png 0.0MB, 2.png 0.0MB +]",
                "Match 2", "[3.png 0.0MB, 4.png 0.0MB +]"), rows(tab(activity, 1)));
        // The exact tab hides its empty view, while the similar tab shows its empty view and hides
        // the list itself.
        assertEquals(View.GONE, tab(activity, 1).getEmptyView().getVisibility());
        ExpandableListView similar = tab(activity, 2);
        assertEquals(View.VISIBLE, similar.getEmptyView().getVisibility());
        assertEquals(View.GONE, similar.getVisibility());
    }

    @Test
    public void rowDeleteImageDeletesTheGroupsCheckedPhotosAfterYes() throws Exception {
        String kept = Photos.sized("Pictures/a.png", 0, SECOND);
        String checked = Photos.sized("Pictures/b.png", 0, 2 * SECOND);
        // a is older and comes first, so only b is checked.
        ResultActivity activity = Photos.showResults(Collections.singletonList(Arrays.asList(checked, kept)));
        ExpandableListView exact = tab(activity, 1);

        // The delete icon sits on the grid row, child 1, and acts on that group's checked photos.
        exact.getChildAt(1).findViewById(R.id.imageView_delete_row_image).performClick();
        answerYes();

        assertFalse(new File(checked).exists());
        assertTrue(new File(kept).exists());
        // The group stays in the tab with its one remaining photo, unchecked.
        assertEquals(Arrays.asList("Match 1", "[a.png 0.0MB]"), rows(exact));
    }

    @Test
    public void menuDeleteRemovesEveryCheckedPhotoOfTheShownTab() throws Exception {
        List<String> first = Arrays.asList(Photos.sized("e/1.png", 0, SECOND), Photos.sized("e/2.png", 0, 2 * SECOND));
        List<String> second = Arrays.asList(Photos.sized("e/3.png", 0, SECOND), Photos.sized("e/4.png", 0, 2 * SECOND));
        // All times are equal, so the 2-byte 5.png leads and the 1-byte 6.png is checked.
        List<String> similar = Arrays.asList(Photos.sized("s/5.png", 2, SECOND), Photos.sized("s/6.png", 1, SECOND));
        ResultActivity activity = Photos.showResults(Arrays.asList(first, second, Collections.singletonList("dummy"), similar));

        // The menu acts only on the tab being shown, the exact one at first, and leaves the
        // similar tab's checked photo alone.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        answerYes();

        // The toast counts the photos deleted, 2.png and 4.png.
        assertEquals("deleted photos from exact menu 2", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(first.get(1)).exists() || new File(second.get(1)).exists());
        assertEquals(Arrays.asList("Match 1", "[1.png 0.0MB]", "Match 2", "[3.png 0.0MB]"), rows(tab(activity, 1)));
        assertTrue(new File(similar.get(1)).exists());

        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        // After switching to page 1, the similar tab, the menu deletes there.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        answerYes();

        assertEquals("deleted photos from similar menu 1", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(similar.get(1)).exists());
        assertEquals(Arrays.asList("Match 1", "[5.png 0.0MB]"), rows(tab(activity, 2)));
    }

    @Test
    public void photosThatCannotBeDeletedStayInTheirGroups() throws Exception {
        // The checked, newer entry of each group is an undeletable folder.
        ResultActivity activity = Photos.showResults(Arrays.asList(
                Arrays.asList(Photos.sized("a/1.png", 0, SECOND), Photos.undeletable("a/2.png", 2 * SECOND)),
                Arrays.asList(Photos.sized("b/3.png", 0, SECOND), Photos.undeletable("b/4.png", 2 * SECOND))));
        ExpandableListView exact = tab(activity, 1);
        List<String> shown = Arrays.asList("Match 1", "[1.png 0.0MB, 2.png 0.0MB +]",
                "Match 2", "[3.png 0.0MB, 4.png 0.0MB +]");

        exact.getChildAt(1).findViewById(R.id.imageView_delete_row_image).performClick();
        answerYes();
        // A failed delete leaves the entry in its group, and the menu then reports 0.
        assertEquals(shown, rows(exact));

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        answerYes();
        assertEquals("deleted photos from exact menu 0", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, rows(exact));
    }
}
