package com.zendelin.otracker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * List rows of a label and an image, for the day-action and backup/restore lists. The click
 * handlers write their outcome into the row's txt view.
 */
public class CustomList extends ArrayAdapter<String> {

	private final Activity context;
	private final String[] labels;
	private final Integer[] imageIds;

	public CustomList(Activity context, String[] labels, Integer[] imageIds) {
		super(context, R.layout.list_item, labels);
		this.context = context;
		this.labels = labels;
		this.imageIds = imageIds;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.list_item, null, true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
		txtTitle.setText(labels[position]);
		imageView.setImageResource(imageIds[position]);
		return rowView;
	}
}
