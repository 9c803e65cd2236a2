/*
 * Binds a list of maps to rows of embed_list_item, filling the title, player and date text and
 * passing the thumbnail URL string to ImageLoader.DisplayImage. Recycled row views keep a
 * ViewHolder in their tag, so findViewById runs only when a row is first inflated. Each map needs
 * non-null title, metadata_player and metadata_date values, and a thumbnail value when the row has
 * an image view, because getView calls toString on them.
 */
package com.welvavex.moo.baduktv.om;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welvavex.moo.baduktv.om.utils.ImageLoader;

import java.util.List;
import java.util.Map;

public class CustomListAdapter extends SimpleAdapter {
	private List<Map<String, Object>> mListData;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public CustomListAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		// The raw cast copies nothing: mListData is the same list object that was handed to
		// SimpleAdapter, read as Map<String, Object>.
		mListData = (List<Map<String, Object>>) (List) data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One ImageLoader per adapter serves the thumbnails of all rows.
		mImageLoader = new ImageLoader(context);
		
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view = convertView;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// child views are looked up once and cached in the holder.
		if (view == null) { 
			view = mInflater.inflate(R.layout.embed_list_item, null); 
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) view.findViewById(R.id.asset_title);
			viewHolder.playerView = (TextView) view.findViewById(R.id.asset_player);
			viewHolder.dateView = (TextView) view.findViewById(R.id.asset_date);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.asset_thumbnail);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The position indexes mListData directly, so it must stay within the size of the list the
		// adapter was built with.
		Map<String, Object> data = mListData.get(position);
		viewHolder.titleView.setText(data.get("title").toString());
		viewHolder.playerView.setText(data.get("metadata_player").toString());
		viewHolder.dateView.setText(data.get("metadata_date").toString());
		// The thumbnail key is read only when the layout provides asset_thumbnail.
		if (viewHolder.imageView != null) {
			mImageLoader
					.DisplayImage(data.get("thumbnail").toString(), viewHolder.imageView);
		}

		return view;
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView titleView;
		TextView playerView;
		TextView dateView;
		ImageView imageView;
	}

}
