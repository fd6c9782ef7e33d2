/*
 * Adapts a string array to list rows of a label and a radio button, checking the row at
 * selectedIndex. Count and items come from the array passed in rather than the ArrayAdapter's own
 * list; rows are reused through a view holder stored in each view's tag, and setSelected moves the
 * checked row.
 */
package com.ixterio.memoryanimals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

public class TalkListAdapter extends ArrayAdapter<String> {

	int layoutResource;

	Context context;
	String[] items;
	/**
	 * Rows whose position equals this index show a checked radio button; a value outside the array
	 * checks none.
	 */
	int selectedIndex;

	public TalkListAdapter(Context context, int layoutResource, String[] items, int selectedIndex) {

		super(context, layoutResource);
		this.layoutResource = layoutResource;
		this.context = context;
		this.items = items;
		this.selectedIndex = selectedIndex;
	}



	@Override
	public int getCount() {
		// A null array yields an empty list.
		if (this.items != null)
			return this.items.length;
		return 0;
	}

	@Override
	public String getItem(int position) {

		// Out-of-range positions return null instead of throwing.
		if (this.items != null && position < this.items.length) {
			return this.items[position];
		} 

		return null;
	}

	/**
	 * Holder for the list items.
	 */
	static class TalkItemViewHolder{
		TextView text;
		RadioButton radioButton;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewToUse = null;

		// inflate a new row only when no view can be reused
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated without a parent, so the XML root's layout parameters are not applied.
			viewToUse = inflater.inflate(this.layoutResource, null);

			TalkItemViewHolder holder = new TalkItemViewHolder();
			holder.text = (TextView) viewToUse.findViewById(R.id.speakListItemName);
			holder.radioButton = (RadioButton) viewToUse.findViewById(R.id.speakListItemChecked);
			viewToUse.setTag(holder);
			
		} else {
			viewToUse = convertView;
		}

		
		TalkItemViewHolder holder = (TalkItemViewHolder) viewToUse.getTag();

		// Checked state is set on every bind because a reused row may carry the previous row's
		// state.
		if(position < this.items.length){
			holder.text.setText(this.items[position]);
			holder.radioButton.setChecked(position == selectedIndex);
		}
		
		return viewToUse;
	}
	
	/**
	 * Positions at or beyond the array length are ignored; rows already shown keep their old check
	 * state until the list binds them again.
	 */
	public void setSelected(int position){
		if(position < items.length)
			selectedIndex = position;
	}
}
