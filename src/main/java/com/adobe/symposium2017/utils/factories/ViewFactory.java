/*
 * Builds the app's views and its collection fragment, mostly by inflating layout resources with
 * the LayoutInflater service of the given activity or context. Dagger creates the factory and
 * fills its ten @Inject fields afterwards, so the paywall, update pill and pin view builders,
 * which hand services to views, depend on injection having finished. Some views are inflated with
 * no parent, some use a parent only for layout params, and the video helpers attach straight into
 * the parent. The fragment builder either restores a saved fragment or adds a new one in a
 * transaction.
 */
package com.adobe.symposium2017.utils.factories;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.auth.AuthenticationModel;
import com.adobe.symposium2017.browseview.view.BrowseView;
import com.adobe.symposium2017.browseview.view.HtmlCardView;
import com.adobe.symposium2017.browseview.view.ImageCardView;
import com.adobe.symposium2017.browseview.view.UpdatePill;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeViewType;
import com.adobe.symposium2017.collectionview.CollectionFragment;
import com.adobe.symposium2017.collectionview.paywall.PaywallView;
import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.collectionview.pinning.PinView;
import com.adobe.symposium2017.collectionview.view.ArticleView;
import com.adobe.symposium2017.collectionview.view.CollectionDrawerLayout;
import com.adobe.symposium2017.collectionview.view.CollectionView;
import com.adobe.symposium2017.collectionview.view.EntityView;
import com.adobe.symposium2017.collectionview.view.SplashScreenView;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.content.ScrollView2D;
import com.adobe.symposium2017.entitlement.EntitlementService;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.purchasing.PurchasingService;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory to create views.
 */
@Singleton
public class ViewFactory {

    /**
     * Takes no arguments, so the adapter can build it directly; the services arrive afterwards
     * through field injection and can't be used here.
     */
    @Inject
    public ViewFactory() {
    }

    /**
     * Factory method to create the scroll view
     *
     * @param activity the activity to use
     * @return the created view
     */
    public ScrollView2D createScrollView(Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the layout's own root view is returned unattached, and its layout_
        // attributes are not turned into layout params; the caller must add it to a hierarchy.
        return (ScrollView2D) inflater.inflate(R.layout.view_scrollview2d, null);
    }

    /**
     * Factory method to inflate video overlays
     */
    public void inflateVideoOverlayView(final Context context, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // With a non-null parent and no attach flag, inflate adds the overlay to parent and
        // returns parent, which is why nothing is returned here.
        inflater.inflate(R.layout.video_overlay, parent);
    }

    /**
     * Factory method to inflate video controls
     */
    public void inflateVideoControls(final Context context, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Attaches the same way as the overlay, so each call adds another set of controls to
        // parent.
        inflater.inflate(R.layout.video_controls, parent);
    }


    /**
     * Factory method to inflate the fullscreen video view
     */
    public ViewGroup createFullscreenVideoView(final Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // The cast requires the layout's root element to be a ViewGroup, otherwise a
        // ClassCastException is thrown.
        return (ViewGroup) inflater.inflate(R.layout.activity_fullscreen_video, null);
    }

    /**
     * Factory method to create an article view
     */
    public ArticleView createArticleView(final Activity activity) {
        return new ArticleView(activity);
    }


    /**
     * Factory method to create the browse view
     */
    public EntityView createBrowseView(final Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        return (EntityView) inflater.inflate(R.layout.view_browse_view_container, null);
    }

    public SplashScreenView createSplashScreenView(final Activity activity, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // attachToRoot false: parent only supplies layout params and the caller adds the view
        // itself; postConstruct runs once inflation has finished.
        SplashScreenView view = (SplashScreenView) inflater.inflate(R.layout.view_splash_screen, parent, false);
        view.postConstruct();
        return view;
    }

