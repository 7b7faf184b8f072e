/*
 * Shows either the purchasable edition list or the user's library (a categories view) on one
 * screen, and switches the frame's title, buttons and points between the two modes, recording the
 * mode in isBibliotecaOn. Remote loads start through static LGEdicion and LGCategoria calls, each
 * given a RemoteDelegate. Its asyncTaskFinished decides, from the class that finished and the
 * shared selected edition, whether to redraw the list, fetch more edition data or open the detail,
 * reading, promotion or category screens. A ConnectionDelegate, whose receiver is registered in
 * onResume and unregistered in onPause, reloads the home catalog when the app goes offline. Checks
 * against LGCatalogoFilteredActivity keep that subclass from showing the filter button, the exit
 * prompt and the connectivity toasts.
 */
package com.quamelix.visorphone.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pririvel.commons.net.KJConnectionChangeDelegate;
import com.pririvel.commons.net.KJConnectionChangeReceiver;
import com.quamelix.visorphone.R;
import com.quamelix.visorphone.adapters.LGCatalogoListAdapter;
import com.quamelix.visorphone.core.LGApplication;
import com.quamelix.visorphone.customviews.LGAyudaView;
import com.quamelix.visorphone.customviews.catalogo.LGPaginatedListView;
import com.quamelix.visorphone.customviews.categorias.LGCategoriasView;
import com.quamelix.visorphone.dialogs.LGLoginDialog;
import com.quamelix.visorphone.dialogs.LGRegistrarseDialog;
import com.quamelix.visorphone.model.LGCategoria;
import com.quamelix.visorphone.model.LGEdicion;
import com.quamelix.visorphone.model.LGPromocion;
import com.quamelix.visorphone.model.LGRemoteObject;
import com.quamelix.visorphone.model.LGRemoteObjectDelegate;
import com.quamelix.visorphone.model.LGSeccion;
import com.quamelix.visorphone.model.LGUser;

import java.lang.ref.WeakReference;
import java.util.List;

public class LGCatalogoActivity extends LGActivity {
    
    private LGPaginatedListView edicionListView;
    private LGCategoriasView categoriaView;
    /**
     * True while library mode is shown. It is set by loadCatalogoList's library branch and by
     * bibliotecaOptionSelected, and cleared only by catalogoOptionSelected; every call that shows
     * the user's points checks it first, except catalogoOptionSelected.
     */
    private boolean isBibliotecaOn = false;

    //conectividad
    private KJConnectionChangeReceiver connectionReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per activity instance, so its delegate treats only its very first
        // connectivity callback as the creation case, not the first callback after each resume.
        this.connectionReceiver = new KJConnectionChangeReceiver(new ConnectionDelegate(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        LGUser user = LGUser.getSharedInstance();
        // Points are hidden in library mode, so coming back to the screen must not show them there
        // again.
        if( user.isLoggedIn() && !this.isBibliotecaOn ){
            getCommonFrame().showPointsForUser();
        }
        
        Context appContext = getApplicationContext();
        
        IntentFilter networkChangeIntent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the application context; onPause unregisters this same object from that
        // same context, so the two calls must stay paired, since Android throws when unregistering
        // a receiver that is not registered.
        appContext.registerReceiver(this.connectionReceiver, networkChangeIntent);
    }
    
    @Override
    protected void onPause() {
        super.onPause();

        Context appContext = getApplicationContext();
        appContext.unregisterReceiver(this.connectionReceiver);
    }
        
    @Override
    protected void onRestart() {
        super.onRestart();
        this.resetLecturaFiles();
        this.edicionListView.refresh();

        // Nothing more is requested when online or in the filtered subclass; only the unfiltered
        // catalog, while offline, asks for the home catalog again, with the same true flag the
        // library button and the offline handler use.
        if (LGApplication.isOnline() || this instanceof LGCatalogoFilteredActivity){
        }
        else{
            //online o biblioteca no nos importa, refrescar los ùltimos/destacados
            LGEdicion.retrieveCatalogoHome(new RemoteDelegate(this), true);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isBackFromMainCatalog = (KeyEvent.KEYCODE_BACK == keyCode && !((this instanceof LGCatalogoFilteredActivity)) );
        if ( isBackFromMainCatalog){
            DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LGCatalogoActivity.this.finish();
                }
            };
            
            try {
                LGActivity.showAlertYesNoDialog(getString(R.string.commmon_leave_app), acceptListener, getString(R.string.common_text_aceptar), getString(R.string.common_text_cancelar));
            }
            catch (Exception e){
                Log.e("LgCatalogoActivity","error levantando dialog");
            }
            // The back key is consumed even if the dialog fails, so the main catalog closes only
            // through the accept listener.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    
    protected int getLayoutResID() {
        return R.layout.catalogo;
    }


    protected int getBackgroundResID() {
        return R.drawable.background;
    }

   
    //****************************** Layout setup
    protected void setupLayout() {
        // Both views must be looked up before loadCatalogoList reads them; it then sets the title
        // again for the mode it picks.
        super.setupLayout();
        this.edicionListView = (LGPaginatedListView)findViewById(R.id.catalogoItemListView);
        this.categoriaView = (LGCategoriasView)findViewById(R.id.catalogoCategoriasView);
        
        getCommonFrame().setTitle("Catálogo");
        loadCatalogoList();
    }
    
    protected void setupCommonFrame() {
        super.setupCommonFrame();
        setupFrameFirstButton(); //user
        getCommonFrame().getInfoButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(3);
            }
        });

