/*
 * Shows the list of the application's categories: setupLayout fills the categories view, the
 * frame's bottom back button closes the screen, and the title comes from a string resource.
 */
package com.quamelix.visorphone.activities;

import android.view.View;

import com.quamelix.visorphone.R;
import com.quamelix.visorphone.core.LGApplication;
import com.quamelix.visorphone.customviews.categorias.LGCategoriasView;

/**
 * 
 * Actividad que muestra el listado de categorias de la aplicación.
 * @see LGCategoriasView
 *
 */
public class LGCategoriasActivity extends LGActivity {

    @Override
    protected int getLayoutResID() {
        return R.layout.categorias;
    }


    protected int getBackgroundResID() {
        return R.drawable.background;
    }


    @Override
    protected void setupLayout(){
        super.setupLayout();
        
        LGCategoriasView categoriasView = (LGCategoriasView)findViewById(R.id.categoriasView);
        categoriasView.setupCategoriaList();
    }

    @Override
    protected void setupCommonFrame() {
        super.setupCommonFrame();
        getCommonFrame().getBackBottomButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing pops this screen, for example back to the catalog that opened it after
                // a category request.
                finish();
            }
        });
    }
    
    @Override
    protected String getActivityTitle(){
        return LGApplication.getAppContext().getResources().getString(R.string.categorias_titulo);
    }    
}
