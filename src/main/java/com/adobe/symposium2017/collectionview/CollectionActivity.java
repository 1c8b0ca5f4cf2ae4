/*
 * Hosts a tree of collection screens inside a drawer layout with a toolbar, a HUD controller and a
 * stack of CollectionFragments. It routes every kind of navigation: drawer items, nav-to URIs,
 * search and sideload intents, and up and back. Each move either pushes a new CollectionFragment
 * onto the fragment back stack or restarts the activity in a cleared task. onCreate checks the
 * orientation and returns early when it is wrong, leaving the views null. onStart or
 * onConfigurationChanged then recreates the activity once, guarded by _shouldRecreate and
 * _calledRecreate. A static pending URI carries a nav-to target until a collection context exists
 * and the activity is not stopped. Preflight mode adds publication access checks and a route back
 * to the project list.
 */
package com.adobe.symposium2017.collectionview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.AnalyticsTracker;
import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.analytics.SearchEvents;
import com.adobe.symposium2017.analytics.metrics.ReferralMetrics;
import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.auth.NativeAuthenticationFragment;
import com.adobe.symposium2017.auth.WebViewAuthenticationFragment;
import com.adobe.symposium2017.browseview.view.ImageCardView;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeViewType;
import com.adobe.symposium2017.collectionview.controller.CollectionScrollPositionManager;
import com.adobe.symposium2017.collectionview.controller.CollectionViewUtils;
import com.adobe.symposium2017.collectionview.controller.HudViewController;
import com.adobe.symposium2017.collectionview.controller.LoadAt;
import com.adobe.symposium2017.collectionview.controller.NavigationController;
import com.adobe.symposium2017.collectionview.controller.ViewControllerFactory;
import com.adobe.symposium2017.collectionview.drawer.DrawerMenuItem;
import com.adobe.symposium2017.collectionview.drawer.DrawerView;
import com.adobe.symposium2017.collectionview.gesture.DpsGestureDetector;
import com.adobe.symposium2017.collectionview.gesture.DpsGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.collectionview.paywall.PaywallDialogFragment;
import com.adobe.symposium2017.collectionview.view.CollectionDrawerLayout;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.content.RendererFactory;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.image.BitmapFactory;
import com.adobe.symposium2017.library.settings.SettingsActivity;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.CollectionScrollPosition;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.enums.Orientation;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.model.joins.UnversionedReference;
import com.adobe.symposium2017.model.preflight.MasterAccount;
import com.adobe.symposium2017.placeholder.TestActivity;
import com.adobe.symposium2017.preflightview.PreflightModel;
import com.adobe.symposium2017.preflightview.PreflightNavigator;
import com.adobe.symposium2017.push.DpsGcmListenerService;
import com.adobe.symposium2017.push.PushService;
import com.adobe.symposium2017.signal.PropertyChange;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;
import com.adobe.symposium2017.socialshare.SocialShareService;
import com.adobe.symposium2017.transition.SimpleTransitionListener;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.DpsActivity;
import com.adobe.symposium2017.utils.GenerateCoverageReport;
import com.adobe.symposium2017.utils.NetworkUtils;
import com.adobe.symposium2017.utils.PerformanceLogger;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.inject.Inject;

/**
 * Entry point for a Collection tree. This activity hosts the collection fragments and the
 * navigation drawer.
 */

public class CollectionActivity extends DpsActivity implements SearchView.OnQueryTextListener
{

    /**
     * Used once, in onCreate, to build the HUD controller for this activity.
     */
    @Inject
    ViewControllerFactory _controllerFactory;
    /**
     * Stays null when onCreate returns early, which is why onResume, onDestroy and the gesture
     * callbacks test it before use.
     */
    private HudViewController _hudController;
    private ActionBarDrawerToggle _drawerToggle = null;
    private CollectionDrawerLayout _drawerLayout = null;
    protected DrawerView _drawerView = null;
    private CollectionFragment _fragment = null;
    /**
     * Set by the onDown gesture callback and read by onSingleTapConfirmed, so a tap whose press
     * already hid the HUD does not toggle it straight back on.
     */
    private boolean _hudAlreadyHidden = false;
    /**
     * Only ever set below Lollipop, by the support action mode callbacks at the end of the class.
     */
    private boolean _isSupportActionModeActive = false;
    /**
     * Read once from the chrome customization in onCreate. When true, updateDrawerToggle shows an
     * up arrow instead of the drawer indicator.
     */
    private boolean _isDrawerDisabled = false;
    private ActionMode _actionMode = null;
    private TextView _previewModeLabel;
    private View _preflightMyProjectsButton;
    /**
     * Null until setCollectionContext is called. Until then, nav-to URIs stay pending and search
     * intents are logged and dropped.
     */
    private CollectionContext _collectionContext;
    /**
     * Lazily computed by activityInWrongOrientationFromApp; null means not yet asked. Once set it
     * never changes for this instance, so setOrientation runs at most once per activity.
     */
    private Boolean _activityInWrongOrientation = null;
    /**
     * Captured in onCreate and compared later, in multi-window mode, against the current usable
     * size to detect a resize.
     */
    private Dimension _activityDimension = null;
    /**
     * Captured in onCreate and compared later against the device orientation to detect a rotation
     * that the activity did not follow.
     */
    private Orientation _activityOrientation = null;
    /**
     * Latched true by shouldRecreate() or resetAndRecreateActivity(). recreate() does nothing unless it is set, and
     * onConfigurationChanged clears it once orientation and size are right again.
     */
    private boolean _shouldRecreate = false;
    /*
     * Watchdog to ensure we only start one activity when we need to fix the orientation after
     * starting the app.  Vs calling super.recreate() multiple times.
     */
    private boolean _calledRecreate = false;
    /**
     * Static, so a pending nav-to target is shared by every instance and survives recreation. It
     * is cleared once handed to a navigation controller, in onResume, setCollectionContext or
     * navigateTo.
     */
    private static Uri _navToUri = null;

    @Inject
    RendererFactory _rendererFactory;

    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    DpsGestureDetector _gestureDetector;

    @Inject
    DpsGestureListener _gestureListener;

    /**
     * Kept from onCreateOptionsMenu; the same menu is also handed to the HUD controller.
     */
    private Menu _menu;

    @Inject
    ViewFactory _viewFactory;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    SettingsService _settingsService;

    @Inject
    PreferencesService _preferencesService;

    @Inject
    SocialShareService _socialShareService;

    @Inject
    ReferralMetrics _referralMetrics;

    @Inject
    CollectionViewUtils _collectionViewUtils;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    AuthenticationModel _authenticationModel;

    @Inject
    PreflightModel _preflightModel;

    @Inject
    AnalyticsTracker _analyticsTracker;

    @Inject
    NetworkUtils _networkUtils;

    @Inject
    PushService _pushService;

    @Inject
    SearchEvents _searchEvents;

