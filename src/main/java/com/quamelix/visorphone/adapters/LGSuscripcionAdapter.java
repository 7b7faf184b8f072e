/*
 * Builds a fresh CheckedTextView for each subscription: full width, white bold text at size 16,
 * with the subscription checkbox drawable as its check mark. This lets a single-choice ListView
 * show a check on the selected row. convertView is never reused.
 */
package com.quamelix.visorphone.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.model.LGSuscripcion;
import com.quamelix.visorphone.utils.FontUtils;

import java.util.List;

public class LGSuscripcionAdapter extends ArrayAdapter<LGSuscripcion> {

	public LGSuscripcionAdapter(Context context, int viewResourceId, List<LGSuscripcion> objects) {
		super(context, viewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckedTextView textView = new CheckedTextView(getContext());
		textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		textView.setCheckMarkDrawable(R.drawable.checkbox_suscripcion);
		textView.setTextSize(16);
		textView.setTextColor(Color.WHITE);
		textView.setTypeface(FontUtils.getHelveticaNeueBold());
		
		// When shouldSpanText is true, the description is parsed as HTML so its tags render as
		// styling; otherwise it is shown as literal text.
		if(getItem(position).shouldSpanText()) {
			textView.setText(Html.fromHtml(getItem(position).getDescripcion()));
		} else {
			textView.setText(getItem(position).getDescripcion());
		}
				
		return textView;
	}

}