    public PaywallView createPaywallView(final Activity activity, final ViewGroup parent, Collection collection,
                                         ContentElement content) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        PaywallView paywallView = (PaywallView) inflater.inflate(R.layout.view_paywall, parent, false);
        // Hands over the collection and content plus eight injected services, which are non-null
        // only after this factory has been injected.
        paywallView.postConstruct(collection, content, _entitlementService, _authModel, _threadUtils, _executor,
                _settingsService, _purchasingService, _deviceUtils, _chromeCustomization);
        return paywallView;
    }


    public UpdatePill createUpdatePill(final Activity activity, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        UpdatePill pill = (UpdatePill) inflater.inflate(R.layout.view_update_pill, parent, false);
        // The pill is registered with chrome customization under UPDATE_PILL_STYLE before it is
        // returned.
        _chromeCustomization.registerViews(ChromeViewType.UPDATE_PILL_STYLE, pill);
        return pill;
    }

    public PinView createPinView(final Activity activity, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        PinView pin = (PinView) inflater.inflate(R.layout.view_pin_button, parent, false);
        // The pin button takes the navigation bar's style descriptor, not one of its own.
        ChromeStyleDescriptor ccsd = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.NAVIGATION_BAR_STYLE);
        pin.postConstruct(_pinManager, _threadUtils, _collectionEvents, ccsd);
        return pin;
    }

    public ImageCardView createImageCardView(final ViewGroup parent) {
        // The context comes from the parent, so no activity argument is needed; the card is not
        // attached.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (ImageCardView) inflater.inflate(R.layout.image_card_view, parent, false);
    }

    public HtmlCardView createHtmlCardView(final BrowseView browseView) {
        return new HtmlCardView(browseView);
    }

    public View createSpinningWheelCardView(final ViewGroup parent) {
        // LayoutInflater.from yields the same inflater service the other methods fetch with
        // getSystemService.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.spinning_wheel, parent, false);
    }

    public CollectionView createCollectionFragmentLayout(final Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        return (CollectionView) inflater.inflate(R.layout.fragment_collection, null);
    }

    public CollectionDrawerLayout createCollectionDrawerLayout(final Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        CollectionDrawerLayout view = (CollectionDrawerLayout) inflater.inflate(R.layout.activity_collection, null);
        // Gives the drawer layout its activity before any caller can use it.
        view.setActivity(activity);
        return view;
    }

    public CollectionFragment createCollectionFragment(final FragmentActivity activity, Bundle savedInstanceState,
                                                                 String sFragmentTag) {
        CollectionFragment fragment;
        // A null bundle means a fresh start, so a new fragment is always added.
        if (savedInstanceState == null) {
            fragment = addFragment(activity, sFragmentTag);
        } else {
            FragmentManager fm = activity.getSupportFragmentManager();
            // On restore the tag doubles as the bundle key for getFragment; if nothing was stored
            // under it the result is null and a new fragment is added instead.
            fragment = (CollectionFragment) fm.getFragment(savedInstanceState, sFragmentTag);
            if (fragment == null) {
                fragment = addFragment(activity, sFragmentTag);
            }
        }
        return fragment;
    }

    private  CollectionFragment addFragment(final FragmentActivity activity, final String sFragmentTag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        CollectionFragment newFragment = new CollectionFragment();
        // The fragment goes into the collection_container view, which must exist in the activity's
        // layout when the transaction runs.
        ft.add(R.id.collection_container, newFragment, sFragmentTag);
        // commit schedules the transaction rather than running it, so the returned fragment is not
        // yet attached when the caller receives it.
        ft.commit();
        return newFragment;
    }

    /**
     * These fields are package-private so the adapter in this package can assign them directly;
     * each stays null until its injectMembers runs.
     */
    @Inject
    EntitlementService _entitlementService;

    @Inject
    AuthenticationModel _authModel;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    SettingsService _settingsService;

    @Inject
    PinManager _pinManager;

    @Inject
    CollectionEvents _collectionEvents;

    @Inject
    PurchasingService _purchasingService;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    ChromeCustomization _chromeCustomization;
}
