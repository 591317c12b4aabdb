/*
 * Robolectric tests of DetailsActivity, reached through the results screen the way a user reaches
 * it. Each test writes two photos with equal hashes, older.png at modified time 1000 and newer.jpg
 * at 2000, and opens ResultActivity on that group. It then clicks into details and builds
 * DetailsActivity from the intent the results screen started, parcelled as Android would deliver
 * it. The tests cover the file details shown, gallery switching, deleting checked photos,
 * undeletable entries, the result handed back on back press, and EXIF rotation of the preview.
 */
package com.km.duplicatephotofinder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.duplicatephotofinder.Photos;
import com.km.duplicatephotofinder.R;
import com.km.duplicatephotofinder.adapter.ThumbnailAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * A tall screen, so every row and grid cell the tests reach with getChildAt is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class DetailsActivityTest {
    /**
     * Both photos share BASE, so they fall into one exact group.
     */
    private String older;
    private String newer;
    /**
     * Kept so openStarted can read what this activity started.
     */
    private ResultActivity results;
    /**
     * The started request, kept so its intent can be matched when a result is fed back.
     */
    private IntentForResult started;

    @Before
    public void writeOneGroup() throws Exception {
        older = Photos.write("Pictures/older.png", Photos.BASE).getPath();
        newer = Photos.write("Pictures/newer.jpg", Photos.BASE).getPath();
        new File(older).setLastModified(1000);
        new File(newer).setLastModified(2000);
    }

    /** The results screen over the group [older, newer], newer checked. */
    private ExpandableListView showResults() {
        // The group is passed newest first, so the order the screen shows comes from the screen
        // itself.
        results = Photos.showResults(Collections.singletonList(Arrays.asList(newer, older)));
        // Section 1 is the tab the tests call exact.
        return ResultActivityTest.tab(results, 1);
    }

    /** Starts DetailsActivity with the intent the results screen sent for a result. */
    private DetailsActivity openStarted() {
        // This is null if nothing was started, and the test then fails on started.intent.
        started = shadowOf(results).getNextStartedActivityForResult();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, Photos.delivered(started.intent)).setup().get();
        // Lets the detail screen's posted work finish before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        return details;
    }

    private static String text(DetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    private static Bitmap preview(DetailsActivity details) {
        // The preview must hold a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) ((ImageView) details.findViewById(R.id.imageviewPreview)).getDrawable()).getBitmap();
    }

    private static void deleteChecked(DetailsActivity details) {
        // Delete asks for confirmation first, and answerYes presses the dialog's positive button.
        shadowOf(details).clickMenuItem(R.id.action_delete);
        ResultActivityTest.answerYes();
    }

    private static void checkFirstInGallery(DetailsActivity details) {
        Gallery gallery = details.findViewById(R.id.gallery);
        // Toggles the checkbox on the gallery's first laid-out item.
        gallery.getChildAt(0).findViewById(R.id.checkboxSelected).performClick();
    }

    @Test
    public void detailsButtonAndThumbnailOpenTheGroupsPhotosWithTheirDetails() throws Exception {
        ExpandableListView exact = showResults();
        // Child 0 of the tab is the group header, which holds the details button.
        exact.getChildAt(0).findViewById(R.id.imgbtnDetails).performClick();
        DetailsActivity details = openStarted();

        // A 144x128 file is far below 0.05 MB, so its size reads 0.0 MB, and the preview keeps the
        // full width of 144.
        assertEquals(older, text(details, R.id.textViewLocationPath));
        assertEquals("0.0 MB", text(details, R.id.textViewImageSize));
        assertEquals("144 X 128px", text(details, R.id.textViewResolution));
        assertEquals(new Date(1000).toString(), text(details, R.id.textViewModifiedOn));
        assertEquals(144, preview(details).getWidth());

        ((Gallery) details.findViewById(R.id.gallery)).performItemClick(null, 1, 1);
        assertEquals(newer, text(details, R.id.textViewLocationPath));
        assertEquals(new Date(2000).toString(), text(details, R.id.textViewModifiedOn));

        // Child 1 is the group's grid; clicking its second thumbnail, newer, opens details on that
        // photo.
        GridView grid = exact.getChildAt(1).findViewById(R.id.GridView_toolbar);
        ((ThumbnailAdapter.ViewHolder) grid.getChildAt(1).getTag()).thumbnail.performClick();
        assertEquals(newer, text(openStarted(), R.id.textViewLocationPath));
    }

    @Test
    public void menuDeleteRemovesTheCheckedPhotosAndReturnsWhenNoneIsLeft() throws Exception {
        showResults().getChildAt(0).findViewById(R.id.imgbtnDetails).performClick();
        DetailsActivity details = openStarted();

        // Only newer starts checked, so the first delete removes it and leaves older shown, and
        // with a photo left the screen stays open.
        deleteChecked(details);
        assertFalse(new File(newer).exists());
        assertEquals(older, text(details, R.id.textViewLocationPath));
        assertFalse(details.isFinishing());

        // Checking older and deleting again empties the group, so the activity finishes on its own
        // with a result.
        checkFirstInGallery(details);
        deleteChecked(details);
        assertFalse(new File(older).exists());
        assertTrue(details.isFinishing());
        Bundle result = shadowOf(details).getResultIntent().getBundleExtra("data_bundle");
        // deletedlist holds every path removed during this visit, in deletion order.
        assertEquals(Arrays.asList(newer, older), result.getSerializable("deletedlist"));
    }

    @Test
    public void aCheckedPhotoThatCannotBeDeletedStaysAndIsNotReturnedAsDeleted() throws Exception {
        // stuck is a non-empty folder with a photo's name, newest at 3000, so it is the checked
        // entry but can't be removed.
        String stuck = Photos.undeletable("Pictures/stuck.png", 3000);
        results = Photos.showResults(Collections.singletonList(Arrays.asList(stuck, older)));
        ResultActivityTest.tab(results, 1).getChildAt(0).findViewById(R.id.imgbtnDetails).performClick();
        DetailsActivity details = openStarted();

        deleteChecked(details);
        // Back press ends the visit and sets the result read below.
        details.onBackPressed();

        assertTrue(new File(stuck).exists());
        // Both entries stay in the gallery because the delete failed.
        assertEquals(2, ((Gallery) details.findViewById(R.id.gallery)).getCount());
        Bundle result = shadowOf(details).getResultIntent().getBundleExtra("data_bundle");
        // The empty list shows that only successful deletes are reported.
        assertEquals(Collections.emptyList(), result.getSerializable("deletedlist"));
    }

    @Test
    public void backFromDetailsDropsTheDeletedPhotosAndTakesTheCheckedSet() throws Exception {
        ExpandableListView exact = showResults();
        exact.getChildAt(0).findViewById(R.id.imgbtnDetails).performClick();
        DetailsActivity details = openStarted();
        // newer is deleted and then older is checked, so the result carries one deletion and a
        // changed checked set.
        deleteChecked(details);
        checkFirstInGallery(details);

        details.onBackPressed();
        // The result is fed back by hand, parcelled as a real delivery would be.
        shadowOf(results).receiveResult(started.intent, shadowOf(details).getResultCode(),
                Photos.delivered(shadowOf(details).getResultIntent()));

        // The group now lists only older, shown checked because the details screen checked it.
        assertEquals(Arrays.asList("Match 1", "[older.png 0.0MB +]"), ResultActivityTest.rows(exact));
    }

    @Test
    public void previewIsTurnedUprightByTheExifOrientation() throws Exception {
        // Saving the EXIF tag rewrites the file and moves its modified time, so the time is set
        // back to keep newer second.
        ExifInterface exif = new ExifInterface(newer);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        new File(newer).setLastModified(2000);
        showResults().getChildAt(0).findViewById(R.id.imgbtnDetails).performClick();
        DetailsActivity details = openStarted();

        ((Gallery) details.findViewById(R.id.gallery)).performItemClick(null, 1, 1);
        // Idles again so the newly selected photo's preview is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // ROTATE_90 swaps the sides of the 144x128 image.
        assertEquals(128, preview(details).getWidth());
        assertEquals(144, preview(details).getHeight());
    }
}
