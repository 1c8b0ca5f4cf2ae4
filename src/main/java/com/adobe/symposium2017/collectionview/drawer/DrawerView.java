/*
 * Shows drawer items as a vertical RecyclerView list inside a LinearLayout. The constructor pulls
 * its services from the application graph, and init then finds the list, gives it a vertical
 * LinearLayoutManager and hands those services to a new DrawerAdapter. The adapter and layout
 * manager made there back the collection-context, scrolling and state-saving methods, so those
 * rely on init having run. A flag lets callers skip layout passes.
 */
package com.adobe.symposium2017.collectionview.drawer;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.entitlement.EntitlementHelper;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * The drawer view, showing the drawer items in a vertical list.
 */
public class DrawerView extends LinearLayout {
    /**
     * Null until init runs; getDrawerAdapter checks this to tell whether the view has been
     * initialized.
     */
    RecyclerView _list;

    LinearLayoutManager _layoutManager;

    /**
     * While true, onLayout skips the LinearLayout pass, so children keep their last positions.
     */
    private boolean _suppressLayout = false;

    private Context _context;

    @Inject AuthenticationModel _authModel;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject EntitlementHelper _entitlementHelper;
    @Inject SettingsService _settingsService;
    @Inject ThreadUtils _threadUtils;
    @Inject BackgroundExecutor _executor;
    @Inject SignalFactory _signalFactory;

    public DrawerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        _context = context;

        // Injection runs in the constructor so the services are in place before init hands them to
        // the adapter.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Sets up the drawer list with its layout manager and adapter.
     */
    public void init() {
        DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x init", hashCode());
        // R.id.drawer_list has to be a child already, so init belongs after the children exist; if
        // the lookup returns null, setLayoutManager below throws.
        _list = (RecyclerView)findViewById(R.id.drawer_list);
        _layoutManager = new LinearLayoutManager(this.getContext());
        _layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        _list.setLayoutManager(_layoutManager);

        DrawerAdapter adapter = new DrawerAdapter(_context,
                _threadUtils,
                _signalFactory,
                _authModel,
                _settingsService,
                _executor,
                _chromeCustomization,
                _entitlementHelper
        );
        _list.setAdapter(adapter);
    }

    public void setCollectionContext(CollectionContext collectionContext) {
        if (getDrawerAdapter() != null) {
            getDrawerAdapter().setCollectionContext(collectionContext);
        } else {
            // A call made before init is only logged, not queued, so that collection context is
            // lost.
            DpsLog.wtf(DpsLogCategory.DRAWER, "DrawerView.setCollectionContext called before drawerView was initialized.");
        }
    }

    @Override
    protected void onLayout(boolean changed,
                            int left,
                            int top,
                            int right,
                            int bottom) {

        if (!_suppressLayout) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    public void scrollToSelectedItem() {
        if (getDrawerAdapter() != null) {
            int selectedIndex = getDrawerAdapter().getSelectedIndex();
            if (selectedIndex != -1) {
                DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x >>> scrollToSelectedIndex %d", hashCode(), selectedIndex);
                int firstIndex = _layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastIndex = _layoutManager.findLastCompletelyVisibleItemPosition();

                if (selectedIndex < firstIndex) {
                    // Moves back half a window so the item lands near the middle: with first 10,
                    // last 16 and selected 4, the target is 4 - 3 = 1, clamped at 0.
                    selectedIndex = selectedIndex - (lastIndex - firstIndex) / 2;

                    if (selectedIndex < 0) { selectedIndex = 0; }
                    _layoutManager.scrollToPosition(selectedIndex);
                } else if (selectedIndex > lastIndex) {
                    // Mirror case: with first 10, last 16 and selected 30, the target is 33,
                    // capped at the last item index. A selected item that is already fully visible
                    // causes no scroll.
                    selectedIndex = selectedIndex + (lastIndex - firstIndex) / 2;

                    if (selectedIndex >= getDrawerAdapter().getItemCount()) { selectedIndex = getDrawerAdapter().getItemCount() - 1; }
                    _layoutManager.scrollToPosition(selectedIndex);
                }
            }
        }
    }

    public DrawerAdapter getDrawerAdapter() {
        if (_list == null) {
            return null;
        }
        // The cast holds for the adapter set in init; a different adapter type here would throw
        // ClassCastException.
        return (DrawerAdapter) _list.getAdapter();
    }

    public void setSuppressLayout(boolean shouldSuppressLayout) {
        DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x suppressLayout=%s", hashCode(), shouldSuppressLayout);
        _suppressLayout = shouldSuppressLayout;
    }

    public Parcelable getDrawerState() {
        // Uses the layout manager made in init, so this and setDrawerState throw if called before
        // init.
        return _layoutManager.onSaveInstanceState();
    }

    public void setDrawerState(Parcelable state) {
        DpsLog.v(DpsLogCategory.DRAWER, "DrawerView@%x setDrawerState", hashCode());
        _layoutManager.onRestoreInstanceState(state);
    }
}
