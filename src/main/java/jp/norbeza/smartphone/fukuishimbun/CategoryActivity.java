/*
 * Category screen that fills in the hooks of SuperCategoryActivity. setupActionBar replaces the
 * home affordance with a white-tinted information icon and makes the toolbar's settings button
 * open SettingActivity. The custom menu hook only logs the selected id. onCreate looks up the
 * account-name view and the app bar after the superclass has run.
 */
package jp.norbeza.smartphone.fukuishimbun;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.appbar.AppBarLayout;

import jp.norbeza.smartphone.fukuishimbun.ui.category.SuperCategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.SettingActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

public class CategoryActivity extends SuperCategoryActivity {
    private AppBarLayout appBarLayout;
    private TextView accountNameView;

    /**
     * The icon is tinted with the white color resource under the current theme before it is set as
     * the home-as-up indicator.
     */
    @Override
    public void setupActionBar(final ActionBar actionBar){
        // setup theme-aware custom icon to replace home affordance on the left side
        final VectorDrawableCompat navIcon = VectorDrawableCompat.create(getResources(), R.drawable.vector_ic_information, getTheme());
        final int iconColor = ResourcesCompat.getColor(getResources(), R.color.white, getTheme());
        navIcon.setTint(iconColor);
        actionBar.setHomeAsUpIndicator(navIcon);

        actionBar.setDisplayHomeAsUpEnabled(true);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar layout must contain button_settings; otherwise findViewById returns null and
        // setOnClickListener throws.
        Button settings = (Button) toolbar.findViewById(R.id.button_settings);
        settings.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DebugLog.debug(DebugLog.getCallerLocation(), " onClick : settings");
                Intent intent = new Intent(CategoryActivity.this, SettingActivity.class);
                // With SINGLE_TOP and CLEAR_TOP, an existing SettingActivity in the task has the
                // activities above it cleared and receives the intent, instead of a second copy
                // being created. The request code is 0.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 0);
            }
        });

    }

    /**
     * Returns false for every id, so no item is reported as handled here.
     */
    @Override
    public boolean onCustomMenuItemSelected(MenuItem item) {

        final int id = item.getItemId();
        DebugLog.debug(DebugLog.getCallerLocation(), "id=["+id+"]");

        return false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lookups run after super.onCreate; if the layout set by then lacks these ids, the
        // fields stay null.
        accountNameView =((TextView)findViewById(R.id.mTvAccName));
        appBarLayout = ((AppBarLayout) findViewById(R.id.appbar));

   }
}
