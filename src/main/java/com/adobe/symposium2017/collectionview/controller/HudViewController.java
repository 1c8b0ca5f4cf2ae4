package com.adobe.symposium2017.collectionview.controller;

import android.app.SearchManager;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.SearchEvents;
import com.adobe.symposium2017.analytics.metrics.ReferralMetrics;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.collectionview.CollectionActivity;
import com.adobe.symposium2017.collectionview.pinning.PinView;
import com.adobe.symposium2017.collectionview.view.CollectionDrawerLayout;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.search.DpsSearchView;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;

/**
 * Controls the HUD of the collection activity: the toolbar (action bar) with its menu and search
 * view, and the status bar. Locks keep the HUD shown (e.g. while the drawer is open); the theme's
 * HUD visibility decides its resting state.
 */
public class HudViewController {
    private final CollectionActivity _activity;
    private final ThreadUtils _threadUtils;
    private final ChromeCustomization _chromeCustomization;
    private final ViewFactory _viewFactory;
    private CollectionDrawerLayout _drawerLayout;
    private PinView _pinView;
    private FilteredCollection _pinCollection;
    private CollectionElement _focusElement;
    private Menu _menu;
    private ContentElement _focusContent;
    private boolean _isVisible = true;
    private int _lockCount = 0;

    public HudViewController(CollectionActivity activity, ThreadUtils threadUtils, ReferralMetrics referralMetrics,
                             BackgroundExecutor executor, NetworkUtils networkUtils, EntitlementService entitlementService,
                             AuthenticationModel authenticationModel, ViewFactory viewFactory,
                             PreferencesService preferencesService, DeviceUtils deviceUtils, SearchEvents searchEvents,
                             FontUtils fontUtils, ChromeCustomization chromeCustomization) {
        _activity = activity;
        _threadUtils = threadUtils;
        _chromeCustomization = chromeCustomization;
        _viewFactory = viewFactory;
    }

    public void setCollectionDrawerLayout(CollectionDrawerLayout drawerLayout) {
        _drawerLayout = drawerLayout;
    }

    /**
     * Keeps the HUD's menu; adds the pin button, and the search view when the publication enables
     * search (see {@link #updateMenu()} for a publication that loads after the menu is made).
     */
    public void setActionBarMenu(Menu menu) {
        _menu = menu;
        // Inflated against the toolbar, the pin button keeps the size its layout gives it.
        _pinView = _viewFactory.createPinView(_activity, (ViewGroup) _activity.findViewById(R.id.toolbar));
        _pinCollection = null;
        final MenuItem pin = menu.add(Menu.NONE, R.id.pin_button, 0, R.string.pin_button_download);
        pin.setActionView(_pinView);
        pin.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        bindPinView();
        updateMenu();
    }

    /**
     * The search view, collapsed to its item until tapped; a query goes to the activity.
     */
    private void addSearchItem() {
        final SearchView searchView = new DpsSearchView(_activity);
        final SearchManager searchManager = (SearchManager) _activity.getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(_activity.getComponentName()));
        }
        searchView.setOnQueryTextListener(_activity);
        final MenuItem item = _menu.add(Menu.NONE, R.id.search_button, 0, R.string.search);
        item.setActionView(searchView);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    /**
     * Binds the pin button to the collection in focus. Binding resumes a pin in progress, so the
     * button is bound once per collection.
     */
    private void bindPinView() {
        if (_pinView != null && _focusContent instanceof FilteredCollection && _focusContent != _pinCollection) {
            _pinCollection = (FilteredCollection) _focusContent;
            _pinView.setCollection(_focusElement, _pinCollection);
        }
    }

    /**
     * The element in focus sets the title and which menu items are offered.
     */
    public void setFocusContent(final CollectionElement collectionElement, final ContentElement contentElement) {
        _focusElement = collectionElement;
        _focusContent = contentElement;
        _threadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ActionBar actionBar = _activity.getSupportActionBar();
                if (actionBar != null && contentElement != null) {
                    String title = contentElement.getTitle();
                    if (title == null || title.isEmpty()) {
                        title = _activity.getString(contentElement instanceof Article ? R.string.menu_article_fallback : R.string.menu_collection_fallback);
                    }
                    actionBar.setTitle(title);
                }
                bindPinView();
                updateMenu();
            }
        });
    }

    /**
     * Offers the items that the publication and the element in focus allow. On a first start the
     * menu is made before the publication has loaded; the search item is added once it has.
     */
    private void updateMenu() {
        if (_menu == null) {
            return;
        }
        final Publication publication = MainApplication.getPublication() != null ? MainApplication.getPublication().getCurrent() : null;
        if (publication != null && publication.isSearchEnabled() && _menu.findItem(R.id.search_button) == null) {
            addSearchItem();
        }
        final MenuItem share = _menu.findItem(R.id.social_share_button);
        if (share != null) {
            share.setVisible(_focusContent instanceof Article && publication != null && publication.isSocialSharingEnabled());
        }
        final MenuItem pin = _menu.findItem(R.id.pin_button);
        if (pin != null) {
            pin.setVisible(_focusContent instanceof FilteredCollection);
        }
        final MenuItem refresh = _menu.findItem(R.id.refresh_button);
        if (refresh != null) {
            refresh.setVisible(_focusContent instanceof Collection);
        }
    }

    public boolean isVisible() {
        return _isVisible;
    }

    public void toggle() {
        if (_isVisible) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        setHudVisible(true);
    }

    /**
     * Does nothing while the HUD is locked shown or the theme keeps it always on.
     */
    public void hide() {
        if (_lockCount > 0 || _chromeCustomization.getHudVisibility() == ChromeCustomization.HudVisibility.ALWAYS_ON) {
            return;
        }
        setHudVisible(false);
    }

    public void lockShown() {
        _lockCount++;
        show();
    }

    public void unlock() {
        if (_lockCount > 0) {
            _lockCount--;
        }
    }

    /**
     * Back to the theme's resting state: shown unless the theme turns the HUD off.
     */
    public void resetState() {
        _lockCount = 0;
        final ChromeCustomization.HudVisibility visibility = _chromeCustomization.getHudVisibility();
        if (visibility == ChromeCustomization.HudVisibility.ALWAYS_OFF || visibility == ChromeCustomization.HudVisibility.STATUS_BAR_ONLY) {
            setHudVisible(false);
        } else {
            setHudVisible(true);
        }
    }

    private void setHudVisible(final boolean visible) {
        _isVisible = visible;
        DpsLog.v(DpsLogCategory.HUD, "HUD visible: %b", visible);
        final ActionBar actionBar = _activity.getSupportActionBar();
        if (actionBar != null) {
            if (visible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
        final boolean statusBarShown = visible || _chromeCustomization.getHudVisibility() == ChromeCustomization.HudVisibility.STATUS_BAR_ONLY;
        if (statusBarShown) {
            _activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            _activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (_drawerLayout != null) {
            final View toolbar = _drawerLayout.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void onDestroy() {
        _menu = null;
        _drawerLayout = null;
    }
}
