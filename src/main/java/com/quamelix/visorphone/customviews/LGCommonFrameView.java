/*
 * Shared header and footer frame for screens, built from one layout that holds every possible
 * button. Each button getter finds its view and also makes it visible, so a screen shows exactly
 * the buttons it asks for. The login, logout and back getters reuse the same first and second
 * slots and only swap their backgrounds. The frame can also show a page counter and fade itself in
 * or out. It fetches the user's reader points from a SOAP service on a background task and stores
 * the result in the shared LGUser before showing it.
 */
package com.quamelix.visorphone.customviews;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.model.LGCategoria;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.model.LGUser;
import com.quamelix.visorphone.net.LGRemoteRequest;
import com.quamelix.visorphone.utils.FontUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class LGCommonFrameView extends FrameLayout {

	public LGCommonFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.common_frame_view, this, true);
	}
	
	/**
	 * Every public getter relies on this visibility side effect, so a button in the layout stays
	 * hidden until some code asks for it.
	 */
	private Button getButton(int theId)
	{
		Button button = (Button)findViewById(theId);
		button.setVisibility(View.VISIBLE);
		return button;
	}
	
	public void setTitle(String theTitle) {
		
		TextView titleTexiView = (TextView) findViewById(R.id.commonFrameTitle);
		titleTexiView.setTypeface(FontUtils.getHelveticaNeueBold());
		titleTexiView.setText(theTitle);
	}
	
	/**
	 * Uses the same slot as getLogoutButton, so when both are called only the background changes
	 * and the last call wins.
	 */
	public Button getLoginButton()
	{
		Button loginButton = getLoginOrLogoutButton();
		loginButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.catalogo_botonlogin));
		return loginButton;
	}
	
	public Button getLogoutButton()
	{
		Button logoutButton = getLoginOrLogoutButton();
		logoutButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.catalogo_botonlogout));
		return logoutButton;
	}

	/**
	 * When no category filter is set, this is the same view as the login or logout button, so
	 * whichever getter is called last decides how it looks.
	 */
	public Button getBackButton()
	{
		Button backButton = getButton(R.id.commonFrameFirstButton);
		backButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.catalogo_detalle_on_botonvolver));
		return backButton;
	}	
	
	public Button getShareButton()
	{
		return getButton(R.id.commonFrameSecondButton);
	}
	
	public Button getInfoButton()
	{
		return getButton(R.id.commonFrameInfoButton);		
	}	
	
	public Button getFiltrosButton()
	{
		return getButton(R.id.commonFrameFiltrosButton);
	}
	
	public Button getThumbnailsBarButton()
	{
		return getButton(R.id.commonFrameThumbnailsBarButton);
	}
	
	public Button getBackBottomButton()
	{
		return getButton(R.id.commonFrameBackButton);
	}
	
	public Button getCarritoButton()
	{
		return getButton(R.id.commonFrameCarritoButton);
	}

	public Button getHomeButton()
	{
		return getButton(R.id.commonFrameHomeButton);
	}
	
	public void showPointsForUser () {
		final ImageView coinImage = (ImageView)findViewById(R.id.coinPuntosLector);
		final TextView textPoints = (TextView)findViewById(R.id.textoPuntosLector);
		// The network call runs in doInBackground, and onPostExecute runs on the UI thread, so the
		// point views are changed only there.
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... theVoids) {
				try {
					return getPuntosLectorForUser(LGUser.getSharedInstance().getUserId());
				} catch(Exception ex) {
					Log.e("VisorApp", "LGCommonFrameView - showPointsForUser", ex);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Integer puntos) {
				// On null nothing is stored and the point views keep whatever state they already
				// had.
				if (puntos != null) {
					LGUser.getSharedInstance().setPuntosLector(puntos);
					textPoints.setVisibility(View.VISIBLE);
					coinImage.setVisibility(View.VISIBLE);
					textPoints.setText(puntos+"");
				}
			}
		}.execute();
	}
	
	public void hideUserPoints() {
		ImageView coinImage = (ImageView)findViewById(R.id.coinPuntosLector);
		TextView textPoints = (TextView)findViewById(R.id.textoPuntosLector);
		textPoints.setText("");
		coinImage.setVisibility(View.INVISIBLE);
		textPoints.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Blocking SOAP 1.1 call with dotNet encoding that sends idusuario and parses the response's
	 * string form as an Integer. It must run off the UI thread, as showPointsForUser does.
	 */
	protected int getPuntosLectorForUser(int idusuario) {
		AttributeContainer response = null;

		final String METHOD_NAME = "get_creditos_usuario";
		final String NAMESPACE = "http://reader.example/";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		request.addProperty("idusuario", idusuario);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.dotNet = true;
		
		String URL = "http://www.reader.example:8082/LGWS.asmx";

		HttpTransportSE androidHttpTransportSE = new HttpTransportSE(URL);

		try {
			Log.i(LGRemoteRequest.class.getName(),
					"comenzando la llamada al server. Action: ");

			final String soapAction = NAMESPACE + METHOD_NAME;
			androidHttpTransportSE.call(soapAction, envelope);

			response = (AttributeContainer) (envelope
					.getResponse());

		} catch (SocketTimeoutException ste) {
			Log.e("ReaderApp", "LGRemoteRequest - doInBackground", ste);
			// A timeout does not throw here; it puts a placeholder response in its place, which
			// then goes through the same Integer parse as a real reply.
			response = new SoapObject(NAMESPACE, "ConnectionTimeout");
		} catch (XmlPullParserException e) {
			Log.e("ReaderApp", "LGRemoteRequest - doInBackground", e);
			throw new RuntimeException(e);
		} catch (IOException e) {
			Log.e("ReaderApp", "LGRemoteRequest - doInBackground", e);
			throw new RuntimeException(e);
		}
		return Integer.valueOf(response.toString());
	}
	
	public void displayCurrentPageNumber(int theNewPage, int theTotalPages)
	{
		// Clamps the page to the total, so page 12 of 10 shows as "10/10".
		int page = theNewPage > theTotalPages ? theTotalPages : theNewPage;
		
		TextView currentPageNumber = (TextView) findViewById(R.id.commonFramePageNumberTextView);
		currentPageNumber.setText(page + "/" + theTotalPages);
		currentPageNumber.setVisibility(VISIBLE);
	}

	public void toggle()
	{
		toggleWithTime(0);
	}
	
	public void toggleWithAnimation()
	{
		toggleWithTime(500);
	}	
	
	public void setupLecturaHeader()
	{
		LinearLayout headerContainer = (LinearLayout) findViewById(R.id.commonFrameHeaderContainer);
		headerContainer.setBackgroundColor(getResources().getColor(R.color.black_transparent));
		
		ImageView lecturaLogoView = (ImageView) findViewById(R.id.commonFrameLogoLecturaView);
		lecturaLogoView.setVisibility(VISIBLE);
	}
	
	public Button getLoginOrLogoutButton()
	{
		Button loginOrLogoutButton;
		// With a category filter active, the login or logout button moves to the second slot, the
		// same view getShareButton returns, which leaves the first slot for the back button.
		LGCategoria categoriaFilter = LGEdicion.getSharedInstance().getCategoriaFilter();
		if (categoriaFilter == null) {
			loginOrLogoutButton = getButton(R.id.commonFrameFirstButton);
		}
		else {
			loginOrLogoutButton = getButton(R.id.commonFrameSecondButton);
		}
		return loginOrLogoutButton;		
	}
	
	private void toggleWithTime(int theAnimationTime)
	{
		// Alpha is 1 when the frame is currently visible, so a visible frame fades from 1 to 0 and
		// ends INVISIBLE, while a hidden one fades from 0 to 1 and ends VISIBLE.
		final int initialAlpha = getVisibility() == View.VISIBLE ? 1 : 0;
		AlphaAnimation alphaAnimation = new AlphaAnimation(initialAlpha, 1 - initialAlpha);
		// A duration of 0, as toggle passes, still goes through the listener, so the visibility
		// switch happens when the animation ends rather than at once.
		alphaAnimation.setDuration(theAnimationTime);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				LGCommonFrameView.this.setVisibility(initialAlpha == 1 ? INVISIBLE : VISIBLE);
			}
		});
		startAnimation(alphaAnimation);
	}
}
