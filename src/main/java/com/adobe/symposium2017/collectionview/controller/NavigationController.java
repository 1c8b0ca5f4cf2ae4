package com.adobe.symposium2017.collectionview.controller;

import android.net.Uri;
import android.view.View;

import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.CollectionScrollPosition;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.signal.collection.ISignalingPagedChunk;
import com.adobe.symposium2017.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Routes navigation requests of one collection fragment: {@code navto:} and {@code goto:} links,
 * other links (in-app browser or external app), moves between the fragment's elements and its
 * in-fragment back stack.
 * <p>
 * navto URIs name their target by segments: {@code navto://collection/<name>/article/<name>},
 * {@code navto://collection/<name>} (shown as its openTo says), {@code navto://relative/<name>} (an
 * element of the current collection), {@code navto://relative/current#<page>} or
 * {@code navto://<articleName>}. A named element opens even when it is on a page of its collection
 * that is not loaded yet.
 * goto URIs are {@code goto://next}, {@code goto://previous} and {@code goto://back}.
 */
public class NavigationController {

    /** Which end of a horizontal article to show first when it comes into view. */
    public enum ArticleBoundary {
        FIRST,
        LAST
    }

    /**
     * Describes who asked for a scroll and whether it should be animated. It is passed along with
     * scroll position changes.
     */
    public static class ScrollDescriptor {
        private final Object _source;
        private final boolean _animate;

        public ScrollDescriptor(Object source, boolean animate) {
            _source = source;
            _animate = animate;
        }

        public Object getSource() {
            return _source;
        }

        public boolean isAnimated() {
            return _animate;
        }
    }

    private final BackStackManager _backStackManager;
    private final Map<CollectionElement, ArticleBoundary> _articlePositions = new WeakHashMap<>();
    private final SignalFactory.SignalImpl<Integer> _pageSignal = new SignalFactory().createSignal();
    private CollectionContext _context;

    public NavigationController(BackStackManager backStackManager) {
        _backStackManager = backStackManager;
    }

    /**
     * Called by the context while it is being built; the context's metering manager is not set yet.
     */
    public void postConstruct(CollectionContext context) {
        _context = context;
    }

    public void handleNavToUri(Uri uri) {
        handleNavToUri(uri, null);
    }

    /**
     * @param sharedElement the tapped card, used for the shared element transition, or null.
     */
    public void handleNavToUri(Uri uri, View sharedElement) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleNavToUri: %s", uri);
        if (uri == null || _context == null) {
            return;
        }
        final List<String> segments = new ArrayList<>();
        if (uri.getAuthority() != null && !uri.getAuthority().isEmpty()) {
            segments.add(Uri.decode(uri.getAuthority()));
        }
        segments.addAll(uri.getPathSegments());
        if (segments.isEmpty()) {
            return;
        }

        String collectionName = null;
        String articleName = null;
        if ("relative".equals(segments.get(0))) {
            if (segments.size() < 2 || "current".equals(segments.get(1))) {
                // A page inside the current article: its content view scrolls to it.
                DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "Relative link to the current article: #%s", uri.getFragment());
                if (uri.getFragment() != null && uri.getFragment().matches("\\d+")) {
                    _pageSignal.dispatch(Integer.parseInt(uri.getFragment()));
                }
                return;
            }
            articleName = segments.get(1);
        } else if ("collection".equals(segments.get(0)) || "article".equals(segments.get(0))) {
            for (int i = 0; i + 1 < segments.size(); i += 2) {
                if ("collection".equals(segments.get(i))) {
                    collectionName = segments.get(i + 1);
                } else if ("article".equals(segments.get(i))) {
                    articleName = segments.get(i + 1);
                }
            }
        } else {
            articleName = segments.get(0);
        }

        navigateToNamed(collectionName, articleName, uri.getFragment(), sharedElement);
    }

    /**
     * @param anchor the link's fragment, where an HTML article opens, or null.
     */
    private void navigateToNamed(String collectionName, String elementName, String anchor, View sharedElement) {
        CollectionElement collectionElement = null;
        if (collectionName == null || collectionName.equals(_context.getCollection().getName())) {
            collectionElement = _context.getCollectionElement();
        } else if (collectionName.equals(_context.getDrawerCollection().getName())) {
            collectionElement = _context.getDrawerCollectionElement();
        } else {
            collectionElement = findElement(_context.getCollection(), collectionName);
            if (collectionElement == null) {
                collectionElement = findElement(_context.getDrawerCollection(), collectionName);
            }
        }
        if (collectionElement == null || !(collectionElement.getContentElement() instanceof Collection)) {
            DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "navto target collection %s not found", collectionName);
            return;
        }

        if (elementName == null) {
            // The collection view shows a browse page or the children, as the refreshed
            // collection's openTo says.
            _context.getActivity().navigateTo(new LoadAt(LoadAt.Type.LOAD_VIA_FIND_ELEMENT, collectionElement.getId(), _context), sharedElement);
            return;
        }

        final CollectionElement target = findElement((Collection) collectionElement.getContentElement(), elementName);
        if (target != null && anchor != null && target.getContentElement() instanceof DynamicContent) {
            ((DynamicContent) target.getContentElement()).setNamedAnchor(anchor);
        }
        if (target != null && collectionElement == _context.getCollectionElement() && !_context.getFragment().isBrowsePage()) {
            pushCurrentToBackStack();
            navTo(target, true);
        } else {
            // The collection view loads the collection's pages up to the element.
            openAt(collectionElement, elementName, sharedElement);
        }
    }

    /**
     * Opens the collection element's children in a new fragment with the named element in focus,
     * as a tapped card does.
     */
    private void openAt(CollectionElement collectionElement, String elementName, View sharedElement) {
        collectionElement.setScrollPosition(new CollectionScrollPosition(elementName), new ScrollDescriptor(this, false), false);
        collectionElement.backgroundPersist();
        _context.getActivity().navigateTo(new LoadAt(LoadAt.Type.LOAD_VIA_ELEMENT_ID_DIRECT, collectionElement.getId(), _context), sharedElement);
    }

    /**
     * Finds the loaded element whose content has the given entity name.
     */
    static CollectionElement findElement(Collection collection, String name) {
        if (collection == null || collection.isShell()) {
            return null;
        }
        for (ISignalingPagedChunk chunk : collection.getChunks().getChunks()) {
            for (CollectionElement element : chunk.getElementsClone()) {
                final ContentElement<?> content = element.getContentElement();
                if (content != null && name.equals(content.getName())) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Handles {@code goto://next}, {@code goto://previous} and {@code goto://back}.
     */
    public void handleGoToUri(Uri uri) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "handleGoToUri: %s", uri);
        if (uri == null || _context == null) {
            return;
        }
        final String target = uri.getAuthority() != null ? uri.getAuthority() : uri.getSchemeSpecificPart();
        if ("back".equalsIgnoreCase(target)) {
            if (!handleBackNavigation()) {
                _context.getActivity().onBackPressed();
            }
            return;
        }
        final int step = "next".equalsIgnoreCase(target) ? 1 : ("previous".equalsIgnoreCase(target) || "prev".equalsIgnoreCase(target)) ? -1 : 0;
        if (step == 0) {
            DpsLog.w(DpsLogCategory.NAVIGATION_CONTROLLER, "Unknown goto target %s", target);
            return;
        }
        final CollectionScrollPosition position = _context.getScrollPositionManager().getScrollPosition();
        final List<CollectionElement> elements = position.getViewableElements();
        final int index = position.getFocusIndex() + step;
        if (elements != null && index >= 0 && index < elements.size()) {
            pushCurrentToBackStack();
            navTo(elements.get(index), true);
        }
    }

    /**
     * Opens a link that is neither navto nor goto: in the in-app browser when openInApp is set and
     * the link is http or file, otherwise in another app.
     */
    public void handleUri(DynamicContentContext contentContext, Uri uri, boolean openInApp) {
        UriUtils.handleUri(_context != null ? _context.getActivity() : null, contentContext, uri, openInApp);
    }

    /**
     * Pops the fragment's own back stack.
     *
     * @return true when an entry was popped and navigated to.
     */
    public boolean handleBackNavigation() {
        final BackStackManager.BackStackEntry entry = _backStackManager.popFromBackStack();
        if (entry == null || _context == null) {
            return false;
        }
        navTo(entry.getElement(), false);
        return true;
    }

    /**
     * Moves the fragment's focus to the element. A browse page has no children in view to move
     * to: it opens the element (one of its collection's, e.g. a drawer entry) as its card does.
     */
    public void navTo(CollectionElement element, boolean animate) {
        DpsLog.d(DpsLogCategory.NAVIGATION_CONTROLLER, "navTo %s", element);
        if (_context.getFragment().isBrowsePage()) {
            openAt(_context.getCollectionElement(), element.getContentElement().getName(), null);
        } else {
            _context.getScrollPositionManager().setScrollPosition(element, new ScrollDescriptor(this, animate), true);
        }
    }

    public void clearBackStack() {
        _backStackManager.clear();
    }

    /**
     * Dispatches the page index of a {@code navto://relative/current#<page>} link.
     */
    public Signal<Integer> getPageSignal() {
        return _pageSignal;
    }

    public void setArticlePosition(CollectionElement element, ArticleBoundary boundary) {
        synchronized (_articlePositions) {
            _articlePositions.put(element, boundary);
        }
    }

    /**
     * @return and forget the boundary set for the element, or null.
     */
    public ArticleBoundary consumeArticlePosition(CollectionElement element) {
        synchronized (_articlePositions) {
            return _articlePositions.remove(element);
        }
    }

    private void pushCurrentToBackStack() {
        final CollectionElement focus = _context.getCollectionElementInFocus();
        if (focus != null) {
            _backStackManager.pushToBackStack(focus, focus.getScrollPosition());
        }
    }
}
