package com.adobe.symposium2017.collectionview;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeStyleDescriptor;
import com.adobe.symposium2017.chrome.ChromeViewType;
import com.adobe.symposium2017.collectionview.controller.CollectionViewController;
import com.adobe.symposium2017.collectionview.controller.CollectionViewUtils;
import com.adobe.symposium2017.collectionview.controller.LoadAt;
import com.adobe.symposium2017.collectionview.controller.ViewControllerFactory;
import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.collectionview.view.CollectionView;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.utils.factories.ViewFactory;

import javax.inject.Inject;

/**
 * One level of the collection tree: shows the element that its LoadAt (argument "load_at", or the
 * activity's intent) names, either as a browse page or as a horizontal run of its children. It
 * owns the CollectionViewController and publishes its lifecycle through signals.
 */
public class CollectionFragment extends Fragment {
    @Inject ViewControllerFactory _controllerFactory;
    @Inject CollectionViewUtils _collectionViewUtils;
    @Inject SignalFactory _signalFactory;
    @Inject ChromeCustomization _chromeCustomization;
    @Inject DeviceUtils _deviceUtils;
    @Inject BackgroundExecutor _executor;
    @Inject ThreadUtils _threadUtils;
    @Inject ViewFactory _viewFactory;
    @Inject PinManager _pinManager;

    private final SignalFactory.SignalImpl<Void> _startedSignal;
    private final SignalFactory.SignalImpl<Void> _resumedSignal;
    private final SignalFactory.SignalImpl<Void> _stoppedSignal;
    private final SignalFactory.SignalImpl<Void> _destroyedSignal;

    private CollectionViewController _controller = null;
    private CollectionContext _collectionContext = null;
    private View _transitionView = null;
    private String _transitionName = null;

    public CollectionFragment() {
        // Fragments are made by the activity and by the fragment manager on restore, so the
        // fragment injects itself.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _startedSignal = _signalFactory.createSignal();
        _resumedSignal = _signalFactory.createSignal();
        _stoppedSignal = _signalFactory.createSignal();
        _destroyedSignal = _signalFactory.createSignal();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final CollectionActivity activity = (CollectionActivity) getActivity();
        final CollectionView collectionView = _viewFactory.createCollectionFragmentLayout(activity);
        final FrameLayout root = new FrameLayout(activity);
        root.addView(collectionView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Covers the fragment until the shared element transition has moved into place.
        _transitionView = new View(activity);
        final ChromeStyleDescriptor style = _chromeCustomization.getStyleDescriptorFor(ChromeViewType.ARTICLE);
        _transitionView.setBackgroundColor(style != null && style.backgroundColor != null ? style.backgroundColor : Color.WHITE);
        _transitionView.setVisibility(_transitionName != null ? View.VISIBLE : View.GONE);
        if (_transitionName != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            _transitionView.setTransitionName(_transitionName);
        }
        root.addView(_transitionView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LoadAt loadAt = getArguments() != null ? (LoadAt) getArguments().getSerializable("load_at") : null;
        if (loadAt == null) {
            loadAt = _collectionViewUtils.getLoadAtFromIntent(activity.getIntent());
        }
        DpsLog.d(DpsLogCategory.ACTIVITY, "CollectionFragment(%x) loading %s", hashCode(), loadAt);
        if (_controller != null) {
            _controller.onDestroy();
        }
        _controller = _controllerFactory.createCollectionViewController(activity, activity.getHudViewController(), this, collectionView, loadAt);
        return root;
    }

    /**
     * Called by the controller once the element is loaded. The focus fragment hands the context
     * to the activity.
     */
    public void setCollectionContext(CollectionContext context) {
        _collectionContext = context;
        final CollectionActivity activity = (CollectionActivity) getActivity();
        if (activity != null && activity.getFocusCollectionFragment() == this) {
            activity.setCollectionContext(context);
        }
    }

    public CollectionContext getCollectionContext() {
        return _collectionContext;
    }

    /**
     * @return true when the fragment shows its element as a browse page rather than its children.
     */
    public boolean isBrowsePage() {
        return _controller != null && _controller.isBrowsePage();
    }

    public View getTransitionView() {
        return _transitionView;
    }

    public void hideTransitionView() {
        if (_transitionView != null) {
            _transitionView.setVisibility(View.GONE);
        }
    }

    /**
     * Names the view that receives the shared element of the card that opened this fragment.
     */
    public void setTransitionName(String transitionName) {
        _transitionName = transitionName;
    }

    public Signal<Void> getStartedSignal() {
        return _startedSignal;
    }

    public Signal<Void> getResumedSignal() {
        return _resumedSignal;
    }

    public Signal<Void> getStoppedSignal() {
        return _stoppedSignal;
    }

    public Signal<Void> getDestroyedSignal() {
        return _destroyedSignal;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (_controller != null) {
            _controller.setFragmentAdded(true);
        }
        _startedSignal.dispatch(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity republishes the context of the fragment that comes back into focus.
        if (_collectionContext != null && getActivity() != null
                && ((CollectionActivity) getActivity()).getFocusCollectionFragment() == this) {
            ((CollectionActivity) getActivity()).setCollectionContext(_collectionContext);
        }
        _resumedSignal.dispatch(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        _stoppedSignal.dispatch(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (_controller != null) {
            _controller.setFragmentAdded(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller unloads its content first, so web content still has its web view for
        // onDisappear before the destroyed signal releases it.
        if (_controller != null) {
            _controller.onDestroy();
            _controller = null;
        }
        _destroyedSignal.dispatch(null);
        if (_collectionContext != null) {
            _collectionContext.onDestroy();
        }
    }
}