    @Inject
    CollectionEvents _collectionEvents;

    @Inject
    ChromeCustomization _chromeCustomization;

    /**
     * Last search query that was acted on. A repeated identical search intent is ignored until
     * onQueryTextChange sees different text and clears this.
     */
    private String _lastSubmittedSearchQuery = null;
    /**
     * Parcelable drawer state waiting to be applied. It comes from the bundle in onCreate or is
     * captured in onSaveInstanceState while the drawer is open, and it is cleared as soon as a
     * DrawerView receives it.
     */
    private Parcelable _drawerSavedState = null;
    /**
     * Kept so that an instance whose onCreate stopped early, and so never built a fragment, can
     * pass the bundle it received on to the next instance unchanged.
     */
    private Bundle _savedInstanceState = null;

    /**
     * Default constructor
     */
    public CollectionActivity() {
        // Injection runs in the constructor, so every @Inject field is ready before onCreate
        // touches it.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        DpsLog.d(DpsLogCategory.ACTIVITY, "CollectionActivity@%x init", hashCode());
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before super.onCreate and setContentView; asking later
        // throws. Content transitions are needed for the fragment shared-element animations in
        // navigateTo.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The "warmLaunch" flag is written by onSaveInstanceState, so its presence means this
            // is a recreation, for example after a rotation, rather than a fresh start.
            if (savedInstanceState.getBoolean("warmLaunch", false)) {
                // Warm launch after the activity was recreated
                CollectionScrollPositionManager.IS_ROTATING = true;
            }

            _savedInstanceState = savedInstanceState;
            _drawerSavedState = savedInstanceState.getParcelable("drawer_state");
        }

        // Styles must be initialized before customizeChrome and shouldHideDrawer read them.
        _chromeCustomization.initStyles();
        customizeChrome();
        _isDrawerDisabled = _chromeCustomization.shouldHideDrawer();

        // Both early exits run before any view is built, so the views, HUD controller and share
        // receiver all stay null for such an instance.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();

