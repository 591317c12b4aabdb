/*
 * Supplies square image tiles for a Gallery over a list of photo paths, each with a checkbox bound
 * to selectedPaths. Checking or unchecking a tile adds or removes its path in that list, which is
 * the caller's own list object, and selectedPosition marks one tile with a border.
 */
package com.km.duplicatephotofinder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.km.duplicatephotofinder.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class PhotoPagerAdapter extends BaseAdapter {

	Context context;
	List<String> paths = null;
	/**
	 * -1 means no tile is highlighted, since no position matches it.
	 */
	int selectedPosition = -1;

	LayoutInflater inflater;

    private List<String> selectedPaths;

	public PhotoPagerAdapter(Context context, List<String> paths,List<String> selectedPaths) {
		this.context = context;
		this.paths = paths;
        this.selectedPaths=selectedPaths;

	}

	public int getCount() {
		return paths.size();
	}

	public Object getItem(int position) {
		return paths.get(position);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh view is inflated on every call and convertView is not reused, so each checkbox
		// starts unchecked and has no listener yet.
		View view = inflater.inflate(R.layout.viewpager_item, null);

		ImageView imageView = view.findViewById(R.id.imageView);
		FrameLayout frameLayout = view
				.findViewById(R.id.frame_layout_image);
		AppCompatCheckBox checkBox=view.findViewById(R.id.checkboxSelected);

		Uri uri = Uri.fromFile(new File(paths.get(position)));
		Picasso.with(context).load(uri).resize(96, 96).centerInside().into(imageView);

		frameLayout.setBackgroundColor(Color.TRANSPARENT);
		// Every tile first gets the plain background so only the selected position below gets the
		// border.
		frameLayout.setBackgroundResource(R.drawable.ic_transparent);

        checkBox.setTag(paths.get(position));
        // The checked state is set before the listener is attached, so restoring a selection here
        // does not add the path to selectedPaths a second time.
        if (selectedPaths!=null && selectedPaths.contains(paths.get(position))) {
            checkBox.setChecked(true);
        }


		if (selectedPosition == position)
			frameLayout.setBackgroundResource(R.drawable.ic_border);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedPaths.add((String)buttonView.getTag());
                } else {
                    selectedPaths.remove(buttonView.getTag());
                }
            }
        });


        // Width and height come from the same dimension, so each tile is square.
        view.setLayoutParams(new Gallery.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.viewpager_margin), context.getResources().getDimensionPixelOffset(R.dimen.viewpager_margin)));


		return view;
	}

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    public void setSelectedPaths(List<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }
}
