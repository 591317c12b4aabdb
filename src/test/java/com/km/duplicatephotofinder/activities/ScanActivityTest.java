/*
 * Robolectric tests of the scan flow: ScanActivity binds to NotificationService, which scans on a
 * background thread and reports back over Messengers. The setup stands in for the system by
 * creating the service and registering its binder, so a bind from the activity reaches this
 * instance. The tests follow the scan through the progress text with Photos.idleUntil. They then
 * check the groups handed to ResultActivity or left in NotificationService.duplicateGroups: exact
 * copies first, then the "dummy" marker, then similar photos.
 */
package com.km.duplicatephotofinder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.km.duplicatephotofinder.Photos;
import com.km.duplicatephotofinder.R;
import com.km.duplicatephotofinder.services.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private Application app;
    /**
     * The one service instance that every bind in a test reaches.
     */
    private NotificationService service;

    /** The host's part: Android creates the service and hands its binder to whoever binds. */
    @Before
    public void hostTheService() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(NotificationService.class);
        // Maps the service's component to its binder, so a bind from the activity connects to this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationService.class), service.onBind(null));
    }

    private ScanActivity launch() {
        // Launched with the launcher intent, and the scan starts with no further input.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(ScanActivity.class, launcher).setup().get();
    }

    private static String text(ScanActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void awaitScanEnd(ScanActivity activity, List<String> seen) throws InterruptedException {
        Photos.idleUntil(() -> {
            // Every progress text seen between tasks is recorded, so short-lived texts such as a
            // percentage can be asserted afterwards.
            seen.add(text(activity, R.id.textViewProgress));
            return seen.get(seen.size() - 1).startsWith("Scanning Completed");
        });
    }

    /** Sends the service a start message for the trip_photos folder and waits for its "stop". */
    private void scanTripPhotos() throws Exception {
        List<Object> replies = new ArrayList<>();
        Message start = Message.obtain(null, 1);
        Bundle data = new Bundle();
        data.putString("rec", "start");
        data.putBoolean("complete", false);
        start.setData(data);
        // Replies are posted to the main looper, so idleUntil must run them before "stop" shows
        // up.
        start.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.obj);
            }
        });

        // A fresh Messenger over the service's binder sends the start directly, with no activity
        // involved.
        new Messenger(service.onBind(null)).send(start);
        Photos.idleUntil(() -> replies.contains("stop"));
    }

    private static Set<String> paths(File... files) {
        Set<String> paths = new HashSet<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scanGroupsExactAndSimilarPhotosAndOpensTheResults() throws Exception {
        // photo and copy are byte-identical; oneApart and eightApart are 1 and 8 bits from BASE
        // and nineApart is 9 bits away. notes.jpg has an image suffix but doesn't decode, and
        // ".JPG" and "photo copy" test case and spaces.
        File photo = Photos.write("DCIM/photo.JPG", Photos.BASE);
        File copy = Photos.file("Pictures/old/photo copy.jpg");
        copy.getParentFile().mkdirs();
        Files.copy(photo.toPath(), copy.toPath());
        File oneApart = Photos.write("Pictures/edited1.png", Photos.flip(Photos.BASE, 40, 1));
        File eightApart = Photos.write("Pictures/edited8.png", Photos.flip(Photos.BASE, 0, 8));
        Photos.write("Download/nineApart.png", Photos.flip(Photos.BASE, 20, 9));
        try (FileOutputStream out = new FileOutputStream(Photos.file("DCIM/notes.jpg"))) {
            out.write("not an image".getBytes());
        }

        ScanActivity activity = launch();
        List<String> seen = new ArrayList<>();
        awaitScanEnd(activity, seen);

        assertTrue(seen.contains("scanning for images."));
        assertTrue(seen.contains("55% done"));
        // Only photo and copy count as exact duplicates.
        assertEquals("2 Duplicate Photo Found", text(activity, R.id.textViewPhotoCount));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        List<List<String>> groups = (List<List<String>>) next.getBundleExtra("BUNDLE").getSerializable("ARRAYLIST");
        // The groups are the exact pair, the "dummy" marker and the similar group. The similar
        // group takes photos up to 8 bits apart and leaves out nineApart and the undecodable
        // notes.jpg.
        assertEquals(3, groups.size());
        assertEquals(paths(photo, copy), new HashSet<>(groups.get(0)));
        assertEquals(Collections.singletonList("dummy"), groups.get(1));
        assertEquals(paths(photo, copy, oneApart, eightApart), new HashSet<>(groups.get(2)));
    }

    @Test
    public void scanWithoutPhotosStaysOnTheScanScreen() throws Exception {
        // With empty storage nothing is grouped, so no results screen is started.
        ScanActivity activity = launch();
        awaitScanEnd(activity, new ArrayList<>());

        assertEquals("Scanning Completed!!!! No Duplicate image found", text(activity, R.id.textViewProgress));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backgroundButtonSendsTheTaskBackWhileTheScanGoesOn() throws Exception {
        Photos.write("DCIM/a.png", Photos.BASE);
        Photos.write("DCIM/b.png", Photos.BASE);
        ScanActivity activity = launch();

        // Backgrounding doesn't stop the scan: the results screen still opens once it ends.
        activity.findViewById(R.id.button_background_scan).performClick();

        assertTrue(shadowOf(activity).isTaskMovedToBack());
        awaitScanEnd(activity, new ArrayList<>());
        assertEquals(ResultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeStoppingTheScan() throws Exception {
        ScanActivity activity = launch();
        // The scan has already finished before back is pressed.
        awaitScanEnd(activity, new ArrayList<>());

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Stop Scan?", title.getText().toString());
        // Negative keeps the activity open and the service bound.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button the activity finishes and exactly one connection is unbound.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void folderScanLooksOnlyInTripPhotos() throws Exception {
        File a = Photos.write("trip_photos/a.png", Photos.BASE);
        File b = Photos.write("trip_photos/b.jpg", Photos.BASE);
        Photos.write("DCIM/c.png", Photos.BASE);
        scanTripPhotos();

        // Read from the service's static field, which the scan fills. DCIM/c.png lies outside
        // trip_photos, so the exact group holds only a and b.
        List<List<String>> groups = NotificationService.duplicateGroups;
        assertEquals(2, groups.size());
        assertEquals(paths(a, b), new HashSet<>(groups.get(0)));
        assertEquals(Collections.singletonList("dummy"), groups.get(1));
    }

    @Test
    public void aStartAfterAFinishedScanScansAgain() throws Exception {
        Photos.write("trip_photos/a.png", Photos.BASE);
        scanTripPhotos();
        // A single photo makes no exact group, which leaves just the marker.
        assertEquals(1, NotificationService.duplicateGroups.size());
        // The scan thread clears its running flag just after it sends "stop".
        Field scanThread = NotificationService.class.getDeclaredField("scanThread");
        // The thread is found by reflection because the test must wait for the first scan to end
        // completely before starting another.
        scanThread.setAccessible(true);
        ((Thread) scanThread.get(service)).join(30000);

        // With b added, the second scan finds a and b, so the groups are rebuilt rather than kept
        // from the first run.
        Photos.write("trip_photos/b.png", Photos.BASE);
        scanTripPhotos();

        assertEquals(2, NotificationService.duplicateGroups.size());
    }
}
