/*
 * Gallery item for one section of an edition: it inflates its layout and shows the section's name
 * as its only content.
 */
package com.quamelix.visorphone.customviews.lectura;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.model.LGSeccion;

public class LGLecturaPreviewSeccionView extends LinearLayout {

	public LGLecturaPreviewSeccionView(Context context, LGSeccion theSeccion) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.lectura_preview_seccion_view, this, true);

		TextView seccionText = (TextView) findViewById(R.id.lecturaPreviewSeccionText);
		seccionText.setText(theSeccion.getNombre());
	}
}