            // A launcher start that lands on top of an existing task is dropped, so the task's
            // current screen stays on top and no second copy is created.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intentAction)) {
                DpsLog.w(DpsLogCategory.ACTIVITY, "Main activity is not the task root. Finishing.");
                finish();
                return;
            }

            // navigateTo(Uri) starts this activity with this action to bring the task forward; the
            // new copy closes itself right away when it is not the task root.
            if ("dps.action.finish".equals(intentAction)) {
                DpsLog.d(DpsLogCategory.ACTIVITY, "Started activity with ACTION_FINISH. Finishing activity.");
                finish();
                return;
            }
        }

        // Dimension and orientation must be captured before the orientation check, because the
        // wrong-orientation and resize helpers compare against them.
        _activityDimension = _deviceUtils.getUsableScreenDimensions(this);
        _activityOrientation =  _deviceUtils.getCurrentOrientation();
        // When the orientation is wrong, the rest of onCreate is skipped and onStart sees
        // shouldRecreate() become true and recreates the activity. onCreateOptionsMenu also
        // declines to build a menu in this state.
        if (activityInWrongOrientation()) {
            DpsLog.d(DpsLogCategory.ACTIVITY, "Not creating activity due to being in the wrong orientation");
            return;
        }

        // Preflight projects can lose access; an instance opened from the server preview extra is
        // exempt from the check.
        if (MainApplication.isPreflight() && !isPreviewFromPhoneGapServer()) {
            checkAndRevokePreflightAccess();
        }

        // Clears gesture state left over from any earlier instance before the new view tree starts
        // receiving touches.
        _gestureDetector.reset();
        _drawerLayout = _viewFactory.createCollectionDrawerLayout(this);
        setContentView(_drawerLayout);

        final Toolbar toolbar = (Toolbar) _drawerLayout.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        _hudController = _controllerFactory.createHudViewController(this);

        // Make sure the volume is mapped to the correct stream - media audio
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        _hudController.setCollectionDrawerLayout(_drawerLayout);

        // The toggle ties the drawer to the toolbar indicator. Its overrides keep the HUD locked
        // visible while the drawer is even partly open.
        _drawerToggle = new ActionBarDrawerToggle(this, _drawerLayout,
                R.string.openDrawer, R.string.closeDrawer) {

            /** Called when the drawer position changes. Keeps the HUD shown while the drawer is out. */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // A slideOffset above zero means the drawer is partly or fully out. Zero, the
                // fully closed position, releases the lock.
                if (slideOffset > 0) {
                    _hudController.lockShown();
                } else {
                    _hudController.unlock();
                }
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                _hudController.lockShown();

                // hide the keyboard if it's showing
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Both the service and the focused view can be null; with no focused view there is
                // no window token to hide the keyboard from.
                if(imm != null && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                _hudController.unlock();
            }
        };

        _drawerLayout.setDrawerListener(_drawerToggle);
        // With the drawer disabled, the hamburger indicator is never shown; updateDrawerToggle
        // then manages an up arrow instead.
        _drawerToggle.setDrawerIndicatorEnabled(!_isDrawerDisabled);

        // The URI in the data of a "dps.action.NAVTO" intent becomes the pending target. A nav-to
        // value found in the intent extras replaces it below.
        if (getIntent() != null && "dps.action.NAVTO".equals(getIntent().getAction())) {
            _navToUri = getIntent().getData();
        }

        final String navTo = _collectionViewUtils.getNavToFromIntent(getIntent());
        if (navTo != null) {
            _navToUri = Uri.parse(navTo);
        }

        // The saved state and the same "fragment_tag" used by onSaveInstanceState and
        // onBackPressed are passed along, so the factory can restore the saved fragment after
        // recreation.
        _fragment = _viewFactory.createCollectionFragment(this, savedInstanceState, "fragment_tag");
        DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity(%x) created _fragment %x", hashCode(), _fragment != null ? _fragment.hashCode() : 0);

        // Syncs the indicator with the drawer's current open or closed position.
        _drawerToggle.syncState();

        // Initialize Drawer View
        _drawerView =  (DrawerView) findViewById(R.id.drawer_list_container);
        // On a fresh start _collectionContext is usually still null here, so the saved drawer
        // state waits in _drawerSavedState until setCollectionContext applies it.
        if (_drawerView != null) {
            _drawerView.init();
            if (_collectionContext != null) {
                _drawerView.setCollectionContext(_collectionContext);

                if (_drawerSavedState != null) {
                    _drawerView.setDrawerState(_drawerSavedState);
                    _drawerSavedState = null;
                }
            }
        }

        _previewModeLabel = (TextView) findViewById(R.id.menu_preview_label);
        if (_previewModeLabel != null) {
            // The preview label is shown only in preview builds that are not preflight, since
            // preflight shows the back-to-projects button instead.
            if (_settingsService.isPreview() && ! MainApplication.isPreflight()) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _previewModeLabel.getLayoutParams();
                mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                _previewModeLabel.setVisibility(View.VISIBLE);
            } else {
                _previewModeLabel.setVisibility(View.GONE);
            }
        }

        _preflightMyProjectsButton = findViewById(R.id.back_to_my_projects);
        if (_preflightMyProjectsButton != null) {
            if (MainApplication.isPreflight()) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _preflightMyProjectsButton.getLayoutParams();
                mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                _preflightMyProjectsButton.setVisibility(View.VISIBLE);
                _preflightMyProjectsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the remembered preflight orientation and publication before
                        // leaving, so the project list does not reopen the same project.
                        _preferencesService.setString("PreflightOrientation", null);
                        _preferencesService.setString("PreflightPublication", null);

                        PreflightNavigator.goToDrawerActivity(CollectionActivity.this);
                    }
                });
            } else {
                _preflightMyProjectsButton.setVisibility(View.GONE);
            }
        }


        // Receives the chooser callback broadcast for a share started from this activity and
        // reports which target was picked, together with the element in focus at that moment.
        _socialShareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // Only broadcasts addressed to this app's own package are counted.
                if (intent.getPackage().equals(MainApplication.getAppContext().getPackageName())) {
                    final ComponentName componentName = intent.getExtras().getParcelable(Intent.EXTRA_CHOSEN_COMPONENT);
                    final CollectionElement collectionElement = getCollectionElementInFocus();
                    _socialShareService.sendAnalytics(componentName, collectionElement);
                }
            }
        };

        // A random id per instance gives each activity its own action name, so only its own share
        // callbacks arrive here. The receiver is registered on the application context and is
        // therefore unregistered explicitly in onDestroy.
        _socialShareReceiverId = UUID.randomUUID().toString();
        getApplicationContext().registerReceiver(_socialShareReceiver, new IntentFilter("social.analytics."+_socialShareReceiverId));
    }

    /**
     * The ARTICLE style's background color becomes the window background. A STATUS_BAR_STYLE
     * background color tints the status bar, which only takes effect on Lollipop and later; any
     * style that is missing or has no color leaves that part untouched.
     */
    private void customizeChrome() {
        final ChromeStyleDescriptor baseStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.ARTICLE);
        if (baseStyleDescriptor != null && baseStyleDescriptor.backgroundColor != null) {
            final Drawable colorDrawable = new ColorDrawable(baseStyleDescriptor.backgroundColor);
            getWindow().setBackgroundDrawable(colorDrawable);
        }

        final ChromeStyleDescriptor statusBarStyleDescriptor = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.STATUS_BAR_STYLE);
        if (statusBarStyleDescriptor != null && statusBarStyleDescriptor.backgroundColor != null) {
            final Window window = getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(statusBarStyleDescriptor.backgroundColor);
            }
        }
    }

    /**
     * True when the launch intent carries the server preview extra; such previews skip the
     * preflight access checks and the back-to-projects behavior.
     */
    private boolean isPreviewFromPhoneGapServer() {
        final Bundle extras = getIntent().getExtras();
        return extras != null && extras.containsKey("phonegapServer");
    }

    /**
     * Uses the current publication's name as the project id. When viewing is no longer permitted,
     * the revoke prompt is shown on the UI thread because this also runs from the account-list
     * signal. It is called from onCreate, onResume and that signal handler.
     */
    private void checkAndRevokePreflightAccess()
    {
        UnversionedReference<Publication> publicationRef = MainApplication.getPublication();
        Publication publication = publicationRef.getCurrent();
        String publicationId = publication.getName();

        if (!_preflightModel.isPublicationViewPermitted(publicationId)) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _preflightModel.showRevokeAccessPrompt(CollectionActivity.this);
                }
            });
        }
    }

    /**
     * Toggles the visibility of the drawer up button based on the content element.
     *
     * @param collectionElement The active collection element to determine the visibility of the drawer hamburger icon.
     */
    public void updateDrawerToggle(final CollectionElement collectionElement) {
        // With the drawer disabled, the up arrow shows for any non-top-level element and hides
        // otherwise. With the drawer enabled, a null element shows the indicator only when the
        // fragment back stack is empty; a top-level element shows it and any other element hides
        // it. Nothing happens before onCreate has built the toggle.
        if (_drawerToggle != null) {
            if (_isDrawerDisabled) {
                final ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    if (collectionElement != null && !collectionElement.isTopLevelCollection()) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    } else {
                        actionBar.setDisplayHomeAsUpEnabled(false);
                    }
                }
            } else if (collectionElement == null) {
                _drawerToggle.setDrawerIndicatorEnabled(getSupportFragmentManager().getBackStackEntryCount() == 0);
            } else if (collectionElement.isTopLevelCollection()) {
                _drawerToggle.setDrawerIndicatorEnabled(true);
            } else {
                _drawerToggle.setDrawerIndicatorEnabled(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The superclass call must come first so this method adds its keys to the bundle the
        // framework has already filled.
        super.onSaveInstanceState(outState);

        // Flags onCreate() that this is a warm start.
        outState.putBoolean("warmLaunch", true);
        if (_fragment != null) {
            // The fragment is saved by reference under the tag the fragment factory reads back in
            // onCreate.
            getSupportFragmentManager().putFragment(outState, "fragment_tag", _fragment);

            // Drawer state is captured only if the drawer is open and no earlier state is still
            // waiting. A pending restored state wins over the current one.
            if (_drawerSavedState == null && _drawerLayout != null && _drawerView != null && _drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                DpsLog.v(DpsLogCategory.DRAWER, "onSaveInstanceState %x drawerIsOpen", hashCode());
                _drawerSavedState = _drawerView.getDrawerState();
            }

            if (_drawerSavedState != null) {
                outState.putParcelable("drawer_state", _drawerSavedState);
            }
        } else if (_savedInstanceState != null) {
            // An instance that never built a fragment, for example one that stopped at the
            // orientation check, forwards the bundle it was given so the state survives another
            // recreation.
            outState.putAll(_savedInstanceState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Reopens the drawer when drawer state was restored. onDrawerOpened is called by hand so
        // the HUD lock and keyboard hiding happen as if the user had opened it.
        if (_drawerSavedState != null && _drawerLayout != null && _drawerToggle != null) {
            DpsLog.v(DpsLogCategory.DRAWER, "onRestoreInstanceState %x openDrawer", hashCode());
            _drawerLayout.openDrawer(Gravity.LEFT);
            _drawerToggle.onDrawerOpened(_drawerLayout.findViewById(R.id.drawer));
        } else {
            DpsLog.v(DpsLogCategory.DRAWER, "onRestoreInstanceState %x NOT OPEN", hashCode());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Recreation replaces all of the normal start-up work below. Dual orientation waits 1000
        // ms, presumably for the rotation to settle, while other cases wait 1 ms so the recreate
        // runs after onStart returns.
        if (shouldRecreate()) {
            // Use a longer delay for dual orientation.
            recreateActivity(isDualOrientation() ? 1000 : 1);
        } else {
            // Either asks the user for analytics consent, or applies the privacy status with a
            // null argument when no prompt is needed.
            if (_analyticsTracker.isOptInDialogRequired()) {
                _analyticsTracker.showEnableUsageTrackerPrompt(this);
            } else {
                _analyticsTracker.setPrivacyStatus(null);
            }

            _pushService.setUserPushOptIn(_preferencesService.getBoolean(PreferencesService.PUSH_ENABLED_STATUS));
            // Gestures are detected over the whole decor view, so taps anywhere in the window
            // reach the HUD logic.
            _gestureListener.setRoot(getWindow().getDecorView());

            // Tap-to-toggle is installed only when the HUD visibility setting is DEFAULT, matching
            // the guard in toggleHud.
            if (_chromeCustomization.getHudVisibility() == ChromeCustomization.HudVisibility.DEFAULT) {
                _gestureListener.setExternalOnGestureListener(new OnGestureListener.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // A press while the HUD is visible hides it and reports the event as
                        // handled. The flag stops the tap that follows from showing the HUD again.
                        boolean handled = false;
                        _hudAlreadyHidden = false;
                        // If the hud is visible, hide it now.
                        if (_hudController != null && _hudController.isVisible()) {
                            _hudController.hide();
                            _hudAlreadyHidden = true;
                            handled = true;
                        }
                        return handled;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        boolean handled = false;
                        // hide the keyboard if it's showing
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null && getCurrentFocus() != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            getCurrentFocus().clearFocus();
                        }

                        // The HUD is toggled only if the press did not just hide it. A tap on an
                        // already hidden HUD therefore shows it.
                        if (_hudController != null && !_hudAlreadyHidden) {
                            toggleHud();
                            handled = true;
                        }
                        return handled;
                    }
                });
            }

            if (MainApplication.isPreflight() && !isPreviewFromPhoneGapServer()) {
                // Re-checks access whenever the preflight account list refreshes. onStop removes
                // the handler again, so it only fires while the activity is started.
                _preflightModel.getAccountListRefreshedSignal().add(_accountListRefreshedHandler);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (MainApplication.isPreflight() && !isPreviewFromPhoneGapServer()) {
            checkAndRevokePreflightAccess();
        }

        // A pending nav-to that arrived while no context existed or while the activity was stopped
        // is carried out here, then cleared so it runs only once.
        if( _navToUri != null && _collectionContext != null) {
            _collectionContext.getNavigationController().handleNavToUri(_navToUri);
            _navToUri = null;
        }

        // Resets the HUD controller's state each time the activity returns to the foreground.
        if( _hudController != null )
            _hudController.resetState();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (MainApplication.isPreflight()) {
            _preflightModel.getAccountListRefreshedSignal().remove(_accountListRefreshedHandler);
        }
    }

    /**
     * Collection elements are navigated after a 155 ms posted delay rather than at once. Unhandled
     * item types return early and leave the drawer open; every handled type closes the drawer at
     * the end.
     */
    public void onDrawerItemSelected(DrawerMenuItem item) {

        switch(item.type) {
            case COLLECTION_ELEMENT: {
                final CollectionElement navTo = (CollectionElement)item.extra;
                _threadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navigateToTlcElement(navTo);
                    }
                }, 155, false);
                break;
            }
            case TEST_ACTIVITY: {
                Intent intent = new Intent(MainApplication.getCurrentActivity(), TestActivity.class);
                startActivity(intent);
                break;
            }
            case SETTINGS: {
                Intent intent = new Intent(CollectionActivity.this, SettingsActivity.class);
                startActivity(intent);
                break;
            }
            case SIGN_IN: {
                // The sign-in item acts as a toggle: signed-in users are signed out. Otherwise a
                // web-view login needs the network and shows an alert when offline, while native
                // login opens its dialog directly.
                if (_authenticationModel.isSignedIn()) {
                    _authenticationModel.signOut();
                } else if (_authenticationModel.isAuthenticationUsingWebView()) {
                    if (_networkUtils.isOnline()) {
                        WebViewAuthenticationFragment.showAuthenticationDialog(this);
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                .setMessage(R.string.authenticationNoNetwork)
                                .setPositiveButton(R.string.alert_ok, null).create();
                        alertDialog.show();
                    }
                } else {
                    NativeAuthenticationFragment.showAuthenticationDialog(this);
                }
                break;
            }
            default:
                return;
        }

        _drawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches that no child view consumes are fed to the gesture detector, which drives the
        // HUD listener installed in onStart.
        return _gestureDetector.onTouchEvent( ev );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // We do not want to clear the cache if we're just rotating.
        if( isFinishing() ) {
            _rendererFactory.logResourceInformation();
            _bitmapFactory.releaseResources();
        }

        if( _hudController != null )
            _hudController.onDestroy();

        // The receiver is null when onCreate returned early, so there is nothing to unregister in
        // that case.
        if (_socialShareReceiver != null) {
            getApplicationContext().unregisterReceiver(_socialShareReceiver);
        }

        if (_drawerView != null) {
            _drawerView.getDrawerAdapter().onDestroy();
        }

        // Dismisses any consent prompt still showing so it does not outlive the activity.
        _analyticsTracker.dismissEnableUsageTrackerPrompt();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onCreateOptionsMenu()", getClass().getSimpleName(), hashCode());
        // Returning false shows no menu while the activity is about to be recreated for
        // orientation; the HUD controller would also be null in that state.
        if( activityInWrongOrientation() )
            return false;

        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_article, menu);

        _menu = menu;

        _hudController.setActionBarMenu( menu );

        // Performance builds add debug items with ids 1 to 6; onOptionsItemSelected matches those
        // same ids.
        if( MainApplication.isPerformance() ) {
            menu.add(Menu.FIRST, 1, 0, "Enable Performance Log");
            menu.add(Menu.FIRST, 2, 1, "Disable Performance Log");
            menu.add(Menu.FIRST, 3, 2, "Write Performance Log");
            menu.add(Menu.FIRST, 4, 3, "Delete Performance Log");
            menu.add(Menu.FIRST, 5, 4, "Write Network Log");
            menu.add(Menu.FIRST, 6, 5, "Write Code Coverage Data");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The focused fragment gets the first chance at the item and the drawer toggle the second.
        // Only then does the activity match its own ids.
        if( _fragment != null && _fragment.onOptionsItemSelected( item ) ) {
            ret = true;
        } else if (_drawerToggle.onOptionsItemSelected(item)) {
            ret = true;
        } else {
            final int iId = item.getItemId();
            if (iId == android.R.id.home) {
                CollectionContext context = _fragment.getCollectionContext();
                if (context != null) {
                    _referralMetrics.setMetrics(context.getCollectionElementInFocus(), ReferralMetrics.GestureType.UP);
                }
                // At the bottom of the back stack, up jumps to the first viewable element of the
                // drawer collection, unless that collection is a shell or has no leading chunk.
                // Otherwise up behaves like back.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    if (context != null) {
                        Collection collection = _collectionContext.getDrawerCollection();
                        if(!collection.isShell()) {
                            ISignalingPagedChunk elements = collection.getLeadingChunk();
                            if (elements != null) {
                                final ArrayList<CollectionElement> elementList = new ArrayList<>(elements.getViewableElements());
                                if (!elementList.isEmpty()) {
                                    navigateToTlcElement(elementList.get(0));
                                }
                            }
                        }
                    }
                } else {
                    onBackPressed();
                }
            } else if (iId == R.id.social_share_button) {
                actionSocialShare();
            } else if( iId == R.id.refresh_button ) {
                refreshCollection();
            } else if( iId == 1 ) {
                PerformanceLogger.isPerformanceLogEnabled = true;
            } else if( iId == 2 ) {
                PerformanceLogger.isPerformanceLogEnabled = false;
            } else if( iId == 3 ) {
                PerformanceLogger.writePerformanceMetricToFile();
            } else if( iId == 4 ) {
                PerformanceLogger.deletePerformanceMetricFile();
            } else if( iId == 5 ) {
                PerformanceLogger.writeNetworkLog();
            } else if( iId == 6 ) {
                GenerateCoverageReport.write();
            } else {
                // Unknown ids go to the superclass and return its answer; every id matched above
                // falls through to report true.
                return super.onOptionsItemSelected(item);
            }
            ret = true;
        }
        return ret;
    }

    private BroadcastReceiver _socialShareReceiver;
    private String _socialShareReceiverId;

    /**
     * Shares the element in focus only when the publication allows social sharing and the
     * element's content is an Article. The receiver id ties the chooser callback to this
     * instance's receiver.
     */
    public void actionSocialShare()
    {
        final CollectionElement collectionElement = getCollectionElementInFocus();
        final UnversionedReference<Publication> publicationRef = _collectionContext.getPublication();
        if( collectionElement != null && publicationRef != null ) {
            Publication publication = publicationRef.getCurrent();
            ContentElement contentElement = collectionElement.getContentElement();

            if (publication != null && publication.isSocialSharingEnabled() && contentElement instanceof Article) {
                startActivity(_socialShareService.getShareIntent(getApplicationContext(), collectionElement, _socialShareReceiverId));
            } else {
                DpsLog.d(DpsLogCategory.ACTIVITY, "Social sharing only available for articles");
            }
        }
    }

    @Override
    public boolean onQueryTextChange(final String s)
    {
        DpsLog.v(DpsLogCategory.ACTIVITY, "%s@%x - onQueryTextChange(): %s", getClass().getSimpleName(), hashCode(), s);
        // Example: after "news" was submitted, typing "new" clears the memory, so submitting
        // "news" again is acted on. Text still equal to the last query leaves it set.
        if( s == null || !s.equals( _lastSubmittedSearchQuery ) ) {
            // Reset so the user can search the same phrase again later
            _lastSubmittedSearchQuery = null;
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(final String s)
    {
        DpsLog.v(DpsLogCategory.ACTIVITY, "%s@%x - onQueryTextSubmit(): %s", getClass().getSimpleName(), hashCode(), s);
        // Returning false lets the SearchView perform its default action of sending a search
        // intent, which arrives in onNewIntent as ACTION_SEARCH.
        return false;
    }

    /**
     * Listens for the subject signal and executes the handler that checks the revoked publications
     */

    private Signal.Handler<List<MasterAccount>> _accountListRefreshedHandler = new Signal.Handler<List<MasterAccount>>() {
        @Override
        public void onDispatch(List<MasterAccount> data)
        {
            checkAndRevokePreflightAccess();
        }
    };

    @Override
    protected void onNewIntent( Intent intent )
    {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - onNewIntent()", getClass().getSimpleName(), hashCode());

        // Any nav-to value in the new intent becomes the pending target; it is handled on the
        // following onResume.
        final String navTo = _collectionViewUtils.getNavToFromIntent(intent);
        if( navTo != null ) {
            DpsLog.d(DpsLogCategory.ACTIVITY, "onNewIntent() navTo: %s", navTo);
            _navToUri = Uri.parse(navTo);
        }

        // Search intents count only when the current publication has search enabled; otherwise
        // they fall through to the branches below.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) && MainApplication.getPublication().getCurrent().isSearchEnabled())
        {
            final String query = intent.getStringExtra(SearchManager.QUERY);
            DpsLog.d(DpsLogCategory.ACTIVITY, "onNewIntent() %s: %s", Intent.ACTION_SEARCH, query);

            if(_collectionContext == null) {
                DpsLog.e(DpsLogCategory.ACTIVITY, "CollectionContext was null when handling a search.");
            } else if(query == null) {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Search query was null");
            } else if(query.equals(_lastSubmittedSearchQuery)) {
                DpsLog.d(DpsLogCategory.ACTIVITY, "Search query did not change from the previous submission. Ignoring search.");
            } else {
                _lastSubmittedSearchQuery = query;
                // The next collection view event is suppressed before navigating, so the search's
                // own navigation is tracked as a search rather than as an ordinary view.
                _collectionEvents.ignoreNextView();
                _searchEvents.setSearchTerm(query);
                _searchEvents.trackSearchExecution(_collectionContext.getCollectionElement());

                final LoadAt loadAt = _collectionViewUtils.getLoadAtFromIntent(intent);
                // Navigates to the load target taken from the search intent without flushing the
                // back stack.
                navigateTo(loadAt, null, false);
            }
        } else if (MainApplication.isPreflight() && intent.hasExtra("PreflightPublication")) {
            // Example: viewing project "A" with a target of "B" recreates the activity. If there
            // is no context or publication, the current id stays null, so any non-null target
            // recreates while a null target does nothing.
            String targetProjectId = intent.getExtras().getString("PreflightPublication");
            String currentProjectId = null;
            if (targetProjectId != null && _collectionContext != null) {
                UnversionedReference<Publication> publicationRef = _collectionContext.getPublication();
                if (publicationRef != null) {
                    Publication publication = publicationRef.getCurrent();
                    if (publication != null) {
                        currentProjectId = publication.getName();
                    }
                }
            }
            if (!Objects.equals(currentProjectId, targetProjectId)) {
                resetAndRecreateActivity();
            }
        } else if (intent.hasExtra(DpsGcmListenerService.INTENT_SOURCE) && intent.getStringExtra(DpsGcmListenerService.INTENT_SOURCE).equals(DpsGcmListenerService.PUSH)) {
            // A push-launched intent replaces the activity's intent so later getIntent calls see
            // the push extras.
            setIntent(intent);
        } else {
            final LoadAt loadAt = _collectionViewUtils.getLoadAtFromIntent(intent);
            // Other intents navigate only when their load target is a sideloading load.
            if (loadAt != null && loadAt.getType() == LoadAt.Type.LOAD_VIA_SIDELOADING) {
                navigateTo(loadAt, null, false);
            }
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only while a recreate is needed; once orientation and size are right again the
        // latch is cleared so a later check starts fresh.
        if (shouldRecreate()) {
            // Still in the wrong orientation or size, so recreate the activity.
            if ((activityInWrongOrientation() || isActivityDimensionChangedInMultiWindow())) {
                // A resumed activity can recreate at once. Otherwise recreation is posted with a 1
                // ms delay so it runs after the current lifecycle callback.
                if (isActivityResumed()) {
                    DpsLog.d(DpsLogCategory.ACTIVITY, "[%x] Activity has resumed. Recreating activity immediately.", hashCode());
                    recreateActivity(0);
                } else {
                    DpsLog.w(DpsLogCategory.ACTIVITY, "[%x] Activity has not resumed. Recreating activity with a delay.",
                            hashCode());
                    recreateActivity(1);
                }
                return;
            }
            else {
                _shouldRecreate = false;
            }
        }

        // The drawer toggle is told about the change only when no recreate is pending, since a
        // recreated activity builds a new toggle.
        if (_drawerToggle != null) {
            _drawerToggle.onConfigurationChanged(newConfig);
        }
    }


    /**
     * Once true the flag stays latched, so repeated calls skip the checks. Before that it turns
     * true only if the activity is not stopped, the screen is interactive, and the orientation is
     * wrong or the window was resized in multi-window mode. isInteractive is used from
     * KITKAT_WATCH on and isScreenOn before that.
     */
    public boolean shouldRecreate() {
        if (!_shouldRecreate) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

            boolean isInteractive;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                isInteractive = powerManager.isInteractive();
            } else {
                isInteractive = powerManager.isScreenOn();
            }

            // we only want 1 recreate, and only when the activity is in the wrong orientation (and possibly the
            // dimensions are changed in multi-window mode).
            _shouldRecreate = !isActivityStopped()
                    && isInteractive
                    && (activityInWrongOrientation() || isActivityDimensionChangedInMultiWindow());
        }

        DpsLog.v(DpsLogCategory.ACTIVITY,
                "%s@%x - shouldRecreate=%s", getClass().getSimpleName(), hashCode(),
                _shouldRecreate);
        return _shouldRecreate;
    }

    /**
     * Outside multi-window mode, or below Android N, this always reports false. Otherwise only
     * width and height are compared against the size captured in onCreate.
     */
    private boolean isActivityDimensionChangedInMultiWindow() {
        boolean isChanged = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && isInMultiWindowMode()) {
            Dimension currentActivityDimension = _deviceUtils.getUsableScreenDimensions(this);
            DpsLog.v(DpsLogCategory.ACTIVITY, "Dimension changed:%s", !_activityDimension.equals(currentActivityDimension));
            isChanged = _activityDimension.width != currentActivityDimension.width || _activityDimension.height != currentActivityDimension.height;
        } else {
            DpsLog.v(DpsLogCategory.ACTIVITY, "Dimension changed:%s", false);
        }
        return isChanged;
    }

    private boolean activityInWrongOrientation() {
        return activityInWrongOrientationFromApp() || activityInWrongOrientationFromDevice();
    }

    /** Returns true if the activity is in the wrong orientation for the app's settings. */
    private boolean activityInWrongOrientationFromApp() {
        if (_activityInWrongOrientation == null) {
            // Set the activity to the proper orientation if we aren't already in the proper orientation.
            // In multi-window mode the orientation is not considered wrong.
            _activityInWrongOrientation = _deviceUtils.setOrientation( this );
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && _activityInWrongOrientation) {
               _activityInWrongOrientation = !isInMultiWindowMode();
            }
        }
        DpsLog.v(DpsLogCategory.ACTIVITY, "Wrong orientation from app:%s", _activityInWrongOrientation);
        return _activityInWrongOrientation;
    }

    /**
     * For dual orientation, if the device has rotated but the activity has not, then the activity is in the wrong
     * orientation.
     */
    private boolean activityInWrongOrientationFromDevice() {
        boolean isWrongOrientation = false;
        if (isDualOrientation() || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N && isInMultiWindowMode())) {
            isWrongOrientation = _activityOrientation != _deviceUtils.getCurrentOrientation();
        }

        DpsLog.v(DpsLogCategory.ACTIVITY, "Wrong orientation from device:%s", isWrongOrientation);
        return isWrongOrientation;
    }

    private boolean isDualOrientation() {
        // SCREEN_ORIENTATION_USER is treated as the dual-orientation case, where the activity
        // follows the user's rotation.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER;
    }

    /**
     * A delay of 0 recreates at once; any other value posts the recreate to the UI thread after
     * that many milliseconds. Either way recreate only proceeds if the _shouldRecreate latch is
     * set.
     */
    private void recreateActivity(long creationDelay) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - recreateActivity()", getClass().getSimpleName(), hashCode());
        // Freeze layout while recreating
        if (_drawerView != null) {
            // Freezes drawer layout so the view does not re-lay itself out while the activity is
            // being torn down.
            _drawerView.setSuppressLayout(true);
        }

        if (creationDelay == 0) {
            recreate();
        } else {
            _threadUtils.postOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 recreate();
                                             }
                                         },
                    creationDelay, false);
        }
    }

    /**
     * Posted with a 1 ms delay so it runs outside the caller's intent handling. All fragments are
     * removed so none is restored into the new instance, and _shouldRecreate is set so the guarded
     * recreate proceeds.
     */
    private void resetAndRecreateActivity() {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - resetAndRecreateActivity()", getClass().getSimpleName(), hashCode());

        // Remove all fragments before recreating the activity
        _threadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getSupportFragmentManager();
                List<Fragment> fragments = fm.getFragments();
                if (fragments != null) {
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    for (Fragment fragment : fragments) {
                        if (fragment != null) {
                            fragmentTransaction.remove(fragment);
                        }
                    }
                    fragmentTransaction.commit();
                }
                _fragment = null;
                _shouldRecreate = true;
                recreate();
            }
        }, 1, false);
    }

    @Override
    public void recreate() {
        // Make sure we only recreate once.
        if (!_calledRecreate && _shouldRecreate) {
            _calledRecreate = true;
            DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%x - CALLING RECREATE", getClass().getSimpleName(), hashCode());
            super.recreate();
        }
    }

    @Override
    public void onBackPressed() {
        if( MainApplication.isPerformance() )
            PerformanceLogger.startTimeStamp("backButton","back button pressed");

        // The old fragment's transition view is made visible again so the returning screen shows
        // it during the pop.
        if(_fragment != null && _fragment.getTransitionView() != null) {
            _fragment.getTransitionView().setVisibility(View.VISIBLE);
        }
        _drawerLayout.closeDrawers();
        // In preflight at the bottom of the back stack, back returns to the project list and
        // clears the remembered project instead of leaving the activity.
        if(MainApplication.isPreflight() && ! isPreviewFromPhoneGapServer() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            _preferencesService.setString("PreflightOrientation", null);
            _preferencesService.setString("PreflightPublication", null);

            PreflightNavigator.goToDrawerActivity(this);
        } else {
            super.onBackPressed();
            DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity(%x) has _fragment %x", hashCode(), _fragment != null ? _fragment.hashCode() : 0);

            // After the pop the fragment now under "fragment_tag" becomes the focused one, and its
            // context, if any, is re-applied to the drawer and toggle.
            _fragment = (CollectionFragment)getSupportFragmentManager().findFragmentByTag("fragment_tag");

            DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity(%x) update _fragment to %x", hashCode(), _fragment != null ? _fragment.hashCode() : 0);
            if (_fragment != null && _fragment.getCollectionContext() != null)
            {
                setCollectionContext(_fragment.getCollectionContext());
            }
        }

        if( MainApplication.isPerformance() )
            PerformanceLogger.endTimeStamp("backButton","back button pressed");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key first reports a BACK referral for the element in focus. The navigation
        // controller then gets a chance to consume it before the activity's default back handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CollectionContext context = _fragment.getCollectionContext();
            if(context != null) {
                _referralMetrics.setMetrics(context.getCollectionElementInFocus(), ReferralMetrics.GestureType.BACK);
                if (context.getNavigationController() != null && context.getNavigationController().handleBackNavigation()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {

        boolean isDispatched = true;
        // Only the first activity launch of the app populates the accessibility event. After that
        // the method reports true without adding anything, so later activity starts are not
        // announced.
        if (MainApplication.getIsFirstActivityLaunch()) {
            MainApplication.setIsFirstActivityLaunch(false);
            isDispatched = super.dispatchPopulateAccessibilityEvent(event);
        }
        return isDispatched;
    }

    // refresh the collection when the refresh button is pressed
    private void refreshCollection() {
        final CollectionElement element = getCollectionElementInFocus();
        if( element != null && element.getContentElement() instanceof Collection ) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    if( !element.getContentElement().isShell() ) {
                        element.getUnversionedReference().checkForUpdate();
                    }
                }
            });
        }
    }

    /**
     * Returns the focus element of the fragment's scroll position, or null when the fragment has
     * no collection context yet.
     */
    private CollectionElement getCollectionElementInFocus()
    {
        return _fragment.getCollectionContext() != null ? _fragment.getCollectionContext().getScrollPositionManager().getScrollPosition().getFocusElement() : null;
    }

    public HudViewController getHudViewController()
    {
        return _hudController;
    }

    /**
     * Drawer state saved across recreation is applied here once the drawer has a context, then
     * dropped. A pending nav-to is carried out now unless the activity is stopped, in which case
     * onResume handles it later.
     */
    public void setCollectionContext(CollectionContext context)
    {
        _collectionContext = context;
        DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity@%x setCollectionContext", hashCode());

        if (_drawerView != null) {
            _drawerView.setCollectionContext(context);
            if (_drawerSavedState != null) {
                _drawerView.setDrawerState(_drawerSavedState);
                _drawerSavedState = null;
            }
        }
        updateDrawerToggle(context.getCollectionElement());
        if( _navToUri != null && !isActivityStopped() ) {
            _collectionContext.getNavigationController().handleNavToUri(_navToUri);
            _navToUri = null;
        }
    }

    public void navigateTo(Uri uri) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "CollectionActivity.navigateTo: %s", uri);

        // The URI waits when navigation cannot happen yet; setCollectionContext or onResume picks
        // it up later.
        if (isActivityStopped() || _collectionContext == null) {
            _navToUri = uri;
        } else {
            // Immediately attempt to navigate.
            _collectionContext.getNavigationController().handleNavToUri(uri);
        }

        // When stopped, a copy of this activity is started with "dps.action.finish" in a new task
        // to bring the app forward. That copy closes itself in onCreate when it is not the task
        // root.
        if (isActivityStopped()) {
            // Launch CollectionActivity if the view hierarchy was flushed.
            Intent intent = new Intent(MainApplication.getAppContext(), CollectionActivity.class);
            intent.setAction("dps.action.finish");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getAppContext().startActivity(intent);
        }

        // Close the paywall dialog
        PaywallDialogFragment.dismissDialog(this);
    }

    public void navigateTo(LoadAt loadAt, View sharedElement)
    {
        navigateTo(loadAt, sharedElement, false);
    }

    @SuppressLint("NewApi")
    public void navigateTo(final LoadAt loadAt, final View sharedElement, final boolean flushBackStack)
    {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "CollectionActivity.navigateTo: loadAt=%s, flushBackStack=%b", loadAt, flushBackStack);

        // flush the back stack by restarting the activity in a cleared task
        if(flushBackStack) {
            Intent intent = new Intent(this, CollectionActivity.class);
            intent.putExtra("load_at", loadAt);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {

            // If the current fragment is not resumed, navigation is retried once its resumed
            // signal fires; addOnce keeps the retry from repeating on later resumes.
            if (_fragment != null && !_fragment.isResumed()) {
                // delay navigation until the current fragment is resumed
                _fragment.getResumedSignal().addOnce(new Signal.Handler<Void>() {
                    @Override
                    public void onDispatch(Void data) {
                        _threadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                navigateTo(loadAt, sharedElement, flushBackStack);
                            }
                        });
                    }
                });

                return;
            }

            final FragmentManager fragManager = getSupportFragmentManager();
            final FragmentTransaction fragTransaction = fragManager.beginTransaction();

            TransitionInflater inflater = TransitionInflater.from(CollectionActivity.this);
            Transition enterTransition = null;
            // Transitions are set only on Lollipop and later, and only when a fragment is being
            // replaced. The outgoing fragment waits the move transition's duration before fading
            // out, and fades back in when popped back to.
            if (_fragment != null && inflater != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                enterTransition = inflater.inflateTransition(android.R.transition.move);
                // Fade the old fragment out once the move transition has run
                Fade fade = new Fade();
                fade.setStartDelay(enterTransition.getDuration());
                _fragment.setExitTransition(fade);

                Fade reenterFade = new Fade();
                _fragment.setReenterTransition(reenterFade);
            }

            DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity(%x) addToBackStack _fragment %x", hashCode(), _fragment != null ? _fragment.hashCode() : 0);
            // From here _fragment points at the new fragment; the old one lives on only in the
            // back stack.
            _fragment = new CollectionFragment();
            if (inflater != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (sharedElement != null) {
                    // On Lollipop and later a non-null sharedElement must be an ImageCardView,
                    // since it is cast to one in the return-transition listener and again below.
                    if (sharedElement instanceof ImageCardView) {
                        final ImageCardView imageCardView = (ImageCardView)sharedElement;
                        imageCardView.showTransitionView();
                    }

                    _fragment.setSharedElementEnterTransition(enterTransition);
                    Transition shared_return = inflater.inflateTransition(android.R.transition.move);
                    _fragment.setSharedElementReturnTransition(shared_return);
                    shared_return.addListener(new SimpleTransitionListener() {
                        @Override
                        public void onTransitionEnd(Transition transition) {
                            // Posted, so it runs after the transition has given the shared view
                            // its visibility back.
                            _threadUtils.postOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((ImageCardView) sharedElement).hideTransitionView();
                                }
                            }, 0, false);
                        }
                    });
                }

                // hide the transition view when the move animation is complete
                if (enterTransition != null) {
                    // Once the move finishes, the posted runnable hides the transition view of
                    // whichever fragment _fragment points to at that moment.
                    enterTransition.addListener(new SimpleTransitionListener() {
                        @Override
                        public void onTransitionEnd(final Transition transition) {
                            _threadUtils.postOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    _fragment.hideTransitionView();
                                }
                            }, 0, false);
                        }
                    });
                }
            }

            DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "Navigating to LoadAt: %s", loadAt);
            if (loadAt != null) {
                final Bundle args = new Bundle();
                // The fragment reads its load target from the "load_at" argument; without one it
                // gets no arguments.
                args.putSerializable("load_at", loadAt);
                _fragment.setArguments(args);
            }

            if (sharedElement != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final View transitionView = ((ImageCardView) sharedElement).getTransitionView();

                // give the new fragment the shared view's transition name
                _fragment.setTransitionName(transitionView.getTransitionName());
                fragTransaction.addSharedElement(
                        transitionView,
                        transitionView.getTransitionName()
                );
            }
            // Adding to the back stack before the replace lets back restore the previous fragment,
            // which onBackPressed then finds again by "fragment_tag".
            fragTransaction.addToBackStack(null);
            fragTransaction.replace(R.id.collection_container, _fragment, "fragment_tag");
            DpsLog.v(DpsLogCategory.ACTIVITY, "CollectionActivity(%x) switch to _fragment %x", hashCode(), _fragment.hashCode());

            fragTransaction.commit();
        }

    }

    /**
     * Helper method to navigate to Top level collection child element and replace the current collection
     * view with the new Top level collection
     *
     * @param element - Selected top level collection from drawer view
     */
    private void navigateToTlcElement(CollectionElement element) {

        final CollectionContext collectionContext = _fragment.getCollectionContext();

        if (collectionContext != null && collectionContext.getCollection().equals(collectionContext.getDrawerCollection())) {
            // navigate within the same collection view
            final NavigationController navController = collectionContext.getNavigationController();

            boolean animateScroll = ((Collection) ((Publication) MainApplication.getPublication().getCurrent()).getTopLevelContent().getContentElement()).isHorizontalNavigationEnabled();
            navController.navTo(element, animateScroll);
            navController.clearBackStack();
        } else {
            final CollectionElement collectionElement = ((Publication) MainApplication.getPublication().getCurrent()).getTopLevelContent();
            collectionElement.setScrollPosition(new CollectionScrollPosition(element.getContentElement().getName()), new NavigationController.ScrollDescriptor(this, false), false);

            collectionElement.backgroundPersist();

            // Flush the back stack
            LoadAt loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT, collectionElement.getId(), collectionContext);
            navigateTo(loadAt, null, true);
        }
    }

    /**
     * Posts the walk up so it runs after the current event, starting from the focused fragment's
     * collection element.
     */
    public void navigateToParent() {
        _threadUtils.postOnUiThread( new NavToParentRunnable(_fragment.getCollectionContext().getCollectionElement()), 0, false);
    }

    /**
     * Pops the back stack one entry at a time until the focused fragment shows a different
     * collection element or the stack is empty. Example: if two pops still show the same element,
     * a third is posted; each step is a separate posted runnable.
     */
    private class NavToParentRunnable
        implements Runnable
    {
        private final CollectionElement _currentCollectionElement;
        NavToParentRunnable(CollectionElement collectionElement)
        {
            _currentCollectionElement = collectionElement;
        }

        @Override
        public void run()
        {
            if( getSupportFragmentManager().getBackStackEntryCount() != 0 ) {
                onBackPressed();

                if( _fragment.getCollectionContext().getCollectionElement() == _currentCollectionElement ) {
                    _threadUtils.postOnUiThread( new NavToParentRunnable(_currentCollectionElement), 0, false);
                }
            }
        }
    }

    public void toggleHud() {
        // Users may toggle the HUD only when its visibility setting is DEFAULT; other settings
        // leave it as the chrome customization fixes it.
        if (_chromeCustomization.getHudVisibility() != ChromeCustomization.HudVisibility.DEFAULT) {
            DpsLog.d(DpsLogCategory.CHROME_CUSTOMIZATION, "User can only toggle HUD when HudVisibility is DEFAULT. Currently %s", _chromeCustomization.getHudVisibility());
        } else if (_hudController != null) {
            _hudController.toggle();
        }
    }

    public CollectionFragment getFocusCollectionFragment() {
        return _fragment;
    }

    public boolean isSupportActionModeActive() {
        return _isSupportActionModeActive;
    }

    /** Finishes the active action mode when the focused item of the collection changes. */
    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler = new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {

        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> signal) {
            if( "scrollPosition".equals(signal.getPropertyName()) ) {
                CollectionScrollPosition newPosition = (CollectionScrollPosition) signal.getNewValue();
                CollectionScrollPosition oldPosition = (CollectionScrollPosition) signal.getOldValue();

                int newIndex = newPosition.getFocusIndex();
                int oldIndex = oldPosition.getFocusIndex();

                if( newIndex != oldIndex && _actionMode != null ) {
                    _actionMode.finish();
                }
            }
        }
    };

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        // Below Lollipop the activity tracks the mode itself and ends it when the focus moves. The
        // HUD is locked visible on every version while a mode is active.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (_fragment != null) {
                CollectionContext collectionContext =  _fragment.getCollectionContext();
                if (collectionContext != null ) {
                    collectionContext.getScrollPositionManager().getPositionChangedSignal().add(_collectionScrollPositionChangeHandler );
                }
                _actionMode = mode;
                _isSupportActionModeActive = true;
            }
        }
        _hudController.lockShown();
        super.onSupportActionModeStarted(mode);
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {

        // Mirrors the start callback: below Lollipop the scroll handler is removed and the flag
        // cleared. The HUD lock is released on every version.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            if (_fragment != null) {
                CollectionContext collectionContext = _fragment.getCollectionContext();
                if (collectionContext != null) {
                    collectionContext.getScrollPositionManager().getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);
                }
                _isSupportActionModeActive = false;
            }
        }
        _hudController.unlock();
        super.onSupportActionModeFinished(mode);
    }
}
