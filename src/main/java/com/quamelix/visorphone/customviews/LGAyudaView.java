/*
 * Full-screen help overlay that inflates its layout into itself and picks an instructions
 * background sized for the device. It removes itself from its parent when the enter button is
 * tapped.
 */
package com.quamelix.visorphone.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.core.LGApplication;

public class LGAyudaView  extends FrameLayout {

	public LGAyudaView(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.ayuda_view, this, true);
		
		int screenWidth = LGApplication.getScreenSize().x;
		int portraitWidth = (int) LGApplication.getAppContext().getResources().getDimension(R.dimen.screen_width_1024);
		
		FrameLayout backgroundContainer = (FrameLayout) findViewById(R.id.ayudaBackgroundContainer);
		// Screens no wider than the screen_width_1024 dimension get the smaller instructions
		// image, and wider screens get the larger one.
		if (screenWidth <= portraitWidth) {
			backgroundContainer.setBackgroundResource(R.drawable.instrucciones480x800);
		}
		else {
			backgroundContainer.setBackgroundResource(R.drawable.instrucciones720x1280);
		}
		
		Button ingresarButton = (Button) findViewById(R.id.ayudaIngresarButton);
		ingresarButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removal only works while the view is still attached to a ViewGroup parent,
				// because of this cast.
				ViewGroup parent = (ViewGroup) LGAyudaView.this.getParent();
				parent.removeView(LGAyudaView.this);
			}
		});

	}
}
