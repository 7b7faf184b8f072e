/*
 * Throttles image loading to three concurrent KJImageView loads through one lazily created
 * instance. Extra requests wait in a stack capped at thirty entries, and each finished load starts
 * the most recently queued view.
 */
package com.pririvel.commons.utils;

import com.pririvel.commons.views.KJImageView;

import java.util.Stack;

public class KJImageLoaderStack {
	
	private static final long serialVersionUID = -1960387333543718507L;
	private static KJImageLoaderStack shareInstance;
	private static int MAX_PARALLEL_LOADING = 3;
	private static int STACK_MAX_SIZE = 30;
	
	private int currentParallelLoading;
	private Stack<KJImageView> imageViewStack = new Stack<KJImageView>();

	
	private KJImageLoaderStack() {};
	
	
	// Class Methods
	public static void addImageViewToStack(KJImageView theImageView) {
		KJImageLoaderStack loaderStack = getShareInstance();
		
		if (loaderStack.currentParallelLoading < MAX_PARALLEL_LOADING) {
			loaderStack.loadAsyncImage(theImageView);
		} else {			
			// When the stack is full, the oldest waiting view at the bottom is dropped, so with 3
			// loads running and 30 views waiting, a new request evicts the first one queued.
			if (loaderStack.imageViewStack.size() >= STACK_MAX_SIZE) {
				loaderStack.imageViewStack.removeElementAt(0);
			}
			
			loaderStack.imageViewStack.push(theImageView);
		}
	}

	public static void removeImageViewFromStack(KJImageView theImageView) {
		KJImageLoaderStack loaderStack = getShareInstance();
		
		loaderStack.imageViewStack.remove(theImageView);
	}
	
	public static void imageLoadingHasFinished() {
		KJImageLoaderStack loaderStack = getShareInstance();
		
		// Every load started through loadAsyncImage must report here exactly once, otherwise the
		// count stays high and queued views are not started.
		loaderStack.currentParallelLoading--;
		if (!loaderStack.imageViewStack.empty() && loaderStack.currentParallelLoading != MAX_PARALLEL_LOADING) { 
			loaderStack.loadAsyncImage(loaderStack.imageViewStack.pop());
		}
	}
	
	private static KJImageLoaderStack getShareInstance() {
		if (shareInstance == null) {
			shareInstance = new KJImageLoaderStack();
		}
		
		return shareInstance;
	}
	
	private void loadAsyncImage(KJImageView theImageView) {
		currentParallelLoading++;
		theImageView.executeAsyncLoading();
	}
		
}
