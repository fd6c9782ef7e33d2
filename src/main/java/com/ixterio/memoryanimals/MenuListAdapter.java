/*
 * Adapts the entries of a ListMenu's menuListArray to list rows showing an icon and a name. The
 * count and items are read from that menu rather than from the ArrayAdapter's own list, and rows
 * are reused through a view holder stored in each view's tag.
 */
package com.ixterio.memoryanimals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuListAdapter extends ArrayAdapter<ListMenu.menuItem> {

	int layoutResource;

	Context context;
	ListMenu menu = null;

	public MenuListAdapter(Context context, int layoutResource, ListMenu menu) {

		super(context, layoutResource);
		this.layoutResource = layoutResource;
		this.context = context;
		this.menu = menu;
	}

	@Override
	public int getCount() {
		// With no menu the list asks for no rows.
		if (this.menu != null)
			return this.menu.menuListArray.size();
		return 0;
	}

	@Override
	public ListMenu.menuItem getItem(int position) {

		// Out-of-range positions return null instead of throwing.
		if (this.menu != null && position < this.menu.menuListArray.size()) {
			return this.menu.menuListArray.get(position);
		} 

		return null;
	}

	/**
	 * Holder for the list items.
	 */
	static class MenuItemViewHolder{
		ImageView icon;
		TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewToUse = null;

		// inflate a new row only when no view can be reused
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Passing null as parent means the row's layout parameters from the XML root are not
			// applied.
			viewToUse = inflater.inflate(this.layoutResource, null);

			MenuItemViewHolder holder = new MenuItemViewHolder();
			holder.icon = (ImageView) viewToUse.findViewById(R.id.menuListItemImage);
			holder.name = (TextView) viewToUse.findViewById(R.id.menuListItemName);
			// The holder caches both child lookups, so recycled rows skip findViewById.
			viewToUse.setTag(holder);
			
		} else {
			viewToUse = convertView;
		}

		
		MenuItemViewHolder holder = (MenuItemViewHolder) viewToUse.getTag();

		// Assumes menu is non-null once rows are requested; getCount returning 0 for a null menu
		// keeps the list from calling here.
		if(position < this.menu.menuListArray.size()){
			holder.icon.setImageResource(this.menu.menuListArray.get(position).listItemImage);
			holder.name.setText(this.menu.menuListArray.get(position).listItemName);
		}
		
		return viewToUse;
	}
}
