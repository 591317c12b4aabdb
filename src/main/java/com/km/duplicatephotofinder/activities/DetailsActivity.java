/*
 * Shows one group of image files in a horizontal gallery, with a preview and file details for the
 * current image, and lets the user delete the files checked in the gallery's adapter. onCreate
 * reads the paths, the start position and the group position from the "BUNDLE" extra, then wires
 * gallery selection and clicks to showImageDetails. showImageDetails fills the text fields and
 * starts a PreviewLoadTask for the preview. Deleting goes through a confirmation dialog to
 * deleteSelectedFiles. The back key, the home button and deleting the last file all call
 * finishWithResult, which returns deletedPaths, the group position and the adapter's checked paths
 * to the caller.
 */
package com.km.duplicatephotofinder.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.dexati.adclient.AdClient;
import com.km.duplicatephotofinder.R;
import com.km.duplicatephotofinder.adapter.PhotoPagerAdapter;
import com.km.duplicatephotofinder.imagehash.BitmapLoader;
import com.km.duplicatephotofinder.imagehash.BitmapUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DetailsActivity extends AppCompatActivity {
    /**
     * Paths of the group shown. This same list object is handed to PhotoPagerAdapter, and
     * deleteSelectedFiles removes entries from it.
     */
    List<String> imagePaths = null;
    Gallery gallery;
    TextView imageSizeText;
    TextView resolutionText;
    TextView modifiedOnText;
    TextView locationPathText;
    String selectedPath;
    BitmapLoader thumbnailLoader;
    private ImageView previewImage;
    /**
     * Collects every path removed during this visit, across repeated deletions, so the caller can
     * update its own groups.
     */
    private List<String> deletedPaths = new ArrayList<>();
    /**
     * Paths checked on entry, passed to the adapter as its starting checked set.
     */
    private List<String> selectedPaths = null;
    /**
     * Passed back unchanged in the result so the caller knows which group the changes belong to.
     */
    private int groupPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        Intent intent = getIntent();
        // The caller must supply this bundle, and pos must be a valid index into imagePaths, or
        // the lookups below throw.
        Bundle bundle = intent.getBundleExtra("BUNDLE");
        imagePaths = (List<String>) bundle.getSerializable("ARRAYLIST");
        selectedPaths = (List<String>) bundle.getSerializable("SELECTED_ARRAYLIST");

        int pos = bundle.getInt("position");
        this.groupPosition = bundle.getInt("group_position");

        // A missing or empty list closes the screen at once without setting a result.
        if (imagePaths != null && imagePaths.size() > 0) {
            selectedPath = imagePaths.get(pos);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

            // The preview task decodes through this loader, asking for 250 by 250.
            thumbnailLoader = new BitmapLoader(this,250,250);

            imageSizeText = findViewById(R.id.textViewImageSize);
            resolutionText = findViewById(R.id.textViewResolution);
            modifiedOnText = findViewById(R.id.textViewModifiedOn);
            locationPathText = findViewById(R.id.textViewLocationPath);
            previewImage = findViewById(R.id.imageviewPreview);

            gallery = findViewById(R.id.gallery);
            gallery.setAdapter(new PhotoPagerAdapter(this, imagePaths, selectedPaths));

            // Selecting an item moves the adapter's highlight, updates selectedPath and refreshes
            // the details and preview.
            gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    ((PhotoPagerAdapter) gallery.getAdapter()).setSelectedPosition(i);
                    ((PhotoPagerAdapter) gallery.getAdapter()).notifyDataSetChanged();
                    selectedPath = imagePaths.get(i);
                    showImageDetails(selectedPath);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // A click updates the highlight and the details but leaves selectedPath unchanged.
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    ((PhotoPagerAdapter) gallery.getAdapter()).setSelectedPosition(i);
                    ((PhotoPagerAdapter) gallery.getAdapter()).notifyDataSetChanged();
                    showImageDetails(imagePaths.get(i));
                }
            });

            // The starting highlight and details are set directly here, not left to the selection
            // listener.
            gallery.setSelection(pos);
            ((PhotoPagerAdapter) gallery.getAdapter()).setSelectedPosition(pos);
            showImageDetails(selectedPath);
            if(AdClient.isAdReady(getApplication()))
                AdClient.showAd();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if(AdClient.isAdReady(getApplication()))
            AdClient.showAd();
        // The result is set and finish is requested before the default back handling runs.
        finishWithResult();
        super.onBackPressed();
    }

    private void showImageDetails(String path) {
        if (path != null) {
            File file = new File(path);

            // Integer division gives whole kilobytes, then megabytes rounded to two places. For
            // 3,500,000 bytes: 3417 KB, 3.3369 MB, 333.69 rounds to 334, shown as 3.34 MB.
            double fsize = Math.round((file.length() / 1024) / 1024f * 100.00) / 100.00;
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true; // obtain the size of the image, without loading it in memory
            // The returned bitmap is ignored, because only the bounds are read into bitmapOptions.
            BitmapFactory.decodeFile(path, bitmapOptions);

            int imageWidth = bitmapOptions.outWidth;
            int imageHeight = bitmapOptions.outHeight;
            Date lastModified = new Date(file.lastModified());
            imageSizeText.setText(fsize + " MB");
            resolutionText.setText(imageWidth + " X " + imageHeight + "px");
            modifiedOnText.setText(lastModified.toString());
            locationPathText.setText(path);
            // The full preview is decoded off the main thread, and the image view is filled when
            // the task finishes.
            new PreviewLoadTask(this, path, previewImage).execute();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_result, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();

        } else if (item.getItemId() == R.id.action_delete) {
            showDeleteDialog();
        }

        // The default handling still runs after home or delete has been handled.
        return super.onOptionsItemSelected(item);
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(this, R.style.CustomDialogTheme)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Delete File ?")
                .setMessage(Html.fromHtml("<font color='#FF000000'>" + "Are you sure you want to delete these files?. You will lose it permanently.</font>"))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedFiles();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    private void deleteSelectedFiles() {
        // This deletes every path checked in the adapter, not only the one being previewed. Paths
        // whose file no longer exists or could not be deleted are skipped, so they are neither
        // removed from imagePaths nor reported as deleted.
        List<String> selectedPathList = ((PhotoPagerAdapter) gallery.getAdapter()).getSelectedPaths();

        for (String path : selectedPathList) {
            File file = new File(path);
            if (file.exists() && file.delete()) {
                imagePaths.remove(path);
                deletedPaths.add(path);
            }
        }
        // This clears the adapter's own list object. The same, now empty, list is then handed back
        // to the adapter, or returned as the checked list if the group is now empty.
        selectedPathList.clear();

        // After a deletion the view resets to the first remaining image. With nothing left, the
        // screen closes and reports the deletions.
        if(imagePaths.size()>0){
            selectedPath = imagePaths.get(0);
            showImageDetails(selectedPath);
            ((PhotoPagerAdapter) gallery.getAdapter()).setSelectedPaths(selectedPathList);
            ((PhotoPagerAdapter) gallery.getAdapter()).setSelectedPosition(0);
            ((PhotoPagerAdapter) gallery.getAdapter()).notifyDataSetChanged();
        }else{
            finishWithResult();
        }
    }

    private void finishWithResult() {
        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        // The caller reads the result by these keys ("deletedlist", "group_position",
        // "selectedList" inside "data_bundle"), so the names must stay in step with it.
        b.putSerializable("deletedlist", (Serializable) deletedPaths);
        b.putInt("group_position", this.groupPosition);
        b.putSerializable("selectedList", (Serializable) ((PhotoPagerAdapter) gallery.getAdapter()).getSelectedPaths());
        returnIntent.putExtra("data_bundle", b);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Runs as an inner class so it can use the activity's thumbnailLoader. It holds the preview
     * view only weakly, so a pending load does not keep the view alive.
     */
    public class PreviewLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final WeakReference<ImageView> previewRef;
        private String imagePath;
        private Context context;

        PreviewLoadTask(Context context, String imagePath, ImageView image) {
            this.imagePath = imagePath;
            this.context = context;
            previewRef = new WeakReference<>(image);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(Void... args) {
            return loadBitmap(args);
        }

        protected Bitmap loadBitmap(Void... args) {
            Bitmap bitmap;

            // Orientation is corrected only when decoding succeeded. A null bitmap passes through,
            // and setPreview ignores it.
            bitmap = thumbnailLoader.loadBitmap(imagePath);
            if (bitmap != null)
                bitmap = BitmapUtils.correctOrientation(imagePath, bitmap);

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            setPreview(bitmap);
        }

        protected void setPreview(Bitmap bitmap) {
            if (bitmap != null) {
                // The view may already have been collected if the screen went away before the load
                // finished.
                ImageView image = previewRef.get();
                if (image != null) {
                    image.setImageBitmap(bitmap);
                }
            }
        }
    }
}
