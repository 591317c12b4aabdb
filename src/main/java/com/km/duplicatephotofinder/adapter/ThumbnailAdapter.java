/*
 * Fills a grid with one group's photos: each cell shows a thumbnail loaded by Picasso, the file
 * size in megabytes and a checkbox. selectedItems is the group's selection list, replaced by
 * setSelectedItems with a list owned by the caller, so toggles change the caller's data. Taps on a
 * thumbnail and checkbox changes are reported to the ScanCallback along with groupIndex.
 */
package com.km.duplicatephotofinder.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.duplicatephotofinder.R;
import com.km.duplicatephotofinder.imagehash.ScanCallback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends BaseAdapter {

	private Context context;
    private final List<String> items;
    private List<String> selectedItems;
    private int groupIndex;
    
	@Override
	public Object getItem(int position) {
		return getItemPath(position);
	}

	public ThumbnailAdapter(Context context, List<String> items,int groupIndex) {
		this.context = context;
		this.items = items;
		// An empty selection until setSelectedItems supplies the caller's list.
		this.selectedItems=new ArrayList<String>();

        this.groupIndex=groupIndex;
	}

    private ScanCallback listener;
	public void setListener(ScanCallback listener){
		this.listener=listener;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	public String getItemPath(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so the ids do not tell items apart.
		return 0;
	}

	@Override
	public boolean isEnabled(int position) { 
		return true; 
	}

	public class ViewHolder {
		public ImageView thumbnail;
        public TextView sizeLabel;
        public AppCompatCheckBox checkBox;

		public void reset() {
			sizeLabel.setText("");
			thumbnail.setImageDrawable(null);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.row_gallery_item, null);
			holder = new ViewHolder();

			holder.thumbnail = view
					.findViewById(R.id.imageView1);

			holder.sizeLabel = view
					.findViewById(R.id.textSize);
            holder.checkBox=view.findViewById(R.id.toggleButton1);

            // The listener is attached once per inflated view and stays through recycling; it
            // reads the path from the checkbox tag, which is updated on every bind.
            holder.checkBox.setOnCheckedChangeListener(checkListener);
			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();

		}
		// Clears the text and image left from a recycled row before the new path's data is bound.
		holder.reset();

        holder.checkBox.setTag(items.get(position));
        // The checked state is set on every bind, so a recycled row shows its new path's state.
        // Paths are matched case-insensitively. checkListener changes selectedItems only on a
        // user's press, so these calls leave it as it is.
        holder.checkBox.setChecked(false);
        if(selectedItems!=null){
            for(int j=0;j<selectedItems.size();j++){
                if(selectedItems.get(j).equalsIgnoreCase(items.get(position))){
                    holder.checkBox.setChecked(true);
                }
            }
        }
		holder.thumbnail.setTag(items);
		// the thumbnail's id encodes its position for the click listener
		holder.thumbnail.setId(position + 5000);
		File file = new File(items.get(position));
		// Bytes are integer-divided to whole kilobytes, then divided to megabytes and rounded to
		// two decimals: 3,500,000 bytes gives 3417 KB, 3.3369 and then "3.34MB". A missing file
		// has length 0 and shows "0.0MB".
		float fileSize = (file.length() / 1024) / 1024.0f;
		double rounded = Math.round(fileSize * 100.0) / 100.0;
		holder.sizeLabel.setText(rounded + "MB");
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Object tag=v.getTag();
                if(tag!=null) {
                    List<String> images=(List<String>)tag;
                    // Recovers the position from the id set above, e.g. id 5002 gives index 2, and
                    // passes the group's full list with the current selection.
                    int index=v.getId()-5000;
                    listener.onDetailsRequested(images, index, selectedItems, groupIndex);
                }
			}
		});
		
		Uri uri = Uri.fromFile(new File(items.get(position)));
		
		Picasso.with(context)
                .load(uri)
                .resize(95,95).centerInside().into(holder.thumbnail);

		return view;
	}	


    CompoundButton.OnCheckedChangeListener checkListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(selectedItems!=null) {
                // Only a user's press flips membership, decided by contains rather than isChecked;
                // setChecked calls made while binding skip this but still reach onSelectionChanged
                // below with the current count.
                if(buttonView.isPressed()) {
                if (selectedItems.contains(buttonView.getTag().toString())) {
                    selectedItems.remove(buttonView.getTag().toString());
                } else {
                    selectedItems.add(buttonView.getTag().toString());
                }
                }
                listener.onSelectionChanged(buttonView.getTag().toString(), selectedItems.size());
            }
        }
    };

    public void setSelectedItems(List<String> list){
        // Stores the given list itself, not a copy, so later toggles edit it in place.
        selectedItems=list;
    }
}
