/*
 * Supplies the two kinds of web lifecycle delegate. Each overrides the base hooks, calls super
 * first so _state is already updated, and posts the web-view work to the UI thread through
 * ThreadUtils. Because that work runs later, each runnable that depends on being in view checks
 * _state again when it runs. The overlay delegate keeps a _started flag so trackStart and
 * trackStop come in pairs, once per stay in view.
 */
package com.adobe.symposium2017.content.delegates;

import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.controller.WindowLocation;
import com.adobe.symposium2017.content.LoadPriority;
import com.adobe.symposium2017.content.overlays.OverlayLifecycleDelegate;
import com.adobe.symposium2017.content.overlays.web.WebOverlayView;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.adobe.symposium2017.webview.DpsAbstractWebView;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the lifecycle delegates of web content: HTML articles and cards load their page when
 * near, get onAppear/onDisappear as they enter and leave the screen and unload when they leave the
 * far window; web overlays load when auto-started (or tapped) and unload the same way.
 */
@Singleton
public class ContentLifecycleDelegateFactory {

    /**
     * Stateless, so the one injected instance serves every caller.
     */
    @Inject
    public ContentLifecycleDelegateFactory() {
    }

    public IContentLifecycle createHtmlAssetLifecycleDelegate(DpsAbstractWebView webView, LoadPriority.ContentType contentType,
                                                              SignalFactory signalFactory, ThreadUtils threadUtils) {
        return new HtmlLifecycleDelegate(webView, contentType, signalFactory, threadUtils);
    }

    public IContentLifecycle createWebOverlayLifecycleDelegate(final WebOverlayView webView, boolean autoStart, int autoStartDelay,
                                                               CollectionContext context, BackgroundExecutor executor,
                                                               SignalFactory signalFactory, final ThreadUtils threadUtils) {
        return new OverlayLifecycleDelegate(webView, context.getOverlayBindingActionService(), autoStart, autoStartDelay, context, executor, signalFactory) {
            // Read and written only inside UI-thread runnables; set by a successful auto-start and
            // cleared when the overlay leaves IN_VIEW, with trackStop called.
            private boolean _started = false;

            // The web view's own visibility blocker (its only one) is lifted by the load this start makes.
            @Override
            protected boolean canAutoStart() {
                // Auto-start needs both the in-view window and focus.
                return _state == LifecycleState.IN_VIEW && _isFocused;
            }

            @Override
            public void onAutoStart() {
                threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // loadContent is evaluated first, so it runs even when the overlay is
                        // already started or has left view; the start is recorded only when the
                        // load reports true, the overlay was not yet started and it is still in
                        // view when the runnable runs.
                        if (webView.loadContent() && !_started && _state == LifecycleState.IN_VIEW) {
                            _started = true;
                            webView.getTracker().trackStart(true);
                        }
                    }
                });
            }

            @Override
            public void onExitInView() {
                // super first, so _state is NEAR before the stop runs.
                super.onExitInView();
                threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_started) {
                            _started = false;
                            webView.getTracker().trackStop();
                        }
                    }
                });
            }

            @Override
            public void onExitFar() {
                // Unloads after the state has become OUTSIDE.
                super.onExitFar();
                threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.unloadContent();
                    }
                });
            }
        };
    }

    /**
     * Lifecycle of an HTML article or card web view.
     */
    private static class HtmlLifecycleDelegate extends ContentLifecycleDelegate implements IHtmlLifecycle {
        private final DpsAbstractWebView _webView;
        private final ThreadUtils _threadUtils;

        HtmlLifecycleDelegate(DpsAbstractWebView webView, LoadPriority.ContentType contentType, SignalFactory signalFactory,
                              ThreadUtils threadUtils) {
            super(webView, contentType, signalFactory);
            _webView = webView;
            _threadUtils = threadUtils;
        }

        @Override
        public void onNear(int subPriority, WindowLocation windowLocation) {
            // Also called again by setLifecycleState when only the NEAR sub-priority changes, so
            // the load is repeated then.
            super.onNear(subPriority, windowLocation);
            load(false);
        }

        @Override
        public void onInView() {
            super.onInView();
            // Appear is dispatched here only if the page has already finished; otherwise
            // onPageFinished dispatches it.
            load(true);
        }

        @Override
        public void onExitInView() {
            super.onExitInView();
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _webView.dispatchOnDisappear();
                }
            });
        }

        @Override
        public void onExitFar() {
            super.onExitFar();
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _webView.unloadContent();
                }
            });
        }

        @Override
        public void onPageFinished() {
            // Covers pages that finish after onInView; a page finishing out of view gets no
            // appear.
            if (_state == LifecycleState.IN_VIEW) {
                _webView.dispatchOnAppear();
            }
        }

        private void load(final boolean appear) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _webView.loadContent();
                    // The state is rechecked at run time, because the content may have left view
                    // before the posted runnable ran.
                    if (appear && _webView.hasLoadCompleted() && _state == LifecycleState.IN_VIEW) {
                        _webView.dispatchOnAppear();
                    }
                }
            });
        }
    }
}
