/*
 * Splash screen whose setupLayout starts the home retrieval and, when it completes, replaces
 * itself with the catalogue.
 */
package com.quamelix.visorphone.activities;

import android.content.Intent;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.core.LGApplication;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.model.LGRemoteObject;
import com.quamelix.visorphone.model.LGRemoteObjectDelegate;

import java.lang.ref.WeakReference;

/**
 * Pantalla de inicio: carga la home del catalogo (online) o la biblioteca guardada (offline) y
 * despues abre el catalogo.
 */
public class LGSplashActivity extends LGActivity {

	@Override
	protected int getLayoutResID() {
		return R.layout.splash;
	}

	@Override
	protected void setupLayout() {
		super.setupLayout();

		// The offline flag is the inverse of connectivity, read once at startup.
		LGEdicion.retrieveCatalogoHome(new RemoteDelegate(this), !LGApplication.isOnline());
	}

	private void openCatalogo() {
		startActivity(new Intent(this, LGCatalogoActivity.class));
		// finish keeps the splash out of the back stack.
		finish();
	}

	//********************************** Delegate
	private static class RemoteDelegate implements LGRemoteObjectDelegate {
		/**
		 * Weak, so a pending retrieval does not keep a closed splash alive.
		 */
		private WeakReference<LGSplashActivity> activityReference;

		private RemoteDelegate(LGSplashActivity theActivity) {
			this.activityReference = new WeakReference<LGSplashActivity>(theActivity);
		}

		@Override
		public void asyncTaskFinished(Class<? extends LGRemoteObject> theCalledClass) {
			LGSplashActivity activity = this.activityReference.get();
			// A result arriving after the splash was collected or started finishing opens nothing.
			if (activity != null && !activity.isFinishing()) {
				activity.openCatalogo();
			}
		}
	}
}
