/*
 * Shows an image fetched in the background inside a frame with a progress bar, and acts as the
 * KJImageLoader delegate that supplies the url and target size and receives the bitmap.
 * loadAsyncImage records the request, shows the spinner and queues the view on KJImageLoaderStack,
 * but no loading starts until executeAsyncLoading creates the loader. onLoadingFinished hides the
 * spinner, shows a non-null bitmap and reports its size to the optional KJImageViewDelegate.
 */
package com.pririvel.commons.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pririvel.commons.utils.KJImageLoader;
import com.pririvel.commons.utils.KJImageLoaderDelegate;
import com.pririvel.commons.utils.KJImageLoaderStack;
import com.quamelix.visorphone.R;

public class KJImageView extends FrameLayout implements KJImageLoaderDelegate {

	/**
	 * Url and target size of the current request; the loader reads them back through the getters
	 * below.
	 */
	private String imageUrl;
	private float imageWidth;
	private float imageHeight;
	private KJImageLoader imageLoader;
	private KJImageViewDelegate imageDelegate;
	
	
	public KJImageView(Context context) {
		super(context);
		setupView(context);
	}
	
	public KJImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}
	
	
	// Public Methods
	public void loadAsyncImage(String theUrl, int theWidth, int theHeight) {
		imageUrl = theUrl;
		imageWidth = theWidth;
		imageHeight = theHeight;
		
		// a loader still running for a previous url does not deliver to this view
		if (imageLoader != null) {
			imageLoader.setDelegate(null);
			imageLoader = null;
		}
		
		// The spinner stays visible until onLoadingFinished runs for this request.
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.imageViewProgressBar);
		progressBar.setVisibility(View.VISIBLE);
		
		KJImageLoaderStack.addImageViewToStack(this);
	}
	
	public void executeAsyncLoading() {
		// Each call starts a new loader with this view as delegate; a later loadAsyncImage
		// detaches it again.
		imageLoader = new KJImageLoader(this);
		imageLoader.execute();
	}
	
	public void setImageDelegate(KJImageViewDelegate theDelegate) {
		imageDelegate = theDelegate;
	}
	
	public void setImageBitmap(Bitmap theBitmap) {
		ImageView container = (ImageView) findViewById(R.id.imageViewContainer);
		container.setImageBitmap(theBitmap);
	}
	
	// KJImageLoaderDelegate
	@Override
	public float getImageWidth() {
		return imageWidth;
	}

	@Override
	public float getImageHeight() {
		return imageHeight;
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	@Override
	public void onLoadingFinished(Bitmap bmp) {
		// Cleared first so a later loadAsyncImage has nothing to detach. A null bitmap hides the
		// spinner but keeps whatever image was shown before, and the delegate is not told.
		imageLoader = null;
		
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.imageViewProgressBar);
		progressBar.setVisibility(View.GONE);
		
		if (bmp != null) {
			setImageBitmap(bmp);
			
			if (imageDelegate != null) {
				imageDelegate.imageLoaded(bmp.getWidth(), bmp.getHeight());
			}
		}
	}
	
	// Private Methods
	private void setupView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.kj_image_view, this, true);
	}
}
