/*
 * Lets the user choose one subscription of the currently selected edition and add it to the cart.
 * setupLayout fills a single-choice list from LGEdicion's selected edition and checks the first
 * subscription already stored in the DB. It also wires the close button, the "go to cart" toggle
 * and the accept button. On accept, addItemToCarrito adds the checked subscription to LGCarrito
 * and closes this screen, first opening the cart if the toggle asks for it. continueNavigating is
 * the toggle state shared by the toggle listener and addItemToCarrito.
 */
package com.quamelix.visorphone.activities;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.adapters.LGSuscripcionAdapter;
import com.quamelix.visorphone.model.LGCarrito;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.model.LGSuscripcion;

import java.util.List;

public class LGSuscripcionActivity extends LGActivity {
	private ListView suscripcionListView;
	/**
	 * Flipped by each tap on the check box, which shows check_on when it becomes true and
	 * check_off when it becomes false; when false, accepting also opens the cart.
	 */
	private boolean continueNavigating = true;
	private ImageView goToCartCheckBox;
	
	
	@Override
	protected void setupLayout() {
		super.setupLayout();
		
		Button buttonAux = (Button) findViewById(R.id.suscripcionesCloseButton);
		buttonAux.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		suscripcionListView = (ListView) findViewById(R.id.suscripcionListView);
		// Single choice mode is what lets getCheckedItemPosition in addItemToCarrito return the
		// one selected row.
		suscripcionListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		List<LGSuscripcion> suscripcionList = LGEdicion.getSharedInstance().getEdicionSelected().getSuscripcionList(); 
		
		suscripcionListView.setAdapter(new LGSuscripcionAdapter(getApplicationContext(), 0, suscripcionList));
		
		// Veo si alguna suscripción ya esta en la db
		for (int i = 0; i < suscripcionList.size() ; i++ ) {
			if (suscripcionList.get(i).isAlreadyInDB()) {
				suscripcionListView.setItemChecked(i, true); // Si hay uno que ya esta en la db, prendo el check
				break;
			}
		}
		
		goToCartCheckBox = (ImageView) findViewById(R.id.suscripciones_navegar_check_box);
		goToCartCheckBox.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (continueNavigating) {
					goToCartCheckBox.setImageResource(R.drawable.suscripcion_check_off);
				} else {
					goToCartCheckBox.setImageResource(R.drawable.suscripcion_check_on);
				}
				
				continueNavigating = !continueNavigating;
			}
		});
		
		Button aceptarButton = (Button) findViewById(R.id.suscripcionAceptarButton); 
		aceptarButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				addItemToCarrito();
			}
		});
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.suscripciones;
	}

	@Override
	protected int getBackgroundResID() {
		return R.drawable.suscripcion_recuadro;
	}
	

	private void addItemToCarrito() {
		// Gives ListView.INVALID_POSITION when no row is checked, which leads to the alert branch
		// instead of the cart.
		int checkedItem = suscripcionListView.getCheckedItemPosition();
		
		if(checkedItem != ListView.INVALID_POSITION) {
			// Any failure in the cast or the cart insert logs, shows a toast and returns early, so
			// the screen stays open and the user can try again.
			try {
				LGSuscripcion checkedSuscripcion = (LGSuscripcion) suscripcionListView.getAdapter().getItem(checkedItem);
				LGCarrito.addSuscripcionItem(checkedSuscripcion);
			} catch (Exception e) {
				Log.e("LGSuscripcionActivity", "error al intentar guardar en DB la suscripcion " + checkedItem);
				Toast.makeText(this, "No se pudo agregar. Por favor intente mas tarde", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The cart is opened only when the toggle was left false; this screen is closed after
			// a successful add either way.
			if (!continueNavigating) {
				navigateTo(LGCarritoActivity.class);
			}
			
			this.finish();
		} else {
			try {
				showAlertDialog(getApplicationContext().getString(R.string.suscripcion_item_not_selected));
			} catch (Exception e) {
				Log.e("LGSuscripcionActivity", "error al intentar guardar en DB la suscripcion " + checkedItem);
				Toast.makeText(this, "No se pudo agregar. Por favor intente mas tarde", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
