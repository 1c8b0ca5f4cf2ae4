/*
 * Renders one browse-page card inside a RecyclerView: a thumbnail plus up to three text fields,
 * sized, positioned and styled from a DistilledCardTemplate rather than from the XML layout.
 * setDistilledTemplate must come before setCard and before the first measure, because it looks up
 * the child views that both of them dereference. setCard fills the text and resets per-card
 * thumbnail state. Each measure pass reapplies the template and, once the template is initialized,
 * starts a one-time thumbnail load: the URL is built on a background executor and the Glide
 * request starts on the UI thread. Taps arrive through the returned gesture listener rather than
 * onTouchEvent, and open an article, a collection or a banner link. Every thumbnail outcome ends
 * in onThumbnailDone, which requests or cancels a prefetch of the card.
 */
package com.adobe.symposium2017.browseview.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.analytics.ArticleEvents;
import com.adobe.symposium2017.analytics.BannerEvents;
import com.adobe.symposium2017.analytics.CollectionEvents;
import com.adobe.symposium2017.browseview.utils.ReplacementTokenParser;
import com.adobe.symposium2017.collectionview.controller.LoadAt;
import com.adobe.symposium2017.collectionview.controller.NavigationController;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.configuration.SettingsService;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.glide.DpsGlideUrl;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.model.Banner;
import com.adobe.symposium2017.model.Card;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.CollectionScrollPosition;
import com.adobe.symposium2017.model.ContentElement;
import com.adobe.symposium2017.model.DistilledCardTemplate;
import com.adobe.symposium2017.model.FilteredCollection;
import com.adobe.symposium2017.model.vo.CardTemplateDescriptor;
import com.adobe.symposium2017.operation.OperationFactory;
import com.adobe.symposium2017.operation.OperationManager;
import com.adobe.symposium2017.operation.OperationTaskType;
import com.adobe.symposium2017.operation.download.ApplicationDownloadManager;
import com.adobe.symposium2017.operation.prefetch.PrefetchOperationCreator;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.FontUtils;
import com.adobe.symposium2017.utils.PerformanceLogger;
import com.adobe.symposium2017.utils.PreferencesService;
import com.adobe.symposium2017.utils.UriUtils;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

public class ImageCardView extends CardView implements HasOnGestureListener {

    /**
     * Like every injected field below, this is filled by the inject call in the constructor and is
     * null before that call.
     */
    @Inject
    SettingsService _settingsService;

    @Inject
    PreferencesService _preferencesService;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    CollectionEvents _collectionEvents;

    @Inject
    ArticleEvents _articleEvents;

    @Inject
    BannerEvents _bannerEvents;

    @Inject
    FontUtils _fontUtils;

    @Inject
    OperationManager _operationManager;

    @Inject
    ApplicationDownloadManager _downloadManager;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    OperationFactory _operationFactory;

    /**
     * Child views looked up in setDistilledTemplate; they stay null until a template is first set.
     */
    private ImageView _thumbnail;
    private View _thumbnailBackground;
    private View _transitionView;
    private TextView _field1;
    private TextView _field2;
    private TextView _field3;
    private LinearLayout _metadataGroup;

