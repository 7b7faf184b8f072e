package com.quamelix.visorphone.activities;

import android.util.Log;

import com.quamelix.visorphone.model.LGCategoria;
import com.quamelix.visorphone.model.LGEdicion;

/**
 *  
 * Actividad encargada de mostrar un catalogo filtrado por categorias.
 * @see LGCatalogoActivity
 *
 */
public class LGCatalogoFilteredActivity extends LGCatalogoActivity { 

    /**
     * Clears the shared category filter so later catalog screens are not left filtered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LGEdicion.resetCategoriaFilter();
    }
    
    //****************************** Layout setup
    @Override
    protected void setupLayout() {
        super.setupLayout();
        setupFrameForActivityVersion(); // el layout del catalogo repone "Catálogo"
    }
    
    /**
     * Modifico el titulo para mostrar el nombre de la categoria elegida.
     */
    @Override
    protected void setupFrameForActivityVersion(){
        // Not calling super leaves the filtros button without a listener. A null filter is caught
        // and logged, and the title is left unchanged.
        LGCategoria categoriaFilter = LGEdicion.getSharedInstance().getCategoriaFilter();
        try{
            getCommonFrame().setTitle(categoriaFilter.getNombre());
        }
        catch( Exception e ){
            Log.e("LGCatalogoFilteredAct","error seteando title");
        }
    }
    
}
