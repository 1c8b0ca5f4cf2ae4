package com.adobe.symposium2017.placeholder.peekaboo;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.adobe.symposium2017.collectionview.controller.AbstractEntityViewController;
import com.adobe.symposium2017.collectionview.controller.WindowLocation;
import com.adobe.symposium2017.collectionview.view.CollectionView;
import com.adobe.symposium2017.content.delegates.IContentLifecycle;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.utils.PreferencesService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * One instance per object graph, built by its inject adapter from the Context and
 * PreferencesService bound there.
 * <p>
 * While the EnablePeekabooView test setting is on, each collection view shows a PeekabooController
 * along its bottom edge, with the state of the view controller in each window around the focus.
 */
@Singleton
public class PeekabooManager {

    private final Context _context;
    private final PreferencesService _preferencesService;

    /**
     * Maps a collection view to its controller, and a view controller back to its collection view.
     */
    private Map<CollectionView, PeekabooController> _collectionViewMap;
    private Map<AbstractEntityViewController, CollectionView> _viewControllerMap;
    private final Map<AbstractEntityViewController, PeekabooInfo> _infoMap = new HashMap<>();

    @Inject
    public PeekabooManager(Context context, PreferencesService preferencesService) {
        _context = context;
        _preferencesService = preferencesService;

        _collectionViewMap = new HashMap<>();
        _viewControllerMap = new HashMap<>();
    }

    private boolean isEnabled() {
        return _preferencesService.getBoolean("EnablePeekabooView", false);
    }

    private PeekabooInfo getInfo(AbstractEntityViewController viewController) {
        PeekabooInfo info = _infoMap.get(viewController);
        if (info == null) {
            info = new PeekabooInfo();
            info.viewController = viewController;
            _infoMap.put(viewController, info);
        }
        return info;
    }

    /**
     * Shows the view controller in the slot of its window over the collection view. With the
     * setting off, the collection view's overlay is taken away instead.
     */
    public void setWindow(CollectionView collectionView, AbstractEntityViewController viewController,
                          WindowLocation location, IContentLifecycle.LifecycleState state, int collectionSize) {
        if (!isEnabled()) {
            remove(collectionView);
            return;
        }
        PeekabooController controller = _collectionViewMap.get(collectionView);
        if (controller == null) {
            controller = new PeekabooController(_context);
            collectionView.addView(controller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
            _collectionViewMap.put(collectionView, controller);
        }
        _viewControllerMap.put(viewController, collectionView);

        PeekabooInfo info = getInfo(viewController);
        ContentElement content = viewController.getCollectionElement().getContentElement();
        info.downloaded = content instanceof DynamicContent && ((DynamicContent) content).isInstalled();
        info.currentCollectionSize = collectionSize;
        info.location = location;
        info.state = state;
        controller.setInfo(location, info);
        if (location == WindowLocation.IN_VIEW) {
            // Over the page in view: the pages sit side by side at their left margins.
            controller.setTranslationX(((ViewGroup.MarginLayoutParams) viewController.getView().getLayoutParams()).leftMargin);
        }
    }

    /**
     * Records the download that the view controller started, for its slot to show.
     */
    public void setOperation(AbstractEntityViewController viewController, Operation<OperationProgress> operation) {
        if (!isEnabled()) {
            return;
        }
        PeekabooInfo info = getInfo(viewController);
        info.operation = operation;
        PeekabooController controller = _collectionViewMap.get(_viewControllerMap.get(viewController));
        if (controller != null && info.location != null) {
            controller.setInfo(info.location, info);
        }
    }

    /**
     * The view controller was unloaded: its slot is emptied.
     */
    public void remove(AbstractEntityViewController viewController) {
        PeekabooInfo info = _infoMap.remove(viewController);
        PeekabooController controller = _collectionViewMap.get(_viewControllerMap.remove(viewController));
        if (controller != null && info != null) {
            controller.clear(info);
        }
    }

    /**
     * Takes the overlay off the collection view, with the view controllers it showed.
     */
    public void remove(CollectionView collectionView) {
        PeekabooController controller = _collectionViewMap.remove(collectionView);
        if (controller != null) {
            collectionView.removeView(controller);
        }
        for (AbstractEntityViewController viewController : new ArrayList<>(_viewControllerMap.keySet())) {
            if (_viewControllerMap.get(viewController) == collectionView) {
                remove(viewController);
            }
        }
    }
}
