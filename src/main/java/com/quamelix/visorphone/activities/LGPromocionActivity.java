/*
 * Shows the promotions screen. setupLayout fills the list view with the promotions from
 * LGPromocion.getAllPromocionesAndReset, using an LGPromocionListAdapter. setupCommonFrame wires
 * the shared frame's back, home and cart buttons. The two getter overrides give the base
 * LGActivity its layout resource and title.
 */
package com.quamelix.visorphone.activities;

import android.view.View;
import android.widget.ListView;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.adapters.LGPromocionListAdapter;
import com.quamelix.visorphone.model.LGPromocion;

import java.util.List;

public class LGPromocionActivity extends LGActivity {		

	@Override
	protected void setupLayout() {
		super.setupLayout();
				
		// Setup el listView		
		ListView listView = (ListView) findViewById(R.id.promocionesListView);
		
		// obtengo la lista de promociones
		List<LGPromocion> promocion = LGPromocion.getAllPromocionesAndReset();
		
		// Agrego el adapter
		listView.setAdapter(new LGPromocionListAdapter(getApplicationContext(), 0, promocion));
	}
	
	@Override
	protected void setupCommonFrame() {
		super.setupCommonFrame();
		
		getCommonFrame().getBackButton().setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		getCommonFrame().getHomeButton().setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Home goes back to the catalog as the root activity, while the cart button below
				// opens the cart on top of this screen.
				returnToRootActivity(LGCatalogoActivity.class);
			}
		});
		
		getCommonFrame().getCarritoButton().setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				navigateTo(LGCarritoActivity.class);
			}
		});
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.promociones;
	}
	
	@Override
	protected String getActivityTitle() {
		return "PROMOCIONES";
	}
	
}
