/*
 * Supplies the rows of a list of call animation styles. Each row shows a name, an icon from a
 * resource or a URL, a selection marker and, for downloadable items, a download indicator.
 * Download state is kept per package name in two maps outside the items. setDownloadStatus
 * refreshes the whole list, while updateProgress records a percentage and rebinds only the
 * matching visible row of a HorizontalListView. The selection is a single index, set directly or
 * by looking up a package name.
 */
package com.daltarel.incall.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daltarel.incall.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InCallAnimationViewsAdapter extends BaseAdapter {
	/**
	 * A package with no recorded status gets null from statusMap and is drawn like NO_START or
	 * FAILED, as a download indicator that is not downloading.
	 */
	enum DownloadStatus {
		NO_START,
		DOWNLOADING,
		FAILED
	}

	private Context context;
	private List<AnimationItem> items;
	/**
	 * Keyed by package name and read only when the status is DOWNLOADING; updateProgress writes
	 * both maps together.
	 */
	private HashMap<String, Integer> progressMap;
	private HashMap<String, DownloadStatus> statusMap;
	/**
	 * Index into items; it starts at 0, the first row.
	 */
	private int selectedPosition = 0;

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public InCallAnimationViewsAdapter(Context context) {
		this.context = context;
		progressMap = new HashMap<>();
		statusMap = new HashMap<>();
		items = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_incall_animview_style, null, false);
			holder = new ItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// The holder key records which URL is currently loaded into the recycled icon view.
		AnimationItem item = items.get(position);

		holder.nameView.setText(item.getName());

		if (item.getType() == AnimationItem.TYPE_LOCAL) {
			Glide.with(context)
			        .load(Integer.valueOf(item.getIconRes()))
			        .into(holder.iconView);
			// The row no longer shows a remote image.
			holder.setKey(null);

		} else {

			String url = item.getIconUrl();
			// Skip reloading when the holder already shows this image
			if (!TextUtils.equals(holder.getKey(), url)) {
				com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
				        .centerCrop();
				Glide.with(context)
				        .load(url)
				        .apply(options)
				        .into(holder.iconView);
				holder.setKey(url);
			}

		}

		if (selectedPosition == position) {
			holder.selectionBackground.setVisibility(View.VISIBLE);
		} else {
			holder.selectionBackground.setVisibility(View.INVISIBLE);
		}

		if (item.getType() == AnimationItem.TYPE_DOWNLOAD) {
			holder.downloadView.setVisibility(View.VISIBLE);
			// Any status other than DOWNLOADING, including no entry, shows the idle indicator
			// through setDownloading(false).
			if (statusMap.get(item.getPkgName()) == DownloadStatus.DOWNLOADING) {
				int progress = progressMap.get(item.getPkgName());
				holder.downloadView.setProgress(progress);
			} else {
				holder.downloadView.setDownloading(false);
			}
		} else {
			holder.downloadView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public void setDownloadStatus(String key, DownloadStatus status) {
		statusMap.put(key, status);
		notifyDataSetChanged();
	}

	public void updateProgress(HorizontalListView listView, String itemDiyName, int percentage) {
		progressMap.put(itemDiyName, percentage);
		statusMap.put(itemDiyName, DownloadStatus.DOWNLOADING);
		// Converts an adapter position into a child index, because listView children exist only
		// for visible rows.
		int firstPosition = listView.getFirstVisiblePosition();
		int position = -1;
		// Only the first item with a matching package name is updated.
		for (int i = 0; i < items.size(); i++) {
			if (TextUtils.equals(items.get(i).getPkgName(), itemDiyName)) {
				position = i;
				break;
			}
		}
		if (position != -1) {
			// Example: the item at position 7 with first visible position 5 is child 2.
			int childIndex = position - firstPosition;
			if (childIndex >= 0 && childIndex < items.size()) {
				// Rebind only the visible child of this item
				getView(position, listView.getChildAt(position - firstPosition), null);
			}

		}

	}

	public void setItems(List<AnimationItem> items) {
		// The entries are copied into the adapter's own list, so later changes to the caller's
		// list do not reach it, though getItems hands out this internal list.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	public List<AnimationItem> getItems() {
		return items;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public void setSelectedKey(String pluginName) {
		// Falls back to the first row when no item matches; pluginName must be non-null because
		// equals is called on it.
		selectedPosition = 0;
		for (int i = 0; i < items.size(); i++) {
			if (pluginName.equals(items.get(i).getPkgName())) {
				selectedPosition = i;
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Used only as the convertView tag, holding child views and the key of the icon currently
	 * loaded.
	 */
	class ItemHolder extends RecyclerView.ViewHolder {
		TextView nameView;
		ImageView iconView;
		InCallDownloadView downloadView;
		View selectionBackground;
		/**
		 * The URL last requested into iconView, or null for local icons; getView compares it to
		 * skip reloading on recycled rows.
		 */
		private String key;

		public ItemHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.iv_incall_style_icon);
			downloadView = (InCallDownloadView) itemView.findViewById(R.id.iv_download);
			nameView = (TextView) itemView.findViewById(R.id.tv_incall_style_name);
			selectionBackground = itemView.findViewById(R.id.select_bg);
		}

		public void setKey(String url) {
			key = url;
		}

		public String getKey() {
			return key;
		}
	}
}
