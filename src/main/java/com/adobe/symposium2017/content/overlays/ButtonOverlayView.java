/*
 * Image button for a ButtonOverlay. It shows normalAsset, switches to downAsset while pressed when
 * one exists, and on a tap queues each CLICK binding's action as a task on the collection's
 * overlay binding action service. Touch down presses the button; a tap or the end of a touch
 * releases it, and a tap then runs the click.
 */
package com.adobe.symposium2017.content.overlays;

import android.widget.ImageView;

import com.adobe.symposium2017.articlemodel.ButtonOverlay;
import com.adobe.symposium2017.articlemodel.OnEventOverlayBinding;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.DynamicContentContext;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.content.RendererFactory;
import com.adobe.symposium2017.content.overlays.binding.OverlayActionTasks;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.BitmapUtils;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

/**
 * A button (or a hyperlink made into one): shows its normal image, its down image while pressed,
 * and on a tap runs the actions of its CLICK bindings through the binding service.
 */
public class ButtonOverlayView extends AbstractOverlayView<ButtonOverlay> implements HasOnGestureListener {
    private final ImageView _image;

    public ButtonOverlayView(CollectionContext collectionContext, DynamicContentContext contentContext, ButtonOverlay overlay,
                             IOverlayDataStore dataStore, RendererFactory rendererFactory, SignalFactory signalFactory,
                             ThreadUtils threadUtils, BitmapUtils bitmapUtils) {
        // Buttons never auto start.
        super(collectionContext, contentContext, overlay, false, 0, signalFactory);
        _image = new ImageView(getContext());
        _image.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(_image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onLoad() {
        loadImage(_overlay.normalAsset, _image);
    }

    @Override
    protected void onUnload() {
        _image.setImageDrawable(null);
    }

    @Override
    public void setPressed(boolean pressed) {
        // The image is reloaded only when the pressed state actually changes, and never when there
        // is no down asset.
        if (pressed != isPressed() && _overlay.downAsset != null) {
            loadImage(pressed ? _overlay.downAsset : _overlay.normalAsset, _image);
        }
        super.setPressed(pressed);
    }

    /**
     * Runs the click actions.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        startTracking(false);
        // One task is queued per CLICK binding, in list order; bindings of other types are
        // skipped.
        for (OnEventOverlayBinding binding : _overlay.bindings) {
            if (binding.type == OnEventOverlayBinding.Type.CLICK) {
                _collectionContext.getOverlayBindingActionService().runTask(
                        OverlayActionTasks.createTaskForAction(_collectionContext, binding.action, this, _overlay.id, binding.type));
            }
        }
        // The click counts as handled even when there are no CLICK bindings.
        return true;
    }

    @Override
    protected void onTouchDown() {
        setPressed(true);
    }

    @Override
    protected boolean onTap() {
        // The button is released before the click runs, so the normal image is back while the
        // actions run.
        setPressed(false);
        return performClick();
    }

    @Override
    protected void onTouchEnd() {
        setPressed(false);
    }
}
