/*
 * Shows the result of a duplicate-photo scan as two swipeable tabs, one for exact matches and one
 * for similar matches, each an expandable list of photo groups. onCreate clears the two shared
 * static group lists and starts LoadGroupsTask. On a background thread that task splits the
 * serialized group list from the launching intent at a marker group, then reorders the files
 * inside each group and the groups against each other. The task and the tabs' list building hold
 * the same class lock. When the task finishes the pages are rebuilt, and each ResultFragment
 * copies one list into a GroupedPhotoAdapter, deletes files after confirmation and applies edits
 * returned from DetailsActivity.
 */
package com.km.duplicatephotofinder.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.dexati.adclient.AdClient;
import com.km.duplicatephotofinder.R;
import com.km.duplicatephotofinder.adapter.GroupedPhotoAdapter;
import com.km.duplicatephotofinder.imagehash.ScanCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ResultActivity extends AppCompatActivity {

    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    //exact and similar groups found
    private static ArrayList<List<String>> exactGroups = new ArrayList<>();
    /**
     * Holds the groups after the marker group; the fragment hands these same inner list objects to
     * its adapter, keyed by a group label.
     */
    private static ArrayList<List<String>> similarGroups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // Kept as a field so onPostExecute can call notifyDataSetChanged on it once the groups are
        // loaded.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);


        // Cleared before loading because the static lists would otherwise still hold groups from
        // an earlier result screen, whose LoadGroupsTask may still hold them.
        synchronized (ResultActivity.class) {
            exactGroups.clear();
            similarGroups.clear();
        }
        // execute runs onPreExecute on this thread at once, so the progress dialog appears before
        // the tabs are set up, and loading then continues in the background.
        new LoadGroupsTask().execute();


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        TabLayout tabLayout = findViewById(R.id.tabs);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        // setupWithViewPager builds one tab per page, so tabs 0 and 1 exist because getCount
        // returns 2; the texts set below are the same as getPageTitle's.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("Exact");
        tabLayout.getTabAt(1).setText("Similar");

        // An ad is shown only if one is already loaded, once on opening here and once more on
        // leaving through onBackPressed.
        if(AdClient.isAdReady(getApplication())) {
            AdClient.showAd();
        }


    }
    @Override
    public void onBackPressed() {
        if(AdClient.isAdReady(getApplication())) {
            AdClient.showAd();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // finish does not go through onBackPressed, so leaving by the toolbar arrow skips the ad
        // check made there.
        if(id==android.R.id.home) {//Back arrow was clicked
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner, non-static class so it can call the activity's private loading and sorting methods
     * and use the activity as the dialog's context.
     */
    class LoadGroupsTask extends AsyncTask<Void,Void,Void>{

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ResultActivity.this);
            progressDialog.setMessage("Loading");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The tabs read the lists on the main thread, so they wait while the lists are filled
            // and sorted here.
            synchronized (ResultActivity.class) {
                try {
                    loadGroups();
                    sortExactGroups();
                    sortSimilarGroups();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed only if it still shows, so a dialog already gone is not
            // touched.
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            // The tabs may have been laid out before the groups were loaded: build them again,
            // unless this screen was destroyed (left or rotated) while they loaded.
            if (!getSupportFragmentManager().isDestroyed()) pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * sort the exact groups in the ascending order of the date modified
     */
    private void sortExactGroups(){

        // Two passes. First each group is rebuilt with its camera paths (path containing "dcim" or
        // "camera", ignoring case) first, each part ordered oldest first by lastModified. Then the
        // groups are split by whether they hold a camera path and each set is ordered by its first
        // file's date, camera groups first. Example: [Download/a (t=5), DCIM/b (t=9), DCIM/c
        // (t=3)] becomes [c, b, a].
        List<List<String>> tempExactGroups = new ArrayList<>();

        for (int i = 0; i < exactGroups.size(); i++) {

            List<String> exactList = exactGroups.get(i);

            List<String> dcimList = new ArrayList<String>();
            for (int j = 0; j < exactList.size(); j++) {

                String path = exactList.get(j);
                // The match is a substring test on the lower-cased full path, so any folder or
                // file name containing either word counts.
                if (path.toLowerCase().contains("dcim") || path.toLowerCase().contains("camera")) {//find the dcim path
                    dcimList.add(path);
                }

            }

            //sort the images in the ascending order of the modified date
            if (dcimList != null && dcimList.size() > 0) {
                Collections.sort(dcimList, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByDate((String) lhs, (String) rhs);
                    }

                    public int compareByDate(String lhs, String rhs) {
                        File f1 = new File(lhs);
                        File f2 = new File(rhs);
                        return Long.compare(f1.lastModified(), f2.lastModified());
                    }
                });
            }

            // removeAll changes the inner list taken from exactGroups, leaving only its non-camera
            // paths to be sorted below.
            exactList.removeAll(dcimList);//remove all the dcim image path

            if (exactList != null && exactList.size() > 0) {//sort the non dcim images in the ascending order of the modified date
                Collections.sort(exactList, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareByDate((String) lhs, (String) rhs);
                    }

                    public int compareByDate(String lhs, String rhs) {
                        File f1 = new File(lhs);
                        File f2 = new File(rhs);
                        return Long.compare(f1.lastModified(), f2.lastModified());
                    }
                });
            }

            // The rebuilt group is the new list, camera part first, then the rest; the old inner
            // lists are dropped when exactGroups is refilled below.
            dcimList.addAll(exactList);
            tempExactGroups.add(dcimList);

        }

        exactGroups.clear();
        exactGroups.addAll(tempExactGroups);


        //separate the dcim groups and non dcim groups
        List<List<String>> dcimGroups = new ArrayList<>();
        List<List<String>> nonDcimGroups = new ArrayList<>();
        for (List<String> group: exactGroups) {
            boolean isDcimGroup = false;
            for (String path: group) {
                // After the first pass a camera group has a camera path at index 0, so the loop
                // stops on the first element for such groups and checks every path of the others.
                if(path.toLowerCase().contains("dcim") || path.toLowerCase().contains("camera")){//detect the group of dcim images
                    dcimGroups.add(group);
                    isDcimGroup = true;
                    break;
                }
            }

            if(!isDcimGroup){
                nonDcimGroups.add(group);
            }

        }

        //dcim groups
        if (dcimGroups != null && dcimGroups.size() > 0) {
            Collections.sort(dcimGroups, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareFirstFiles((List<String>) lhs, (List<String>) rhs);
                }
                // Only the first path of each group is compared, which after the first pass is the
                // group's oldest camera file, or its oldest file if it has none; 1 is returned
                // when either group is null or empty.
                public int compareFirstFiles(List<String> lhs, List<String> rhs) {
                    if(lhs!=null && lhs.size()>0 && rhs!=null && rhs.size()>0){
                        File f1 = new File(lhs.get(0));
                        File f2 = new File(rhs.get(0));
                        return Long.compare(f1.lastModified(), f2.lastModified());
                    }
                    return 1;
                }
            });
        }

        //non dcim groups
        if (nonDcimGroups != null && nonDcimGroups.size() > 0) {
            Collections.sort(nonDcimGroups, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareFirstFiles((List<String>) lhs, (List<String>) rhs);
                }
                public int compareFirstFiles(List<String> lhs, List<String> rhs) {
                    if(lhs!=null && lhs.size()>0 && rhs!=null && rhs.size()>0){
                        File f1 = new File(lhs.get(0));
                        File f2 = new File(rhs.get(0));
                        return Long.compare(f1.lastModified(), f2.lastModified());
                    }
                    return 1;
                }
            });
        }

        // Final order: all camera groups, then the rest, each set by first-file date ascending.
        // Example: camera groups first dated 7 and 2 and one other dated 1 give [camera 2, camera
        // 7, other 1].
        exactGroups.clear();
        exactGroups.addAll(dcimGroups);
        exactGroups.addAll(nonDcimGroups);
    }

    /**
     *  sort the similar groups in the descending order of the file size
     * */
    private void sortSimilarGroups(){

        // Same two passes as sortExactGroups but ordered by file size, largest first.
        // compareBySize returns f2.length() - f1.length() cast to int, so for a 300-byte file
        // against a 500-byte file the result is 200, greater than 0, and the 500-byte file goes
        // first. Inside a group, camera paths still come before the others whatever their size.
        List<List<String>> tempSimilarGroups = new ArrayList<>();

        for (int i = 0; i < similarGroups.size(); i++) {

            List<String> similarList = similarGroups.get(i);

            List<String> dcimList = new ArrayList<String>();
            for (int j = 0; j < similarList.size(); j++) {

                String path = similarList.get(j);
                if (path.toLowerCase().contains("dcim") || path.toLowerCase().contains("camera")) {//find the dcim path
                    dcimList.add(path);
                }

            }

            //sort the images in the descending order of the file size
            if (dcimList != null && dcimList.size() > 0) {
                Collections.sort(dcimList, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareBySize((String) lhs, (String) rhs);
                    }

                    public int compareBySize(String lhs, String rhs) {
                        File f1 = new File(lhs);
                        File f2 = new File(rhs);
                        return (int) (f2.length() - f1.length());
                    }
                });
            }

            similarList.removeAll(dcimList);//remove all the dcim image path

            if (similarList != null && similarList.size() > 0) {//sort the non dcim images in the descending order of the file size
                Collections.sort(similarList, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareBySize((String) lhs, (String) rhs);
                    }

                    public int compareBySize(String lhs, String rhs) {
                        File f1 = new File(lhs);
                        File f2 = new File(rhs);
                        return (int) (f2.length() - f1.length());
                    }
                });
            }

            dcimList.addAll(similarList);
            tempSimilarGroups.add(dcimList);


        }

        similarGroups.clear();
        similarGroups.addAll(tempSimilarGroups);

        //separate the dcim groups and non dcim groups
        List<List<String>> dcimGroups = new ArrayList<>();
        List<List<String>> nonDcimGroups = new ArrayList<>();
        for (List<String> group: similarGroups) {
            boolean isDcimGroup = false;
            for (String path: group) {
                if(path.toLowerCase().contains("dcim") || path.toLowerCase().contains("camera")){//detect the group of dcim images
                    dcimGroups.add(group);
                    isDcimGroup = true;
                    break;
                }
            }

            if(!isDcimGroup){
                nonDcimGroups.add(group);
            }

        }

        //dcim groups
        if (dcimGroups != null && dcimGroups.size() > 0) {
            Collections.sort(dcimGroups, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareFirstFiles((List<String>) lhs, (List<String>) rhs);
                }
                public int compareFirstFiles(List<String> lhs, List<String> rhs) {
                    if(lhs!=null && lhs.size()>0 && rhs!=null && rhs.size()>0){
                        File f1 = new File(lhs.get(0));
                        File f2 = new File(rhs.get(0));
                        // Groups in each set are ordered by the size of their first file, largest
                        // first, returning 1 when either group is null or empty.
                        return (int) (f2.length() - f1.length());
                    }
                    return 1;
                }
            });
        }

        //non dcim groups
        if (nonDcimGroups != null && nonDcimGroups.size() > 0) {
            Collections.sort(nonDcimGroups, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareFirstFiles((List<String>) lhs, (List<String>) rhs);
                }
                public int compareFirstFiles(List<String> lhs, List<String> rhs) {
                    if(lhs!=null && lhs.size()>0 && rhs!=null && rhs.size()>0){
                        File f1 = new File(lhs.get(0));
                        File f2 = new File(rhs.get(0));
                        return (int) (f2.length() - f1.length());
                    }
                    return 1;
                }
            });
        }

        // Camera groups first, then the others, as in sortExactGroups.
        similarGroups.clear();
        similarGroups.addAll(dcimGroups);
        similarGroups.addAll(nonDcimGroups);

    }

    /**
     * The intent carries one flat list of groups under "ARRAYLIST" inside the "BUNDLE" extra. A
     * group whose only path equals "dummy" (ignoring case) separates the exact groups before it
     * from the similar groups after it, and is itself skipped. Example:
     * [[a,b],[c,d],["dummy"],[e,f]] gives exactGroups [[a,b],[c,d]] and similarGroups [[e,f]].
     * Without a marker every group is exact.
     */
    private void loadGroups() {
        //load the exact groups and similar groups
        boolean startReadMatchingGroup = false;//after dummy name list we get matching group
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        // The cast is unchecked beyond the outer ArrayList type; each element is used as a list of
        // path strings.
        ArrayList<List<String>> nameGroup = (ArrayList<List<String>>) bundle.getSerializable("ARRAYLIST");

        for (List<String> listDetails : nameGroup) {
            if(listDetails.size()==1 && listDetails.get(0).equalsIgnoreCase("dummy")){//we found the dummy group indicating the rest are the similar groups
                startReadMatchingGroup =true;
                continue;
            }

            if (startReadMatchingGroup) {
                similarGroups.add(listDetails);
            } else {//loading the exact groups
                exactGroups.add(listDetails);
            }

        }//end of outer for, end of fetching all groups of images
    }//end of method loadGroups



    /**
     * One page of the pager: section number 1 shows exact groups and 2 similar groups. Only the
     * adapter of its own section is created in onCreateView; the other adapter field stays null.
     */
    public static class ResultFragment extends Fragment {
        private ExpandableListView expandableList;
        GroupedPhotoAdapter exactAdapter,similarAdapter;

        public ResultFragment() {
        }

        /**
         * The section number goes into the arguments so a fragment the framework recreates still
         * knows its tab.
         */
        public static ResultFragment newInstance(int sectionNumber) {

            ResultFragment fragment = new ResultFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Identifies the DetailsActivity launch when its result comes back to onActivityResult.
         */
        private final int requestCode  = 100;


        /**
         * deleteAllPhotos runs only on "Yes"; "No" just closes the dialog.
         */
        private void showDeleteConfirmation(){
            new AlertDialog.Builder(getActivity(),R.style.CustomDialogTheme)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Delete File ?")
                    .setMessage(Html.fromHtml("<font color='#FF000000'>Are you sure you want to delete these files?. You will lose it permanently.</font>"))
                    .setPositiveButton("Yes",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            deleteAllPhotos();
                        }
                    })
                    .setNegativeButton("No",null)
                    .show();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            Log.i("FragCreateList","onCreateOptionsMenu called");
            // Runs because onCreateView calls setHasOptionsMenu(true); adds the menu holding the
            // delete action.
            inflater.inflate(R.menu.menu_result,menu);
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item){
            boolean result = false;
            int id = item.getItemId();
            if (id == R.id.action_delete) {
                // Deletion waits for the dialog's answer; the item counts as handled either way.
                showDeleteConfirmation();
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }
            return result;
        }

        /**
         * Deletes all paths in every trimmed list of this tab's adapter. Unlike deleteFiles, each
         * path is counted and removed from the adapter even when its file was already gone. A file
         * that could not be deleted is neither counted nor removed.
         */
        public void deleteAllPhotos(){

            // Section 1 uses exactAdapter; any other section number uses similarAdapter.
            if(getArguments().getInt("section_number")==1){//deleting from exact photo
                HashMap<Integer,List<String>> exactTrimmedList = exactAdapter.getTrimmedChildren();
                Iterator<List<String>> itr = exactTrimmedList.values().iterator();
                int count = 0;
                List<String> deletedPathList = new ArrayList<>();

                while(itr.hasNext()){
                    List<String> list = itr.next();
                    for (String path: list) {
                        File file = new File(path);
                        // When the file is missing, delete is not tried and the path is still
                        // counted and collected.
                        if (!file.exists() || file.delete()) {
                            count++;
                            deletedPathList.add(path);
                        }
                    }
                }
                // removeImages gets only the counted paths, so a file whose deletion failed stays
                // in the list.
                exactAdapter.removeImages(deletedPathList);//remove all image from the grid

                Toast.makeText(getActivity(), "deleted photos from exact menu " + count, Toast.LENGTH_SHORT).show();


            }else{//deleting from similar photo
                HashMap<Integer,List<String>> similarTrimmedList = similarAdapter.getTrimmedChildren();
                List<String> deletedPathList = new ArrayList<>();
                Iterator<List<String>> itr = similarTrimmedList.values().iterator();
                int count = 0;
                while(itr.hasNext()){
                    List<String> list = itr.next();

                    for (String path: list) {
                        File file = new File(path);
                        if (!file.exists() || file.delete()) {
                            count++;
                            deletedPathList.add(path);
                        }
                    }
                }

                // The toast count equals the number of paths handed to removeImages below.
                Toast.makeText(getActivity(), "deleted photos from similar menu " + count, Toast.LENGTH_SHORT).show();
                similarAdapter.removeImages(deletedPathList);//remove all image from the grid
            }

        }



        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_result, container, false);
            // Enables the fragment's options menu, which is what leads to onCreateOptionsMenu.
            setHasOptionsMenu(true);
            expandableList = rootView.findViewById(R.id.expandablelistview);


            // Group labels are "Match 1", "Match 2" and so on, and each label maps to the same
            // inner list from exactGroups. If LoadGroupsTask has not filled the list yet, the loop
            // adds nothing and the empty view shows until the rebuild after loading calls
            // onCreateView again.
            if (getArguments().getInt("section_number") == 1) {//fragment for loading list of exact photos
                List<String> groupList = new ArrayList<String>();
                HashMap<String, List<String>> resultMap = new HashMap<>();
                // LoadGroupsTask holds the same lock while it fills and sorts the lists.
                synchronized (ResultActivity.class) {
                    for (int i = 0; i < exactGroups.size(); i++) {
                        groupList.add("Match " + (i + 1));
                        resultMap.put(groupList.get(i), exactGroups.get(i));
                    }
                }
                exactAdapter = new GroupedPhotoAdapter(getActivity(), groupList, resultMap);

                exactAdapter.setListener(new ScanCallback() {
                    // Selection changes need no action on this screen.
                    @Override
                    public void onSelectionChanged(String path, int selectedCount) {

                    }

                    @Override
                    public void onDeleteRequested(List<String> pathList, int groupPosition) {
                        // A group's own delete action asks for confirmation, then deleteFiles runs
                        // on that path list.
                        confirmDelete(pathList);
                    }

                    @Override
                    public void onDetailsRequested(List<String> pathList, int pos,List<String> allSelectedPathList,int groupPosition) {
                        // DetailsActivity gets the tapped position, every path of the group, the
                        // selected paths and the group position. Starting it from the fragment
                        // makes its result arrive in this fragment's onActivityResult.
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),
                                DetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", pos);
                        // Both lists are cast to Serializable to go into the bundle, so the
                        // adapter must pass lists that implement it.
                        bundle.putSerializable("ARRAYLIST", (Serializable) pathList);
                        bundle.putSerializable("SELECTED_ARRAYLIST", (Serializable) allSelectedPathList);
                        bundle.putInt("group_position", groupPosition);
                        intent.putExtra("BUNDLE", bundle);
                        startActivityForResult(intent, requestCode);
                    }
                });
                expandableList.setAdapter(exactAdapter);
                View emptyView = rootView.findViewById(R.id.empty);
                expandableList.setEmptyView(emptyView);

            } else if(getArguments().getInt("section_number") == 2) {
                List<String> groupList = new ArrayList<String>();
                HashMap<String,List<String>> resultMap = new HashMap<>();
                synchronized (ResultActivity.class) {
                    for (int i = 0; i < similarGroups.size(); i++) {
                        groupList.add("Match " + (i + 1));
                        resultMap.put(groupList.get(i),similarGroups.get(i));
                    }
                }
                // Built the same way as the exact tab, from similarGroups under the same lock.
                similarAdapter = new GroupedPhotoAdapter(getActivity(),groupList,resultMap);
                similarAdapter.setListener(new ScanCallback() {
                    @Override
                    public void onSelectionChanged(String path, int selectedCount) {

                    }

                    @Override
                    public void onDeleteRequested(List<String> pathList, int groupPosition) {
                        confirmDelete(pathList);//confirm the deletion for all items in the group
                    }

                    @Override
                    public void onDetailsRequested(List<String> pathList, int pos,List<String> allSelectedPathList,int groupPosition) {
                        //user can view each group in detail
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),
                                DetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", pos);//the selected image position
                        bundle.putSerializable("ARRAYLIST", (Serializable) pathList);//all paths in the group
                        bundle.putSerializable("SELECTED_ARRAYLIST", (Serializable) allSelectedPathList);//all selected paths in the group
                        bundle.putInt("group_position", groupPosition);//current selected group
                        intent.putExtra("BUNDLE", bundle);
                        startActivityForResult(intent, requestCode);
                    }
                });
                expandableList.setAdapter(similarAdapter);
                View emptyView = rootView.findViewById(R.id.empty);
                expandableList.setEmptyView(emptyView);
            }

            expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
                    // Returning false lets the list expand or collapse the group as usual.
                    return false;
                }
            });

            return rootView;
        }




        //delete all files in the pathList
        private void deleteFiles(List<String> pathList){
            // Only paths whose file existed and was deleted are removed from the adapter.
            List<String> deletedPathList = new ArrayList<>();
            // Unlike deleteAllPhotos, a path whose file is already missing is neither deleted nor
            // removed from the adapter.
            for(String selectedPath : pathList){
                File file = new File(selectedPath);
                if (file.exists() && file.delete()) {
                    deletedPathList.add(selectedPath);
                }
            }

            // Removes the deleted paths from the adapter of this fragment's own section.
            if(getArguments().getInt("section_number")==1){//the exact photo
                exactAdapter.removeImages(deletedPathList);
            }else if(getArguments().getInt("section_number")==2) {//similar photos
                similarAdapter.removeImages(deletedPathList);
            }
        }

        /**
         * pathList is final so the click listener can use it; deletion happens only on "Yes".
         */
        private void confirmDelete(final List<String> pathList){
            //confirm the delete dialog
            new AlertDialog.Builder(getActivity(),R.style.CustomDialogTheme)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Delete File ?")
                    .setMessage(Html.fromHtml("<font color='#FF000000'>Are you sure you want to delete these files?. You will lose it permanently.</font>"))
                    .setPositiveButton("Yes",new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            deleteFiles(pathList);
                        }
                    })
                    .setNegativeButton("No",null)
                    .show();
        }


        @Override
        public void onActivityResult(int reqCode, int resultCode, Intent data) {
            // Only the DetailsActivity launch with returned data is handled; resultCode is not
            // checked, so the data alone decides what changes.
            if (reqCode == requestCode && data != null) {
                // The returned bundle is read under "data_bundle", with keys "deletedlist",
                // "selectedList" and "group_position".
                Bundle b = data.getBundleExtra("data_bundle");
                List<String> deletedlist = (List<String>) b.getSerializable("deletedlist");
                List<String> selectedList = (List<String>) b.getSerializable("selectedList");
                int groupPosition = b.getInt("group_position");

                if(getArguments().getInt("section_number")==1){//the exact photo
                    if(deletedlist!=null && deletedlist.size()>0)
                        exactAdapter.removeImages(deletedlist);
                    // Each update is applied only when its list is non-empty, so an empty returned
                    // selection leaves the group's selection as it was.
                    if(selectedList!=null && selectedList.size()>0)
                        exactAdapter.updateChildren(groupPosition,selectedList);
                }else if(getArguments().getInt("section_number")==2) {//similar photos
                    if(deletedlist!=null && deletedlist.size()>0)
                        similarAdapter.removeImages(deletedlist);
                    if(selectedList!=null && selectedList.size()>0)
                        similarAdapter.updateChildren(groupPosition,selectedList);
                }

            }
            super.onActivityResult(reqCode, resultCode, data);
        }
    }

    /**
     * Inner, non-static adapter with two pages, one ResultFragment each.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 becomes section 1 (exact) and position 1 becomes section 2 (similar), the
            // numbers ResultFragment checks.
            return ResultFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return 2;
        }

        /** Each page is detached and attached again on notifyDataSetChanged, so its view is rebuilt. */
        @Override
        public int getItemPosition(Object object) {
            // Otherwise notifyDataSetChanged would keep the fragments whose adapters were built
            // from lists that were still empty.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 or 1 gets null, which a count of 2 never asks for.
            switch (position) {
                case 0:
                    return "Exact";
                case 1:
                    return "Similar";
            }
            return null;
        }
    }
}