    /**
     * Limits the thumbnail request to one per bound card even though onMeasure calls loadImage on
     * every pass; setCard resets it and loadImage sets it with compareAndSet.
     */
    private AtomicBoolean _thumbnailImageLoaded = new AtomicBoolean(false);
    /**
     * Registered on the template's distillationComplete signal while the template is
     * uninitialized. Posting runs requestLayout on the view's UI thread, so the next measure pass
     * sees the initialized template and applies it.
     */
    private Signal.Handler<Void> _cardRefresherHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void message) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    };

    /**
     * Theme selector drawn on top of the card's content in draw(), so the pressed and ripple
     * feedback covers the thumbnail too.
     */
    private Drawable _foregroundDrawable;

    /**
     * Returned from getOnGestureListener. Since onTouchEvent consumes nothing, press and click
     * feedback are driven by whoever invokes this listener.
     */
    private OnGestureListener _gestureListener;

    public ImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Injection must happen before anything below, because the click listener and later
        // methods use the injected services.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        setOnClickListener(_cardViewOnClickListener);

        // Only one attribute is requested, so the drawable is read at index 0, and the TypedArray
        // is recycled right after that read.
        int[] attributes = new int[]{ android.R.attr.selectableItemBackground };
        TypedArray ta = context.obtainStyledAttributes(attributes);
        _foregroundDrawable = ta.getDrawable(0);
        ta.recycle();

        // The callback lets the drawable's own invalidations redraw this view; verifyDrawable must
        // accept it for that to take effect.
        _foregroundDrawable.setCallback(this);

        _gestureListener = new OnGestureListener.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                // Non-clickable cards, such as banners without a web link, show no pressed
                // feedback.
                if (isClickable()) {
                    setPressed(true);
                }
            }

            @Override
            public boolean onSingleTapUp(final MotionEvent event) {
                // Starts as true so a tap on a non-clickable card is still reported as handled.
                boolean handled = true;
                if (isClickable()) {
                    // Disabling clicks blocks a second tap from opening the content twice. The
                    // click listener and openNewFragment turn clicks back on in every path they
                    // take.
                    setClickable(false);
                    setPressed(true);
                    // Clears the highlight after the system's pressed duration, so even a very
                    // quick tap shows it briefly.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setPressed(false);
                        }
                    }, ViewConfiguration.getPressedStateDuration());

                    handled = ImageCardView.this.performClick();
                }

                return handled;
            }

            @Override
            public void onLongPress(final MotionEvent event) {
                if (isClickable()) {
                    setPressed(true);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setPressed(false);
                        }
                    }, ViewConfiguration.getPressedStateDuration());
                    // Unlike a single tap, a long press leaves the card clickable.
                    ImageCardView.this.performLongClick();
                }
            }

            @Override
            public boolean onUp(MotionEvent ev) {
                if (isFocusable() && isFocusableInTouchMode() && !isFocused()) {
                    requestFocus();
                }

                return true;
            }

            @Override
            public OnGestureListener.ScrollDescriptor canScroll(OnGestureListener.Vector2D scrollDelta) {
                // Any scroll clears the pressed highlight so that dragging the list leaves no card
                // lit.
                setPressed(false);
                return null;
            }
        };
    }

    @Override
    public void setDistilledTemplate(DistilledCardTemplate distilledTemplate) {
        // An identical template object is a no-op. Child lookups and a new transition name happen
        // only when a different template arrives.
        if (distilledTemplate == _distilledTemplate) {
            return;
        }

        _distilledTemplate = distilledTemplate;
        _thumbnail = (ImageView) findViewById(R.id.card_thumbnail);
        _thumbnailBackground = findViewById(R.id.card_thumbnail_background);
        _metadataGroup = (LinearLayout) findViewById(R.id.card_metadata_group);
        _field1 = (TextView) findViewById(R.id.card_textfield_1);
        _field2 = (TextView) findViewById(R.id.card_textfield_2);
        _field3 = (TextView) findViewById(R.id.card_textfield_3);
        _transitionView = findViewById(R.id.card_transition_screen);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A random name per template assignment keeps transition names distinct between cards
            // on API 21 and above.
            _transitionView.setTransitionName(UUID.randomUUID().toString());
        }

        // Has no effect while the template is uninitialized; onMeasure then waits for distillation
        // to complete.
        updateTemplateProperties();
    }

    /**
     * Does nothing until the template is initialized. It assumes the view's layout params are
     * RecyclerView.LayoutParams, so the card must already be a RecyclerView child when this runs.
     */
    private void updateTemplateProperties() {
        if (_distilledTemplate.initialized) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) getLayoutParams();
            lp.setMargins(_distilledTemplate.marginLeft, _distilledTemplate.marginTop,
                    _distilledTemplate.marginRight, _distilledTemplate.marginBottom);

            setLayoutParams(lp);
            setBackgroundColor(_distilledTemplate.backgroundColor);

            // SRC_OVER draws the overlay color over the image, so a fully transparent color leaves
            // the thumbnail unchanged.
            _thumbnail.setColorFilter(_distilledTemplate.image.overlayColor, PorterDuff.Mode.SRC_OVER);
            _thumbnailBackground.setBackgroundColor(_distilledTemplate.image.backgroundColor);

            // A field is shown only if the template defines it and setCard gave it non-empty text;
            // otherwise GONE removes it from the group's layout. Because onMeasure reruns this
            // method, text set later is picked up on the next pass.
            DistilledCardTemplate.DistilledTextField field = _distilledTemplate.metadataGroup.field1;
            if (field != null && _field1.getText().length() != 0) {
                _field1.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.setMargins(field.marginLeft, field.marginTop,
                        field.marginRight, field.marginBottom);
                _field1.setWidth(field.width);
                _field1.setBackgroundColor(field.backgroundColor);
                _field1.setTextColor(field.fontColor);
                _field1.setTextSize(field.fontSize);
                // The first argument adds that many pixels to every line; a multiplier of 1 keeps
                // the font's own spacing.
                _field1.setLineSpacing(field.addedLineHeight, 1);
                _field1.setTypeface(_fontUtils.getFontFace(field.fontFace));
                // Letter spacing needs API 21; older devices keep the default spacing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    _field1.setLetterSpacing(field.letterSpacing);
                }

                // Horizontal text alignment: any value other than CENTER or RIGHT, including LEFT,
                // aligns left.
                switch (field.align) {
                    case CENTER:
                        _field1.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case RIGHT:
                        _field1.setGravity(Gravity.RIGHT);
                        break;
                    default:
                        _field1.setGravity(Gravity.LEFT);
                        break;
                }

                _field1.setPadding(field.paddingLeft, field.paddingTop, field.paddingRight, field.paddingBottom);
                _field1.setLayoutParams(llp);
            } else {
                _field1.setVisibility(View.GONE);
            }

            // Field 2 follows the same show, hide and styling rules as field 1.
            field = _distilledTemplate.metadataGroup.field2;
            if (field != null && _field2.getText().length() != 0) {
                _field2.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.setMargins(field.marginLeft, field.marginTop,
                        field.marginRight, field.marginBottom);
                _field2.setWidth(field.width);
                _field2.setBackgroundColor(field.backgroundColor);
                _field2.setTextColor(field.fontColor);
                _field2.setTextSize(field.fontSize);
                _field2.setLineSpacing(field.addedLineHeight, 1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    _field2.setLetterSpacing(field.letterSpacing);
                }

                switch (field.align) {
                    case CENTER:
                        _field2.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case RIGHT:
                        _field2.setGravity(Gravity.RIGHT);
                        break;
                    default:
                        _field2.setGravity(Gravity.LEFT);
                        break;
                }

                _field2.setPadding(field.paddingLeft, field.paddingTop, field.paddingRight, field.paddingBottom);
                _field2.setLayoutParams(llp);
                _field2.setTypeface(_fontUtils.getFontFace(field.fontFace));
            } else {
                _field2.setVisibility(View.GONE);
            }

            // Field 3 follows the same show, hide and styling rules as field 1.
            field = _distilledTemplate.metadataGroup.field3;
            if (field != null && _field3.getText().length() != 0) {
                _field3.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.setMargins(field.marginLeft, field.marginTop,
                        field.marginRight, field.marginBottom);
                _field3.setWidth(field.width);
                _field3.setBackgroundColor(field.backgroundColor);
                _field3.setTextColor(field.fontColor);
                _field3.setTextSize(field.fontSize);
                _field3.setLineSpacing(field.addedLineHeight, 1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    _field3.setLetterSpacing(field.letterSpacing);
                }

                switch (field.align) {
                    case CENTER:
                        _field3.setGravity(Gravity.CENTER_HORIZONTAL);
                        break;
                    case RIGHT:
                        _field3.setGravity(Gravity.RIGHT);
                        break;
                    default:
                        _field3.setGravity(Gravity.LEFT);
                        break;
                }

                _field3.setPadding(field.paddingLeft, field.paddingTop, field.paddingRight, field.paddingBottom);
                _field3.setLayoutParams(llp);
                _field3.setTypeface(_fontUtils.getFontFace(field.fontFace));
            } else {
                _field3.setVisibility(View.GONE);
            }

            _metadataGroup.setPadding(
                    _distilledTemplate.metadataGroup.paddingLeft,
                    _distilledTemplate.metadataGroup.paddingTop,
                    _distilledTemplate.metadataGroup.paddingRight,
                    _distilledTemplate.metadataGroup.paddingBottom);

            // Vertical placement of the fields inside the group: CENTER and BOTTOM map directly,
            // and any other value places them at the top.
            switch (_distilledTemplate.metadataGroup.align) {
                case CENTER:
                    _metadataGroup.setGravity(Gravity.CENTER_VERTICAL);
                    break;
                case BOTTOM:
                    _metadataGroup.setGravity(Gravity.BOTTOM);
                    break;
                default:
                    _metadataGroup.setGravity(Gravity.TOP);
                    break;
            }

            _metadataGroup.setBackgroundColor(_distilledTemplate.metadataGroup.backgroundColor);
        }
    }

    /**
     * The transition view is measured with the incoming specs on every pass, which requires
     * setDistilledTemplate to have run. Only an initialized template sets sizes and starts the
     * thumbnail load, because the image URL depends on the template's image width and height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        _transitionView.measure(widthMeasureSpec, heightMeasureSpec);

        if (_distilledTemplate.initialized) {
            updateTemplateProperties();

            // EXACTLY specs force the template size whatever the parent offers: a 300 by 200
            // template measures the card at 300 by 200.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.height, MeasureSpec.EXACTLY));
            _thumbnailBackground.measure(
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.image.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.image.height, MeasureSpec.EXACTLY));
            _thumbnail.measure(
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.image.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.image.height, MeasureSpec.EXACTLY));
            _metadataGroup.measure(
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.metadataGroup.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_distilledTemplate.metadataGroup.height, MeasureSpec.EXACTLY));

            // Runs on every measure pass; the loaded flag limits it to one actual request per
            // card.
            loadImage();
        } else {
            // addOnce drops the handler after its first dispatch, so it is registered again on
            // each measure pass that finds the template uninitialized.
            _distilledTemplate.distillationComplete.addOnce(_cardRefresherHandler);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * super is not called. Children are placed at the template's absolute coordinates relative to
     * the card, and the transition view covers the whole card: l 10 and r 310 give it a width of
     * 300.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        _transitionView.layout(0, 0, r - l, b - t);
        if (_distilledTemplate.initialized) {
            // When the image is not visible, the thumbnail views receive no new layout in this
            // pass.
            if (_distilledTemplate.image.isVisible) {
                _thumbnailBackground.layout(_distilledTemplate.image.left, _distilledTemplate.image.top,
                        _distilledTemplate.image.right, _distilledTemplate.image.bottom);
                _thumbnail.layout(_distilledTemplate.image.left, _distilledTemplate.image.top,
                        _distilledTemplate.image.right, _distilledTemplate.image.bottom);
            }

            _metadataGroup.layout(_distilledTemplate.metadataGroup.left, _distilledTemplate.metadataGroup.top,
                    _distilledTemplate.metadataGroup.right, _distilledTemplate.metadataGroup.bottom);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Forwards pressed and focused states to the foreground selector; invalidate redraws it
        // with the new state.
        _foregroundDrawable.setState(getDrawableState());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the foreground the same size as the card whenever the card is resized.
        _foregroundDrawable.setBounds(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super so it lies above every child, including the thumbnail.
        _foregroundDrawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without accepting the foreground drawable here, its invalidation and animation requests
        // through the callback would be ignored.
        return super.verifyDrawable(who) || (who == _foregroundDrawable);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        // Skips the selector's animated transition, for example when a recycled card is rebound.
        _foregroundDrawable.jumpToCurrentState();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        // Moves the ripple's origin to the touch point.
        _foregroundDrawable.setHotspot(x, y);
    }

    /**
     * A null card changes nothing and leaves the previous content displayed. Text views are
     * dereferenced without a null check, so setDistilledTemplate must already have run.
     */
    @Override
    public void setCard(Card card) {
        super.setCard(card);

        if (card != null) {
            // Reset the thumbnail every time the card changes, so that an image from its previous content
            // isn't shown on this card
            if (_thumbnail != null) {
                _thumbnail.setImageResource(android.R.color.transparent);
            }
            // Resetting the flag lets the next measure pass load the new card's thumbnail.
            _thumbnailImageLoaded.set(false);

            ContentElement<?> content = card.getContentElement();
            CardTemplateDescriptor.MetadataGroup group = card.getTemplate().getMetadataGroup();

            // Field texts are joined with spaces; with field 1 absent, field 2 "A" and field 3
            // "B", the result is " A B".
            String contentDescriptionText = "";
            if (group.field1 != null) {
                String text = ReplacementTokenParser.parseTokenString(group.field1.text, content, _context);
                _field1.setText(text);
                contentDescriptionText = text;
            } else {
                _field1.setText("");
            }

            if (group.field2 != null) {
                String text = ReplacementTokenParser.parseTokenString(group.field2.text, content, _context);
                _field2.setText(text);
                contentDescriptionText = contentDescriptionText + " " + text;
            } else {
                _field2.setText("");
            }

            if (group.field3 != null) {
                String text = ReplacementTokenParser.parseTokenString(group.field3.text, content, _context);
                _field3.setText(text);
                contentDescriptionText = contentDescriptionText + " " + text;
            } else {
                _field3.setText("");
            }

            // Debug preference that appends the content version to field 1, turning "Title" into
            // "Title (3)". parseInt requires the parsed version token to be an integer string. The
            // content description was built earlier, so it omits the version.
            if (_preferencesService.getBoolean("ShowBrowseEntityVersion", false)) {
                int contentVersion = Integer.parseInt(ReplacementTokenParser.parseTokenString("{{version}}", content, _context));
                String modifiedText = _field1.getText().toString() + " (" + contentVersion + ")";
                _field1.setText(modifiedText);
            }

            setContentDescriptionForAccessibility(contentDescriptionText);

            // Leaves the card clickable or not depending on its content; see isContentClickable.
            setClickable(isContentClickable(content));
        }
    }

    /**
     * Non-banner content is always clickable; a banner is clickable only when it is a web link and
     * its URL is non-null.
     */
    private boolean isContentClickable(ContentElement content) {
        boolean isClickable = true;

        if (content instanceof Banner) {
            Banner banner = (Banner) content;
            isClickable = banner.getTapAction() == Banner.TapAction.WEB_LINK && banner.getWebLinkUrl() != null;
        }

        return isClickable;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawableHotspotChanged(event.getX(), event.getY());
        }
        return false;
    }

    /**
     * Null or empty text falls back to the noTitle string; text made only of spaces, such as " ",
     * is kept as it is.
     */
    public void setContentDescriptionForAccessibility(String contentDescriptionText) {
        if (!Strings.isNullOrEmpty(contentDescriptionText)) {
            setContentDescription(contentDescriptionText);
        } else {
            setContentDescription(getResources().getString(R.string.noTitle));
        }
    }

    /**
     * Only collections can skip a level, either through the SkipCollectionBrowsePage preference or
     * because the collection opens directly to its content view.
     */
    private boolean shouldSkipLevel(ContentElement<?> content) {
        boolean skipLevel = false;
        boolean skipBrowsePageOnClick = _preferencesService.getBoolean("SkipCollectionBrowsePage", false);
        if (content instanceof Collection) {
            Collection collection = (Collection) content;
            if (skipBrowsePageOnClick || (Collection.OpenTo.CONTENT_VIEW == collection.getOpenTo())) {
                skipLevel = true;
            }
        }
        return skipLevel;
    }

    View.OnClickListener _cardViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Articles and collections navigate, banners open their link, and any other content
            // turns clicks back on and throws.
            final ContentElement<?> content = _card.getContentElement();

            if (content instanceof Article || content instanceof Collection) {
                openNewFragment();
            } else if (content instanceof Banner) {
                Banner banner = (Banner) content;
                _bannerEvents.trackClick(_card.getCollectionElement(), _parentCollectionElement);

                // setCard makes a banner clickable only when it is a web link with a URL, so the
                // tap path reaches here with a URL to parse.
                Uri uri = Uri.parse(banner.getWebLinkUrl());
                String scheme = uri.getScheme();
                // Scheme checks ignore case, so "NAVTO:" is handled the same as "navto:".
                if ("navto".equalsIgnoreCase(scheme)) {
                    _collectionContext.getNavigationController().handleNavToUri(uri, ImageCardView.this);
                } else if ("goto".equalsIgnoreCase(scheme)) {
                    _collectionContext.getNavigationController().handleGoToUri(uri);
                } else {
                    UriUtils.handleUri(null, null, uri, UriUtils.isHttpUri(uri) || UriUtils.isFileUri(uri));
                }

                // Turns clicks back on, since onSingleTapUp disabled them before calling
                // performClick.
                setClickable(true);
            } else {
                setClickable(true);
                throw new IllegalStateException("Illegal ContentElement card clicked: " + content);
            }
        }
    };

    /**
     * Without a current activity, clicks are turned back on and nothing navigates. Otherwise it
     * saves the parent's scroll position, picks how the target should load, records analytics and
     * navigates.
     */
    private void openNewFragment() {
        Activity activity = MainApplication.getCurrentActivity();

        if (activity == null) {
            DpsLog.w(DpsLogCategory.CARD_VIEW, "Current activity was null when trying to open a new activity.");
            setClickable(true);
        } else {
            if (!_card.getCollectionElement().isVersioned()) {
                _card.getCollectionElement().getUnversionedReference().update(false);
            }
            final ContentElement<?> content = _card.getContentElement();

            // With no parent collection, navigation proceeds with a null loadAt and no analytics
            // are recorded.
            LoadAt loadAt = null; // stays null if the parent collection is missing

            if (_parentCollectionElement != null) {
                // Stores the tapped content's name as the parent's scroll position and persists it
                // in the background.
                _parentCollectionElement.setScrollPosition(
                        new CollectionScrollPosition(content.getName()),
                        new NavigationController.ScrollDescriptor(ImageCardView.this, false),
                        false);

                _parentCollectionElement.backgroundPersist();

                ContentElement<?> contentElement = _parentCollectionElement.getContentElement();
                // If the current collection is search, we need pass loadAt parameter to the target activity
                boolean isSearchBundle = contentElement instanceof Collection && ((Collection) contentElement).isSearch();
                if (isSearchBundle) {
                    // From search results, a collection target loads as VIEW and anything else as
                    // ARTICLE, along with the search keyword.
                    LoadAt.TargetType targetType = (content instanceof Collection) ?
                            LoadAt.TargetType.VIEW : LoadAt.TargetType.ARTICLE;
                    LoadAt.Target target = new LoadAt.Target(targetType, content.getName());
                    loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_SEARCH_RESULT,
                            ((Collection) contentElement).getSearchKeyword(), target);
                } else if (shouldSkipLevel(content)) {
                    // Skipping a level loads through the tapped card's own element id, while the
                    // direct case below loads through the parent's id.
                    loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_ELEMENT_ID_INDIRECT,
                            _card.getCollectionElement().getId(), _collectionContext);

                    _executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Shell content is not checked for updates.
                            if (!content.isShell()) {
                                // Check for updates off the UI thread
                                _card.getCollectionElement().getUnversionedReference().checkForUpdate();
                            }
                        }
                    });
                } else {
                    loadAt = new LoadAt(LoadAt.Type.LOAD_VIA_ELEMENT_ID_DIRECT, _parentCollectionElement.getId(), _collectionContext);
                }

                if (content instanceof Collection) {
                    _collectionEvents.trackClick(_card.getCollectionElement(), _parentCollectionElement);
                } else {
                    _articleEvents.trackClick(_card.getCollectionElement(), _parentCollectionElement);
                }
            }

            _collectionContext.getActivity().navigateTo(loadAt, ImageCardView.this);
            // Turns clicks back on after starting navigation.
            setClickable(true);
        }
    }

    /**
     * On API 21 and above, fades the overlay in from alpha 0.1 to 1 over 200 ms; older versions do
     * nothing.
     */
    public void showTransitionView() {
        if (Build.VERSION.SDK_INT >= 21) {
            _transitionView.setVisibility(View.VISIBLE);
            Animation anim = new AlphaAnimation((float) 0.1, (float) 1.0);
            anim.setDuration(200);
            _transitionView.startAnimation(anim);
        }
    }

    public void hideTransitionView() {
        if (Build.VERSION.SDK_INT >= 21) {
            Animation anim = new AlphaAnimation((float) 1.0, (float) 0.0);
            anim.setDuration(200);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // An alpha animation does not keep its final value, so the view is hidden at
                    // the end; otherwise it would reappear fully opaque.
                    _transitionView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            _transitionView.startAnimation(anim);
        }
    }

    public View getTransitionView() {
        return _transitionView;
    }

    /**
     * A load starts only when the content has a default dynamic thumbnail and the flag was unset.
     * Every other case, including later measure passes after a load has started, calls
     * onThumbnailDone(true) straight away.
     */
    private void loadImage() {
        // Load thumbnail on background thread
        final ContentElement<?> content = _card.getContentElement();
        if (content.getDynamicThumbnailHref() != null && content.getDynamicThumbnailHref().getDefaultHref() != null &&
                _thumbnailImageLoaded.compareAndSet(false, true)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Built on the executor thread from the template image size scaled by the
                        // device's image size percent.
                        final String thumbnailUrl = _settingsService.createDeliveryUrl(content.getSelfHref(),
                                content.getDynamicThumbnailHref().getHrefForSize(_distilledTemplate.image.width,
                                        _distilledTemplate.image.height,
                                        _deviceUtils.getImageSizePercent()));
                        DpsLog.d(DpsLogCategory.IMAGE_SIZE_OPTIMIZATION, "thumbnail size %s x %s url: %s",
                                _distilledTemplate.image.width,
                                _distilledTemplate.image.height,
                                thumbnailUrl);

                        String defaultUrl = _settingsService.createDeliveryUrl(content.getSelfHref(),
                                content.getDynamicThumbnailHref().getDefaultHref());
                        // The default URL is passed as a fallback only when it differs from the
                        // sized URL; when they are equal, secondaryUrl is null.
                        final String secondaryUrl = defaultUrl.equals(thumbnailUrl) ? null : defaultUrl;

                        if (MainApplication.isPerformance()) {
                            PerformanceLogger.startTimeStamp("THUMBNAIL_REQUEST",
                                    "Thumbnail Loaded for " + DpsLog.getName(_card.getContentElement()) +
                                            PerformanceLogger.URL + thumbnailUrl);
                        }

                        // Glide is started on the UI thread. The context must be an Activity, and
                        // nothing is loaded if that activity is already destroyed.
                        _threadUtils.runOnUiThread(new java.lang.Runnable() {
                            @Override
                            public void run() {
                                if (!((Activity) _context).isDestroyed()) {
                                    // Marks the card as having a pending Glide load;
                                    // onThumbnailDone removes the mark.
                                    _downloadManager.registerPendingGlideView(ImageCardView.this);
                                    // Requires the parent element to be set and its content to be
                                    // a FilteredCollection. centerCrop fills the template's image
                                    // box, and SOURCE caches the downloaded original on disk.
                                    Glide.with(_context)
                                            .load(new DpsGlideUrl(content,
                                                    (FilteredCollection) _parentCollectionElement.getContentElement(),
                                                    thumbnailUrl, secondaryUrl))
                                            .listener(_glideListener)
                                            .centerCrop()
                                            .crossFade()
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(_thumbnail);
                                }
                            }
                        });

                    } catch (IOException e) {
                        // A URL failure still completes the card on the UI thread, so a prefetch
                        // is still requested.
                        DpsLog.e(DpsLogCategory.CARD_VIEW, e, "Failed to load thumbnail url");
                        _threadUtils.runOnUiThread(new java.lang.Runnable() {
                            @Override
                            public void run() {
                                onThumbnailDone(true);
                            }
                        });
                    }
                }
            });
        } else {
            onThumbnailDone(true);
        }
    }

    /**
     * Both callbacks return false, so Glide still applies its own handling of the result to the
     * thumbnail.
     */
    private final RequestListener _glideListener = new RequestListener<DpsGlideUrl, GlideDrawable>() {

        @Override
        public boolean onException(Exception e, DpsGlideUrl dpsGlideUrl, Target<GlideDrawable> target, boolean isFirstResource) {
            onThumbnailDone(true);
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable glideDrawable, DpsGlideUrl dpsGlideUrl, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // Only a card that is still bound counts as done; the URL is rebuilt here just to
            // close the performance timing.
            if (_card != null) {
                if (MainApplication.isPerformance()) {
                    ContentElement<?> content = _card.getContentElement();
                    try {
                        String thumbnailUrl = _settingsService.createDeliveryUrl(content.getSelfHref(),
                                content.getDynamicThumbnailHref().getHrefForSize(_distilledTemplate.image.width,
                                        _distilledTemplate.image.height,
                                        _deviceUtils.getImageSizePercent()));

                        if (MainApplication.isPerformance()) {
                            PerformanceLogger.endTimeStamp("THUMBNAIL_REQUEST",
                                    "Thumbnail Loaded for " + DpsLog.getName(_card.getContentElement()) +
                                            PerformanceLogger.URL + thumbnailUrl);
                        }
                    } catch (IOException e) {
                        DpsLog.e(DpsLogCategory.PERFORMANCE, e, "Failed to load thumbnail url");
                    }
                }

                onThumbnailDone(true);
            }
            return false;
        }
    };

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window unregisters the pending load and cancels any prefetch instead of
        // requesting one.
        onThumbnailDone(false);
    }

    /**
     * Always unregisters the pending Glide view. With a card bound, it marks the download complete
     * and, unless DisableCardPrefetch is set, requests the card's prefetch when prefetchCard is
     * true or cancels it when false.
     */
    private void onThumbnailDone(boolean prefetchCard) {
        _downloadManager.unregisterPendingGlideView(this);
        if (_card != null) {
            setDownloadComplete(true);
            if (!_preferencesService.getBoolean("DisableCardPrefetch", false)) {
                if (prefetchCard) {
                    _operationManager.requestOperation(OperationTaskType.CARD_PREFETCH, _card,
                            new PrefetchOperationCreator(_operationFactory, _card), false);
                } else {
                    _operationManager.cancelOperation(OperationTaskType.CARD_PREFETCH, _card);
                }
            }
        }
    }
}
