/*
 * Hosts the signed-in Preflight home screen: a toolbar with a navigation drawer (profile row,
 * three link options and a legal row) beside a container holding a PreflightProjectsFragment.
 * onCreate builds the option list of label/URI pairs from string resources, hands it to
 * PreflightDrawerAdapter, wires the toolbar to an ActionBarDrawerToggle and commits the fragment.
 * Each onStart may redirect: to the last opened publication when one is saved in preferences, and
 * to the login screen when the user is not authenticated. The toggle is kept in step through
 * onPostCreate and onConfigurationChanged, and Back closes an open drawer before leaving.
 */
package com.adobe.symposium2017.preflightview;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.utils.DpsActivity;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class PreflightDrawerActivity extends DpsActivity {
    private DrawerLayout _drawerLayout;
    private RecyclerView _drawerList;
    private PreflightDrawerAdapter _drawerAdapter;
    /**
     * Label and target URI for each middle row of the drawer; the adapter adds a profile row
     * before them and one row after, so these three entries give five rows, with position p
     * showing entry p-1.
     */
    private List<Pair<String, Uri>> _drawerOptions;
    private ActionBarDrawerToggle _drawerToggle;
    private Toolbar _toolbar;
    private TextView _title;

    /**
     * Set in the constructor; onStart reads the keys "PreflightPublication" and
     * "PreflightOrientation" from it.
     */
    @Inject PreferencesService _preferencesService;

    /**
     * Injection runs at construction so the preferences service is ready before any lifecycle
     * callback uses it.
     */
    public PreflightDrawerActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preflight_drawer);

        // setup Drawer
        _drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        _drawerList = (RecyclerView) findViewById(R.id.left_drawer);

        // create static Drawer options
        _drawerOptions = new ArrayList<>();
        // The order of these adds is the order of rows in the drawer, starting at position 1 below
        // the profile row.
        _drawerOptions.add(new Pair<>(
                getResources().getString(R.string.preflight_drawer_terms_of_use),
                UriUtils.stringToAndroidUri(getResources().getString(R.string.preflight_drawer_terms_of_use_url))));
        _drawerOptions.add(new Pair<>(
                getResources().getString(R.string.preflight_drawer_privacy_policy),
                UriUtils.stringToAndroidUri(getResources().getString(R.string.preflight_drawer_privacy_policy_url))));
        _drawerOptions.add(new Pair<>(
                getResources().getString(R.string.preflight_drawer_third_party_notices),
                UriUtils.stringToAndroidUri(getResources().getString(R.string.preflight_drawer_third_party_notices_url))));


        _drawerList.setHasFixedSize(true);
        _drawerList.setLayoutManager(new LinearLayoutManager(this));

        // The adapter keeps this list and this activity as its context; the profile row's click
        // casts that context to Activity to open the profile screen.
        _drawerAdapter = new PreflightDrawerAdapter(_drawerOptions, this);

        _drawerList.setAdapter(_drawerAdapter);

        // setup Drawer Toolbar
        _toolbar = (Toolbar) findViewById(R.id.drawer_toolbar);

        setSupportActionBar(_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is shown by the custom drawer_title view instead of the action bar's own
        // title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        _title = (TextView)findViewById(R.id.drawer_title);
        _title.setText(R.string.preflight_my_projects);

        _drawerToggle =
                new ActionBarDrawerToggle(this, _drawerLayout, _toolbar, R.string.openDrawer, R.string.closeDrawer);
        _drawerToggle.setDrawerIndicatorEnabled(true);
        // Registering the toggle as the drawer listener lets it update its icon as the drawer
        // opens and closes.
        _drawerLayout.setDrawerListener(_drawerToggle);

        // Load Drawer Preflight projects Fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        PreflightProjectsFragment projectsFragment = new PreflightProjectsFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Runs on every onCreate, including after recreation, and replace swaps out whatever the
        // container already held.
        transaction.replace(R.id.preflight_fragment_container, projectsFragment, "projects_fragment_tag");
        transaction.commit();
    }

    /**
     * Runs on each return to this screen, so both redirects are checked every time, not only at
     * first launch. Both can fire in one pass: a saved publication starts the collection screen
     * and, if the user is also logged out, the adapter is detached so the profile row, which reads
     * the signed-in user's profile when bound, is not bound, and the login screen is started too.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Go directly to the last opened publication
        if (_preferencesService.getString("PreflightPublication") != null)
            PreflightNavigator.goToCollectionActivity(this,
                    _preferencesService.getString("PreflightPublication"),
                    _preferencesService.getString("PreflightOrientation"));

        // If the user is logged out, then go to Login page
        if (!AdobeAuthManager.sharedAuthManager().isAuthenticated()) {
            // clear Drawer Adapter.
            _drawerList.setAdapter(null);

            // After a successful sign-in, the login screen's status callback returns here through
            // PreflightNavigator.goToDrawerActivity.
            PreflightNavigator.goToLoginActivity(this);
        }

        // Refresh the drawer
        _drawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing at this point keeps the toolbar icon matched to whether the drawer is open.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        _drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarding the new configuration lets the toggle update its icon for the changed screen
        // setup.
        _drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it fall through to
        // the default and leave this screen.
        if (_drawerLayout.isDrawerOpen(_drawerList)) {
            _drawerLayout.closeDrawer(_drawerList);
        }
        else super.onBackPressed();
    }

}