        getCommonFrame().getCarritoButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( LGApplication.isOnline() ){
                    LGUser user = LGUser.getSharedInstance();
                    if( user.isLoggedIn() ){
                        LGActivity.navigateTo(LGCarritoActivity.class);
                    }
                    else{
                        // Guests who tap the cart get the same dialog id that the login button
                        // opens.
                        showDialog(0);
                    }
                }
                else{
                    LGActivity.showAlertDialog(LGCatalogoActivity.this.getApplicationContext().getString(R.string.offline_not_available));
                }
            }
        });
        
        getCommonFrame().getHomeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bibliotecaOptionSelected();
            }
        });
        // The screen starts in catalog mode: the home button shows the library icon, and the
        // bottom back button, which returns to the catalog, stays hidden until library mode.
        getCommonFrame().getHomeButton().setBackgroundResource(R.drawable.catalogo_detalle_on_botonbiblioteca);

        getCommonFrame().getBackBottomButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                catalogoOptionSelected();
            }
        });
        getCommonFrame().getBackBottomButton().setVisibility(View.GONE);
        
        // LGCatalogoFilteredActivity overrides this hook, so in that subclass the filter button
        // gets no listener and the category name is set as the title instead.
        setupFrameForActivityVersion();
    }
    
    @Override
    protected String getActivityTitle() {
        return "";
    }
    
    @Override
    protected void dialogWasDismissed(DialogInterface theDialog) {
        LGUser user = LGUser.getSharedInstance();
        if( ( theDialog instanceof LGLoginDialog ) || ( theDialog instanceof  LGRegistrarseDialog ) ){
            // The different-user flag is cleared before the reload, so a later dismissal does not
            // reload the catalog a second time.
            if( user.isLoggedIn() && user.isDiffentUserLogged() ){
                user.resetDiffentUserLogged();
                reloadCatalogo(); //hubo un cambio de usuario, recargo el catalogo por las dudas
            }
        }
        
        if( user.isLoggedIn() && !this.isBibliotecaOn ){
            getCommonFrame().showPointsForUser();
        }
    }
    
    private void loadCatalogoList(){
        // The mode is read from LGEdicion's shared state, not from isBibliotecaOn, and the library
        // branch never applies to the filtered subclass.
        if (LGEdicion.isBibliotecaDisplayed() && !(this instanceof LGCatalogoFilteredActivity) ){ //si no estoy ya filtrado
            this.edicionListView.setVisibility(View.GONE);
            this.categoriaView.setVisibility(View.VISIBLE);
            getCommonFrame().getFiltrosButton().setVisibility(View.GONE);
            // The hidden edition list loses its adapter, while the categories view builds its own
            // list.
            this.edicionListView.resetAdapter();
            this.categoriaView.setupCategoriaList();
            getCommonFrame().setTitle("Biblioteca");
            getCommonFrame().hideUserPoints();
            getCommonFrame().getInfoButton().setVisibility(View.GONE);
            getCommonFrame().getCarritoButton().setVisibility(View.GONE);

            getCommonFrame().getHomeButton().setVisibility(View.GONE);
            getCommonFrame().getBackBottomButton().setVisibility(View.VISIBLE);
            this.isBibliotecaOn = true;
        }
        else{
            this.categoriaView.setVisibility(View.GONE);
            this.edicionListView.setVisibility(View.VISIBLE);
            getCommonFrame().setTitle("Catálogo");
            getCommonFrame().getInfoButton().setVisibility(View.VISIBLE);
            getCommonFrame().getCarritoButton().setVisibility(View.VISIBLE);
            getCommonFrame().getHomeButton().setVisibility(View.VISIBLE);
            if( !(this instanceof LGCatalogoFilteredActivity) ){
                getCommonFrame().getFiltrosButton().setVisibility(View.VISIBLE);
                getCommonFrame().getBackBottomButton().setVisibility(View.GONE);
            }else{
                getCommonFrame().getBackBottomButton().setVisibility(View.VISIBLE);
            }
            //Si es un activity filtrado no muestra el boton de filtros
            
            LGUser user = LGUser.getSharedInstance();
            // This branch does not reset isBibliotecaOn, so points appear only if that field is
            // already false.
            if( user.isLoggedIn() && !this.isBibliotecaOn ){
                getCommonFrame().showPointsForUser();
            }
            
            //refresh adapter
            List<LGEdicion> edicionList = LGEdicion.getSharedInstance().getEdiciones();
            // The adapter is rebuilt from the shared edition list each time, so the list shows
            // whatever the last remote load stored.
            this.edicionListView.resetAdapter();
            this.edicionListView.setAdapter(new LGCatalogoListAdapter(
                    getApplicationContext(),
                    R.layout.catalogo_item_list_view,
                    edicionList ));
        }
    }
    
    
    /**
     * Only one of the two listeners is attached, chosen by the login state at call time;
     * reloadCatalogo calls this again so the button follows login and logout.
     */
    private void setupFrameFirstButton(){
        LGUser user = LGUser.getSharedInstance();
        if( user.isLoggedIn() ){
            getCommonFrame().showPointsForUser();
            
            getCommonFrame().getLogoutButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( LGApplication.isOnline() ){
                        logout();
                    }
                    else{
                        LGActivity.showAlertDialog(LGCatalogoActivity.this.getApplicationContext().getString(R.string.offline_not_available));
                    }
                }
            });
        }
        else{
            getCommonFrame().getLoginButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(0);
                }
            });
        }
    }
    
    protected void setupFrameForActivityVersion() {
        getCommonFrame().getFiltrosButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( LGApplication.isOnline() ){
                    // The reply arrives in asyncTaskFinished: unless the library is displayed, a
                    // category reply falls to its last branch and opens LGCategoriasActivity.
                    LGCategoria.retrieveCategorias(new RemoteDelegate(LGCatalogoActivity.this));
                }
                else{
                    LGActivity.showAlertDialog(LGCatalogoActivity.this.getApplicationContext().getString(R.string.offline_not_available));
                }
            }
        });
    }
    
    private void logout() {
        // Clearing the selected edition before the reload makes the delegate take its no-selection
        // path, hiding the loading dialog and redrawing the list instead of opening an edition.
        LGUser.logout();
        LGEdicion.getSharedInstance().setEdicionSelected(null);
        getCommonFrame().hideUserPoints();
        reloadCatalogo();
    }
    
    private void reloadCatalogo(){
        setupFrameFirstButton();
        this.edicionListView.resetAdapter();
        // The delegate hides this loading dialog when a reply comes back with no selected edition.
        LGActivity.showLoadingDialog();
        LGEdicion.retrieveCatalogoHome(new RemoteDelegate(this), false);
    }
    
    
    //ayuda
    private void displayAyudaScreen(){
        LGUser user = LGUser.getSharedInstance();
        // The help overlay is added on top of the root layout only for a logged-in user when
        // LGUser says it should be shown; the delegate calls this after each redraw of the
        // unfiltered list.
        if( user.isLoggedIn() && LGUser.shouldDisplayHelpScreen() ){
            LGAyudaView ayudaView = new LGAyudaView( getApplicationContext() );
            ViewGroup rootLayout = (ViewGroup)findViewById(R.id.commonRootLayout);
            rootLayout.addView(ayudaView);
        }
    }


    /**
     * The delegate for requests started from this screen's rows (opening an edition, the promotions).
     */
    public LGRemoteObjectDelegate getRemoteDelegate() {
        // A new delegate is made for each request, so its edicionToOpen starts out empty.
        return new RemoteDelegate(this);
    }

    //********************************** Delegate
    private static class RemoteDelegate implements LGRemoteObjectDelegate{
        /**
         * Weak, so a pending request does not keep a closed activity in memory; a reply that
         * arrives after the activity is collected still navigates but skips the redraw.
         */
        private WeakReference< LGCatalogoActivity > activityReference;
        /**
         * Set when this delegate requests an edition's user-specific data, so a later edition
         * reply does not request it again; it is cleared when the sections arrive.
         */
        private LGEdicion edicionToOpen;

        private RemoteDelegate(LGCatalogoActivity theActivity) {
            this.activityReference = new WeakReference< LGCatalogoActivity >(theActivity);
        }
        
        //********************************** LGRemoteObjectDelegate
        @Override
        public void asyncTaskFinished(
                Class<? extends LGRemoteObject> theCalledClass) {
            // Edition replies, and category replies while the library is shown, go through the
            // edition-opening steps below.
            if( theCalledClass.equals(LGEdicion.class) ||
                    ( theCalledClass.equals(LGCategoria.class) && ( LGEdicion.isBibliotecaDisplayed() ) ) ){ 
                LGEdicion edicionSelected = LGEdicion.getSharedInstance().getEdicionSelected();
                
                if( edicionSelected == null ){
                    LGActivity.hideLoadingDialog();
                }
                else{
                    // First step: a selected edition with no service name still lacks data, so it
                    // is fetched by user and edition id with this same delegate, and execution
                    // goes on to redraw the list meanwhile.
                    if( ( this.edicionToOpen == null ) && ( edicionSelected.getServiceName() == null ) ){ 
                        /* la edicion no tiene informacion, hay que pedir mas info */
                        this.edicionToOpen = edicionSelected;
                        edicionSelected.retrieveEdicionByUserIdAndEdicionId( this );
                    }
                    else if( edicionSelected.getServiceName() == LGEdicion.GET_EDICION_BY_USER_ID_SERVICE ){
                        LGEdicion.getSharedInstance().setEdicionSelected(null);
                        LGEdicion.retrieveEdicionDetail(edicionSelected.getId(), this, false); 
                        return;
                    }
                    else if(  LGEdicion.getSharedInstance().getServiceName() == LGEdicion.GET_EDICION_DETAIL_SERVICE ){
                        LGEdicion.setComingFromCatalogo(true); 
                        LGActivity.navigateTo(LGDetalleActivity.class);
                        return;
                    }
                }

                LGCatalogoActivity activity = activityReference.get();
                if( activity != null ){
                    // The filtered variant does not redraw itself; it goes back to the root
                    // catalog activity instead.
                    if(! (activity instanceof LGCatalogoFilteredActivity ) ){                        
                        activity.loadCatalogoList();
                        activity.displayAyudaScreen();
                    }
                    else{
                        LGActivity.returnToRootActivity(LGCatalogoActivity.class);
                    }
                }
            }
            else if( theCalledClass.equals(LGPromocion.class) ){ 
                LGActivity.navigateTo(LGPromocionActivity.class);
            }
            else if( theCalledClass.equals(LGSeccion.class) ){
                // Section data means the edition is ready to read; edicionToOpen is cleared so the
                // next selection starts from the first step.
                LGActivity.hideLoadingDialog();
                this.edicionToOpen = null;
                LGActivity.navigateTo(LGLecturaActivity.class);
            }
            else{ 
                LGActivity.navigateTo(LGCategoriasActivity.class);
            }
        }   
    }
    
    protected void bibliotecaOptionSelected(){
        LGUser user = LGUser.getSharedInstance();
        // The library is only for logged-in users; guests get the login dialog id.
        if( !user.isLoggedIn() ){
            showDialog(0);
        }
        else{
            edicionListView.resetAdapter();
            
            // cargar los destacados / ultimos
            LGEdicion.retrieveCatalogoHome( new RemoteDelegate(LGCatalogoActivity.this), true );

            getCommonFrame().setTitle("Biblioteca");
            getCommonFrame().hideUserPoints();
            getCommonFrame().getInfoButton().setVisibility(View.GONE);
            getCommonFrame().getCarritoButton().setVisibility(View.GONE);
            getCommonFrame().getHomeButton().setVisibility(View.GONE);
            getCommonFrame().getFiltrosButton().setVisibility(View.GONE);
            getCommonFrame().getBackBottomButton().setVisibility(View.VISIBLE);
            this.isBibliotecaOn = true;
        }
    }
    
    protected void catalogoOptionSelected(){
        // Unlike the library button, going back to the catalog needs a connection, because it
        // requests the editions for the current user id.
        if (!LGApplication.isOnline()){
            LGActivity.showAlertDialog(LGApplication.getAppContext().getString(R.string.offline_not_available));
        }
        else{
            //todas las ediciones
            this.edicionListView.resetAdapter();
            LGEdicion.retrieveEdicionesAComprarAndResetPage(
                    LGUser.getSharedInstance().getUserId(), new RemoteDelegate( LGCatalogoActivity.this ));
            
            getCommonFrame().setTitle("Catálogo");
            getCommonFrame().getInfoButton().setVisibility(View.VISIBLE);
            getCommonFrame().getCarritoButton().setVisibility(View.VISIBLE);
            getCommonFrame().getHomeButton().setVisibility(View.VISIBLE);            
            getCommonFrame().getFiltrosButton().setVisibility(View.VISIBLE);
            getCommonFrame().getBackBottomButton().setVisibility(View.GONE);
            getCommonFrame().showPointsForUser();
            this.isBibliotecaOn = false;
        }
    }
    
    
    private static class ConnectionDelegate implements KJConnectionChangeDelegate{
        private WeakReference< LGCatalogoActivity > activityReference;
        private boolean lastStatus;
        private boolean isActivityBeingCreated;

        private ConnectionDelegate(LGCatalogoActivity theActivity) {
            this.activityReference = new WeakReference<LGCatalogoActivity>(theActivity);
            this.isActivityBeingCreated = true;
        }

        public void connectionHasChanged(boolean isAppOnline){            
            // The first callback only records the state and shows a toast. For example, online at
            // start, then offline: a toast saying online, then a reload and a toast saying
            // offline; a second offline callback does nothing.
            if( this.isActivityBeingCreated ){ 
                this.isActivityBeingCreated = false;
                this.lastStatus = isAppOnline;
                this.showToast(isAppOnline);
            }
            else{ 
                LGCatalogoActivity activity = this.activityReference.get();
                if( (this.lastStatus != isAppOnline) && (activity != null) ){
                    if( !isAppOnline ){
                        // Only a change to offline reloads the home catalog; a change to online
                        // just shows the toast.
                        LGEdicion.retrieveCatalogoHome(new RemoteDelegate(activity), true);
                    }
                    
                    this.showToast(isAppOnline);
                }

                // Updated even when the activity is gone, so the next comparison uses the latest
                // state.
                this.lastStatus = isAppOnline;
            }
        }
        
        private void showToast(boolean isAppOnline){
            LGCatalogoActivity activity = this.activityReference.get();
            //mostrar toast solo si no es instancia de filtrado
            if( activity == null || !(activity instanceof LGCatalogoFilteredActivity) ){
                // Uses the application context so the toast can still appear after the activity is
                // collected, which is also why a null reference still gets one.
                Toast.makeText(LGApplication.getAppContext(), LGApplication.getAppContext().getResources().getString(R.string.cargando_versi_n_) +" " + (isAppOnline?"online":"offline"), Toast.LENGTH_SHORT).show();
            }
        }
    };

}
