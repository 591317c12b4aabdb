/*
 * Runs a duplicate-photo scan on a background thread inside a bound service and reports its
 * progress through a Messenger and a foreground notification. A client sends a message with what
 * 1, a "rec" string and a "complete" flag. The handler keeps the reply Messenger and, for "start"
 * when no scan is running, starts a thread that calls runScan. That method hashes each image with
 * DifferenceHash, groups paths whose hashes match exactly or differ in 1 to 8 characters, and
 * stores the groups in the static duplicateGroups. Clearing the volatile scanning flag makes the
 * next progress call return false, which ends the scan loops early.
 */
package com.km.duplicatephotofinder.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.km.duplicatephotofinder.R;
import com.km.duplicatephotofinder.activities.ScanActivity;
import com.km.duplicatephotofinder.imagehash.BitmapLoader;
import com.km.duplicatephotofinder.imagehash.DifferenceHash;
import com.km.duplicatephotofinder.imagehash.MediaFileLister;
import com.km.duplicatephotofinder.imagehash.SuffixFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationService extends Service {
    /**
     * onBind returns this Messenger's binder, so messages from bound clients reach ServiceHandler.
     */
    Messenger messenger = new Messenger(new ServiceHandler());
    /**
     * Set from replyTo on every message with what 1; progress text is sent to it only while it is
     * non-null.
     */
    static Messenger replyMessenger;
    /**
     * Written by the scan thread and cleared by onDestroy on another thread, hence volatile.
     * sendProgress treats false as the signal to stop.
     */
    private static volatile boolean scanning = false;
    /**
     * Counts every exact and similar group created in a scan, and is reset at the start of
     * runScan.
     */
    public static int duplicateCount = 0;
    private Thread scanThread;
    /**
     * Taken from the "complete" extra of each message. True lists all images through
     * MediaFileLister; false lists only the trip_photos folder on external storage.
     */
    private boolean fullScan = false;
    /**
     * Holds the result of the last finished scan. It is null when no files were found or the scan
     * was stopped.
     */
    public static List<List<String>> duplicateGroups;


    public NotificationService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Clearing scanning here makes a running scan's next sendProgress return false, so its loops
     * return null instead of going on after the service is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        if (scanThread != null && scanThread.isAlive()) {
            scanThread.interrupt();
            scanThread = null;
        }
        if (notificationManager != null) {
            notificationManager.cancel(5555);
        }
        if (scanning) {
            scanning = false;
        }
        Log.e("service", "Service stopped");
    }


    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }


    /**
     * Returns false only when no scan is running, and the scan loops use that as their cancel
     * check. Each accepted call also rebuilds the foreground notification and sends the text as
     * the message obj; "stop" marks the end of a scan.
     */
    private boolean sendProgress(String s){
        if (!scanning) {
            return false;
        }
        if (replyMessenger != null) {
            try {
                showNotification(s);
                Message rm = new Message();
                rm.obj = ""+s;
                replyMessenger.send(rm);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private final String logTag = "NotificationService";

    class ServiceHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                Bundle received = msg.getData();
                String rec = received.getString("rec");
                fullScan = received.getBoolean("complete", false);
                replyMessenger = msg.replyTo;
                // scanning is set only inside runScan, so before a scan starts this call shows and
                // sends nothing.
                sendProgress("preparing to scan...");
                // A thread that has ended can't be started again, so each scan gets a new one. A
                // thread still alive has a scan starting or running already.
                if (rec.equalsIgnoreCase("start") && !scanning) {
                    if (scanThread == null || !scanThread.isAlive()) {
                        scanThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                runScan();
                            }
                        });
                        scanThread.start();
                    }
                }
            }
        }
    }

    /**
     * scanning must be true before any progress is sent, or every sendProgress would be dropped.
     * "stop" is sent while the flag is still true so the client receives it, and only then is the
     * flag cleared.
     */
    private void runScan(){
        duplicateCount = 0;
        scanning = true;
        imageCache = new BitmapLoader(getApplicationContext(), 15, 15);
        duplicateGroups = findDuplicateGroups(null);
        sendProgress("stop");
        scanning = false;
    }

    /**
     * Counts the positions where two equal-length hashes differ. Example: "a1b2" against "a1c3"
     * gives 2, so true. Identical hashes give 0 and return false, so exact matches only ever form
     * exact groups.
     */
    private boolean isSimilar(String query, String result){
        if(query.length() != result.length()) return false;
        int count = 0;
        for(int i=0; i<query.length(); i++){
            if(query.charAt(i) != result.charAt(i)) count ++;
        }
        return count > 0 && count <= 8;
    }

    private boolean isSameIgnoreCase(String query, String result){
        if(query.length() != result.length()) return false;
        return query.equalsIgnoreCase(result);
    }

    /**
     * Lists only the direct children of path that match the image suffixes, without descending
     * into subfolders. It returns an empty list when path is not a directory or the listing fails.
     */
    private List<File> listImages(String path){
        final String ext[] = { "bmp",  "gif",  "jpeg",  "jpg",  "png",  "psd",  "pspimage",  "thm",  "tif"};
        File fileObj = new File(path);
        File[] images = null;
        if(fileObj.isDirectory()){
            images = fileObj.listFiles( new SuffixFileFilter(ext) );
        }
        if(images == null){
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(images));
    }

    /**
     * Replaced by a new BitmapLoader at the start of each runScan.
     */
    private static BitmapLoader imageCache = null;

    /**
     * Works in phases that report 0–55% for hashing, 55–94% for pairwise comparison and 94–98% for
     * unmatched files. It returns the exact groups, a separator map, then the similar groups, or
     * null when no files are found or the scan is stopped. A full scan ignores path, and a folder
     * scan overwrites it.
     */
    private List<Map<String, Integer>> scanForDuplicates(String path){

        sendProgress("scanning for images.");
        List<File> files = null;
        if(fullScan){
            files = MediaFileLister.listImageFiles(getApplicationContext());
        }else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/trip_photos";
            files = listImages(path);
        }
        Log.e("working", "*****************************************");
        Log.e("working", "found " + files.size() + " files");
        Log.e("working", "*****************************************");

        if (files == null || files.isEmpty()) {
            return null;
        }
        // sizes maps each hashed path to its pixel count. hashes keeps insertion order, so
        // comparison follows listing order. computeHash refills info for each file.
        Map<String, Integer> sizes = new HashMap<>();
        Map<String, String> hashes = new LinkedHashMap<>();
        Map<String, Integer> info = new HashMap<>();
        List<Map<String, Integer>> exactDuplicates = new ArrayList<>();
        List<Map<String, Integer>> similarDuplicates = new ArrayList<>();
        Set<String> exactGrouped = new HashSet<>();
        Set<String> similarGrouped = new HashSet<>();

        sendProgress("0% ");
        int i = 0;
        for (File file : files) {
            // Cleared so that a file whose hash fails cannot inherit the width and height of the
            // previous one.
            info.clear();
            Bitmap bitmap = imageCache.loadBitmap(file.getAbsolutePath());
            String hash = null;
            if (bitmap != null) {
                hash = DifferenceHash.computeHash(file, bitmap, info);
            }
            if (hash != null && !hash.isEmpty()) {
                // Pixel area, for example 4000 x 3000 gives 12,000,000. Files without a bitmap or
                // hash are left out of every group.
                sizes.put(file.getAbsolutePath(), info.get("IMAGE_WIDTH") * info.get("IMAGE_HEIGHT"));
                hashes.put(file.getAbsolutePath(), hash);
            }
            // Scales this phase to 0–55%. For example, file 50 of 100 gives 27.
            int progress = (int)((i*1.0f/(files.size()*1.0f))*55f);
            if(!(sendProgress(""+progress+"% done"))){
                return null;
            }
            i++;
        }
        int it =0;
        // Compares every ordered pair, so with n hashed files this runs n*(n-1) checks after
        // skipping self-pairs. Each unordered pair is visited twice.
        for(Map.Entry<String, String> a : hashes.entrySet()){
            for(Map.Entry<String, String> b : hashes.entrySet()){

                if(!a.getKey().equalsIgnoreCase(b.getKey()) && isSameIgnoreCase(a.getValue(), b.getValue())) {
                    // A matching pair joins the first existing group that holds either path,
                    // otherwise it starts a new group and adds one to duplicateCount. Example:
                    // with group {A,B}, the pair (B,C) adds C to that group.
                    boolean exists = false;
                    for (Map<String, Integer> m : exactDuplicates) {
                        if (m.containsKey(a.getKey()) || m.containsKey(b.getKey())) {
                            exists = true;
                            m.put(a.getKey(), sizes.get(a.getKey()));
                            m.put(b.getKey(), sizes.get(b.getKey()));
                            break;
                        }
                    }
                    if (!exists) {
                        Map<String, Integer> m = new HashMap<>();
                        m.put(a.getKey(), sizes.get(a.getKey()));
                        m.put(b.getKey(), sizes.get(b.getKey()));
                        exactDuplicates.add(m);
                        duplicateCount ++;
                    }
                    exactGrouped.add(a.getKey());
                    exactGrouped.add(b.getKey());
                }


                // Same grouping for hashes that differ in 1 to 8 positions. A path can end up in
                // both an exact and a similar group.
                if(!a.getKey().equalsIgnoreCase(b.getKey()) && isSimilar(a.getValue(), b.getValue())) {
                    boolean exists = false;
                    for (Map<String, Integer> m : similarDuplicates) {
                        if (m.containsKey(a.getKey()) || m.containsKey(b.getKey())) {
                            exists = true;
                            m.put(a.getKey(), sizes.get(a.getKey()));
                            m.put(b.getKey(), sizes.get(b.getKey()));
                            break;
                        }
                    }
                    if (!exists) {
                        Map<String, Integer> m = new HashMap<>();
                        m.put(a.getKey(), sizes.get(a.getKey()));
                        m.put(b.getKey(), sizes.get(b.getKey()));
                        similarDuplicates.add(m);
                        duplicateCount ++;
                    }
                    similarGrouped.add(a.getKey());
                    similarGrouped.add(b.getKey());
                }
            }

            // Scales this phase to 55–94% by outer position over the file count. For example, 50
            // of 100 gives 55+19=74.
            int progress = 55 + (int)((it*1.0f/(files.size()*1.0f))*39f);
            if(!(sendProgress(""+progress+"% done"))){
                return null;
            }
            it++;
        }

        // Paths that matched no other path become single-entry groups. findDuplicateGroups later
        // keeps only groups with more than one path.
        Set<String> exactUngrouped = new HashSet<>(sizes.keySet());
        Set<String> similarUngrouped = new HashSet<>(sizes.keySet());
        exactUngrouped.removeAll(exactGrouped);
        similarUngrouped.removeAll(similarGrouped);

        it=0;
        for(String ei : exactUngrouped){
            Map<String, Integer> m = new HashMap<>();
            m.put(ei, sizes.get(ei));
            exactDuplicates.add(m);

            // Reports 94–96% for exact singletons, and the next loop reports 96–98% for similar
            // singletons.
            sendProgress("" + ((int)((it*1.0f)/(files.size()*1.0f)*2f) + 55 + 39) + "% done");
            it++;
        }
        it=0;
        for(String si : similarUngrouped){
            Map<String, Integer> m = new HashMap<>();
            m.put(si, sizes.get(si));
            similarDuplicates.add(m);

            sendProgress( ""+ ((int)((it*1.0f)/(files.size()*1.0f)*2f) + 55 + 41) + "% done");
            it++;
        }
        List<Map<String, Integer>> duplicates = new ArrayList<>();
        duplicates.addAll(exactDuplicates);
        // separator between the exact and the similar groups
        Map<String, Integer> separator = new HashMap<>();
        // The value -1 is not a pixel count. The "dummy" key lets findDuplicateGroups keep this
        // map as the boundary between exact and similar groups.
        separator.put("dummy", -1);
        duplicates.add(separator);
        duplicates.addAll(similarDuplicates);

        return duplicates;
    }



    /**
     * Turns each group map into a list of its paths, keeping groups of two or more paths and the
     * separator as the single-entry list ["dummy"]. Paths within a group follow HashMap key order.
     * It returns null when the scan returns null or nothing, and reports 98–100%.
     */
    public List<List<String>> findDuplicateGroups(String path) {

        List<Map<String, Integer>> duplicateGroups = scanForDuplicates(path);

        List<List<String>> fileGroups = new ArrayList<>();
        if(duplicateGroups == null || duplicateGroups.isEmpty()) return null;
        int it =0;
        for(Map<String, Integer> m : duplicateGroups){


            // Keeps real groups of two or more paths plus the separator, and drops singletons.
            if((!m.isEmpty() && m.keySet().size() > 1) || m.containsKey("dummy")){
                List<String> files = new ArrayList<>(m.keySet());
                fileGroups.add(files);
                Log.e("duplicate", files.get(0));
            }

            // For example, group 10 of 20 gives 98+1=99.
            int progress = (98 + (int)((it*1.0f/(duplicateGroups.size()*1.0f))*2f));
            sendProgress(""+ progress + "% done");
            it++;
        }

        return  fileGroups;

    }

    /**
     * Builds a notification showing the progress text, with a PendingIntent that opens
     * ScanActivity when tapped.
     */
    private void showNotification(String s){

        Intent intent = new Intent(getApplicationContext(), ScanActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates it on every
        // progress call.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String status = getString(R.string.text_app_running) + " " + s;
        android.app.Notification n  = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(getString(R.string.app_name))
                .setContentText(status)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .build();
        // Uses the same id 5555 that onDestroy cancels. Each call replaces the shown notification
        // and keeps the service in the foreground while the scan runs.
        startForeground(5555, n);
        if(notificationManager != null)
            notificationManager.notify(5555, n);
    }

}
