/*
 * Shows duplicate-photo groups in an ExpandableListView: each group title is a header, and its
 * single child is a grid of that group's images drawn through ThumbnailAdapter. groups gives the
 * order and childMap maps each title to its image paths. trimmedChildren keeps, per group
 * position, the list of currently selected paths, which is handed to ThumbnailAdapter and edited
 * there in place. Details, delete and thumbnail actions all report to the ScanCallback given to
 * setListener, which is called without a null check.
 */
package com.km.duplicatephotofinder.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.km.duplicatephotofinder.R;
import com.km.duplicatephotofinder.imagehash.ScanCallback;
import com.km.duplicatephotofinder.views.CustomGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupedPhotoAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    private HashMap<String, List<String>> childMap;
    private LayoutInflater inflater;
    /**
     * Keyed by group position, not title, so selections follow positions in groups; an entry is
     * created the first time that group's child view is built.
     */
    private HashMap<Integer,List<String>> trimmedChildren;

    public GroupedPhotoAdapter(Context context, List<String> groups,
                               HashMap<String, List<String>> groupChildrenMaps) {
        this.context = context;
        this.groups = groups;
        this.childMap = groupChildrenMaps;
        inflater = LayoutInflater.from(context);

        trimmedChildren=new HashMap<Integer, List<String>>();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, the grid holding all of its images.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the number of images in the group as an Integer, not a path.
        return childMap.get(groups.get(groupPosition)).size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int position, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headder = (String) getGroup(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.expandablelist_group, null);
        }

        TextView headderTextView = convertView.findViewById(R.id.tv_headder);
        headderTextView.setTypeface(null, Typeface.BOLD);
        headderTextView.setText(headder);

        final ImageButton button = convertView.findViewById(R.id.imgbtnDetails);
        // The tag carries the position into the click handler, which reads it back as the group
        // index and also uses it as the key into trimmedChildren.
        button.setTag(position);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                final int groupIndex=(Integer)button.getTag();
                final List<String> groupImages=childMap.get(groups.get(groupIndex));

                // Reports the group's full image list, start index 0, the group's current
                // selection and its position; the selection is null if that group's grid has not
                // been built yet.
                listener.onDetailsRequested(groupImages,0,trimmedChildren.get(v.getTag()),position);
            }
        });

        ((ExpandableListView) parent).expandGroup(position);

        return convertView;
    }

    private ScanCallback listener;
    public void setListener(ScanCallback listener){
        this.listener=listener;
    }

    public HashMap<Integer,List<String>> getTrimmedChildren() {
        return trimmedChildren;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.view, null);
        }

        final CustomGridView gvImageGroup = row.findViewById(R.id.GridView_toolbar);
        final ImageView imageViewDeleteGroupImages=row.findViewById(R.id.imageView_delete_row_image);
        // The tag holds the group position. On click, that group's current selection and index are
        // passed to onDeleteRequested.
        imageViewDeleteGroupImages.setTag(groupPosition);
        imageViewDeleteGroupImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String>imagesPaths=trimmedChildren.get(v.getTag());
                listener.onDeleteRequested(imagesPaths,(Integer)v.getTag());
            }
        });


        gvImageGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's tag is the group's path list set below, so the toast shows the
                // group's image count.
                Object o=view.getTag();
                if (o!=null) {
                    List<String> imagesPath=(List<String>)o;
                    Toast.makeText(context, "Group has "+imagesPath.size()+" images", Toast.LENGTH_SHORT).show();
                }
            }
        });

        List<String> groupList = childMap.get(groups.get(groupPosition));
        gvImageGroup.setTag(groupList);

        // every image of the group except the first starts out selected
        if (!trimmedChildren.containsKey(groupPosition)) {
            // For a group of paths [a, b, c] this builds [b, c].
            List<String> trimmedList = new ArrayList<String>();
            for (int i = 0; i < groupList.size(); i++) {

                if (i != 0) {
                    trimmedList.add(groupList.get(i));
                }
            }
            trimmedChildren.put(groupPosition, trimmedList);
        }

        gvImageGroup.setNumColumns(3);
        gvImageGroup.setHorizontalSpacing(10);
        ThumbnailAdapter thumbnailAdapter = new ThumbnailAdapter(context,groupList,groupPosition);
        thumbnailAdapter.setListener(listener);
        // The grid adapter gets the same list object stored in trimmedChildren, so checkbox
        // changes in the grid update this map directly.
        thumbnailAdapter.setSelectedItems(trimmedChildren.get(groupPosition));
        gvImageGroup.setAdapter(thumbnailAdapter);
        return row;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }



    /**
     * Removes each given path from every group's list, editing childMap's lists in place;
     * List.remove(Object) drops only the first match per path per group, and groups left empty
     * stay in groups.
     */
    public void removeImages(List<String> paths){
        for(int i=0;i<groups.size();i++){
            List<String> imagesPath=childMap.get(groups.get(i));
            for(int j=0;j<paths.size();j++) {
                if (imagesPath.contains(paths.get(j))){
                    imagesPath.remove(paths.get(j));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void updateChildren(int groupIndex,List<String> children){
        // A null or empty list, or a group with no entry yet, leaves the selection unchanged, but
        // the views are refreshed either way.
        if(children!=null && children.size()>0 && trimmedChildren.containsKey(groupIndex)){
            trimmedChildren.remove(groupIndex);
            trimmedChildren.put(groupIndex,children);
        }
        notifyDataSetChanged();
    }
}
