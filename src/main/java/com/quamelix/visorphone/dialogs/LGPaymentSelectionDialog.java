/*
 * Dialog that lets the user pick exactly one card payment service and then passes that choice to
 * the cart screen. Each option has a checkbox and a surrounding frame that share one click
 * listener. selectService keeps the checkboxes acting as a single-choice group. Accepting closes
 * the dialog and hands the selected service string to LGCarritoActivity.payCreditCardWith.
 */
package com.quamelix.visorphone.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.activities.LGCarritoActivity;

/**
 * Eleccion del medio de pago con tarjeta: DineroMail, PayPal o HSBC (uno solo a la vez).
 */
public class LGPaymentSelectionDialog extends Dialog {

	/** LGPagoTarjetaActivity toma el medio vacio como HSBC. */
	private static final String[] SERVICES = { "dineromail", "paypal", "" };
	
	private LGCarritoActivity carritoActivity;
	private CheckBox[] checkBoxes;
	/**
	 * Index into both SERVICES and checkBoxes, so the two arrays and the frames must stay in the
	 * same order. It starts at the first option.
	 */
	private int serviceSelected = 0;

	public LGPaymentSelectionDialog(Activity theActivity, LGCarritoActivity theCarritoActivity) {
		super(theActivity, R.style.CustomDialogTheme);
		setContentView(R.layout.payment_pop_up);

		this.carritoActivity = theCarritoActivity;
		setupLayout();
	}

	private void setupLayout() {
		this.checkBoxes = new CheckBox[] {
				(CheckBox) findViewById(R.id.paymentCheckBox1),
				(CheckBox) findViewById(R.id.paymentCheckBox2),
				(CheckBox) findViewById(R.id.paymentCheckBox3) };
		FrameLayout[] frames = new FrameLayout[] {
				(FrameLayout) findViewById(R.id.dineroMailFrame),
				(FrameLayout) findViewById(R.id.paypalFrame),
				(FrameLayout) findViewById(R.id.hsbcFrame) };

		for (int i = 0; i < this.checkBoxes.length; i++) {
			// Copied to a final local so each listener keeps its own index rather than the loop
			// variable.
			final int index = i;
			View.OnClickListener selectListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectService(index);
				}
			};
			this.checkBoxes[i].setOnClickListener(selectListener);
			// Tapping the frame selects the option just as tapping its checkbox does.
			frames[i].setOnClickListener(selectListener);
		}
		selectService(0);

		Button closeButton = (Button) findViewById(R.id.pagoCloseButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button acceptButton = (Button) findViewById(R.id.pagosAceptarButton);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The service is read at tap time, so it reflects the last selection. The cart
				// activity is passed both as receiver and as argument.
				carritoActivity.payCreditCardWith(SERVICES[serviceSelected], carritoActivity);
			}
		});
	}

	/**
	 * A CheckBox toggles itself on click, so re-tapping the checked box would clear it. Setting
	 * every box from theIndex afterwards leaves exactly one checked.
	 */
	private void selectService(int theIndex) {
		this.serviceSelected = theIndex;
		for (int i = 0; i < this.checkBoxes.length; i++) {
			this.checkBoxes[i].setChecked(i == theIndex);
		}
	}
}
