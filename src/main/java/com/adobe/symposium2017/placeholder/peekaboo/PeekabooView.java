/*
 * Draws one tile of the overlay: a half-transparent block colored by the download state of its
 * PeekabooInfo. It shows a header and, for article view controllers, lines of article and download
 * details. setInfo stores the info and hands its operation to setOperation. setOperation moves the
 * progress handler from the old operation's progress signal to the new one, and the handler turns
 * each update into a percent and asks for a redraw. onMeasure records the tile size that the
 * preview rectangle uses.
 */
package com.adobe.symposium2017.placeholder.peekaboo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.collectionview.controller.ArticleViewController;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.model.Article;
import com.adobe.symposium2017.operation.Operation;
import com.adobe.symposium2017.operation.OperationProgress;
import com.adobe.symposium2017.signal.Signal;

public class PeekabooView extends View implements HasOnGestureListener {

    /**
     * Alpha 128 keeps every tile color half transparent, so the collection view beneath stays
     * visible; getColor picks among these colors.
     */
    public static final int DEFAULT = Color.argb(128, 0, 0, 0);
    public static final int GREEN = Color.argb(128, 0, 255, 0);
    public static final int BLUE = Color.argb(128, 0, 0, 255);
    public static final int RED = Color.argb(128, 255, 0, 0);
    public static final int YELLOW = Color.argb(128, 255, 255, 0);

    private Rect _previewBitmapRect;
    private Dimension _maxDimension;

    private Paint _whiteTextPaint;

    /**
     * These are set in onMeasure from the exact sizes the parent gives.
     */
    private int _width, _height;

    private String _header;

    private Operation<OperationProgress> _operation;
    private Signal.Handler<Operation<OperationProgress>> _progressChangeHandler;
    private int _downloadProgress;
    /**
     * When true, onDraw draws a snapshot of the view controller's view instead of the text lines.
     */
    private boolean bShowContent;
    private PeekabooInfo _info;

    protected PeekabooView(Context context, String header) {
        super(context);
        _header = header;
        _whiteTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _whiteTextPaint.setColor(Color.WHITE);
        _whiteTextPaint.setTextSize(20);
        _previewBitmapRect = new Rect();
        _progressChangeHandler = new Signal.Handler<Operation<OperationProgress>>() {
            @Override
            public void onDispatch(Operation<OperationProgress> operation) {
                OperationProgress progress = operation == null ? null : operation.getProgress();
                // The cast truncates: a progress of 0.427 gives 42, and a null operation or
                // progress gives 0.
                _downloadProgress = progress == null ? 0 : (int) (progress.getProgressPercent() * 100.0);
                // postInvalidate, unlike invalidate, may be called from a non-UI thread, so the
                // redraw request works whichever thread dispatches the signal.
                postInvalidate();
            }
        };
    }

    PeekabooInfo getInfo() {
        return _info;
    }

    /**
     * Shows the slot's info, or only the header for null, and follows the progress of its
     * operation.
     */
    void setInfo(PeekabooInfo info) {
        _info = info;
        // A null info also detaches the handler from the previous operation and resets the
        // progress to 0.
        setOperation(info == null ? null : info.operation);
        invalidate();
    }

    public void setMaxSize(Dimension maxDimension) {
        _maxDimension = maxDimension;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Text starts 10 px from the left, and each line's baseline sits 30 px below the previous
        // one, the first at 30.
        int x = 10;
        int y = 0;
        int incr = 30;

        // An empty tile, or one whose info has no view controller, shows only the dark background
        // and its header.
        if(_info == null || _info.viewController == null) {
            canvas.drawColor(DEFAULT);
            y += incr;
            canvas.drawText(_header, x, y, _whiteTextPaint);
        }
        else {
            if(bShowContent) {
                // The snapshot is drawn at _maxDimension size and scaled into the tile's full
                // rectangle.
                Bitmap bitmap = loadBitmapFromView(_info.viewController.getView(), _width, _height);
                canvas.drawBitmap(bitmap, null, _previewBitmapRect, null);
            }
            else {
                int color = getColor(_info);
                int index = 0;
                int numTiles = 0;
                boolean isLegacyFolioFormat = false;
                String storageID = "";
                Article article = null;
                if(_info.viewController instanceof ArticleViewController) {
                    ArticleViewController _avController = (ArticleViewController) _info.viewController;
                    index = _avController.getCollectionElement().getIndex();
                    // For an ArticleViewController, this code treats the content element as an
                    // Article.
                    article = (Article) (_avController.getCollectionElement().getContentElement());
                    isLegacyFolioFormat = article.isLegacyFolioFormat();
                    storageID = article.getLocalStorageId();
                    if(article.getTiles() != null) {
                        numTiles = article.getTiles().size();
                    }
                }

                canvas.drawColor(color);
                y += incr; canvas.drawText(_header, x, y, _whiteTextPaint);

                if(_info.viewController instanceof ArticleViewController) {
                    y += incr; canvas.drawText("isLegacy: " + ((isLegacyFolioFormat)?"1":"0"), x, y, _whiteTextPaint);
                    y += incr; canvas.drawText("storageID: " + ((storageID != null)?(storageID.substring(0, 8)):("N/A")), x, y, _whiteTextPaint);
                    y += incr; canvas.drawText("index: " + Integer.toString(index) + " / " + Integer.toString(_info.currentCollectionSize), x, y, _whiteTextPaint);
                    y += incr; canvas.drawText("numTiles: " + Integer.toString(numTiles), x, y, _whiteTextPaint);
                    y += incr; canvas.drawText("lifecycleState: " + ((_info.state != null)?(_info.state.toString()):("N/A")), x, y, _whiteTextPaint);
                    y += incr; canvas.drawText("accessState: " + article.getAccessState(), x, y, _whiteTextPaint);

                    int progressValue = _downloadProgress;
                    // Green means downloaded or completed, so the tile shows 100 whatever progress
                    // was last dispatched.
                    if(color == GREEN) {
                        progressValue = 100;
                    }

                    y += incr;
                    canvas.drawText("DL_Progress: " + Integer.toString(progressValue), x, y, _whiteTextPaint);

                    // The live operation's state is shown when there is one; otherwise the
                    // downloaded flag decides between DOWNLOADED and UNKNOWN.
                    y += incr; canvas.drawText("DL_State: " + ((_info.operation == null)?(((_info.downloaded)?("DOWNLOADED"):("UNKNOWN"))):(_info.operation.getState().toString())), x, y, _whiteTextPaint);
                    if(color == GREEN) {
                        String text = "DL_Dur: ";
                        // A duration of 0, the PeekabooInfo default, is shown as N/A.
                        if(_info.downloadDuration == 0L) {
                            text += "N/A";
                        } else {
                            text += Long.toString(_info.downloadDuration);
                        }
                        y += incr; canvas.drawText(text, x, y, _whiteTextPaint);
                    }
                }
                else {
                    // Non-article view controllers get only the header, the download state and,
                    // when green, the duration.
                    y += incr; canvas.drawText("DL_State: " + ((_info.operation == null)?(((_info.downloaded)?("DOWNLOADED"):("UNKNOWN"))):(_info.operation.getState().toString())), x, y, _whiteTextPaint);
                    if(color == GREEN) {
                        String text = "DL_Dur: ";
                        if(_info.downloadDuration == 0L) {
                            text += "N/A";
                        } else {
                            text += Long.toString(_info.downloadDuration);
                        }
                        y += incr; canvas.drawText(text, x, y, _whiteTextPaint);
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        _width = MeasureSpec.getSize(widthMeasureSpec);
        _height = MeasureSpec.getSize(heightMeasureSpec);
        // The preview rectangle always covers the whole tile, from 0,0 to the measured size.
        _previewBitmapRect.set(0,0,_width, _height);
    }

    private Bitmap loadBitmapFromView(View v, int width, int height) {

        // The bitmap size comes from _maxDimension, so setMaxSize must have been called before a
        // snapshot is drawn. RGB_565 stores no alpha.
        Bitmap b = Bitmap.createBitmap(_maxDimension.width, _maxDimension.height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        v.draw(c);

        return b;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        // Returning null means the tile offers no gesture listener.
        return null;
    }

    public void setOperation(Operation<OperationProgress> operation) {
        // Passing the current operation again does nothing, so the handler is never added to the
        // same signal twice.
        if (_operation != operation) {

            if (_operation != null) {
                _operation.getProgressSignal().remove(_progressChangeHandler);
            }

            _operation = operation;

            if (_operation != null) {
                _operation.getProgressSignal().add(_progressChangeHandler);
            }

            // Dispatching at once shows the new operation's progress immediately, or 0 when there
            // is none.
            _progressChangeHandler.onDispatch(_operation);
        }
    }

    /**
     * A downloaded info is green whatever its operation says. Otherwise the operation state
     * decides: initialized or active gives blue, completed gives green, paused gives yellow, and
     * failed or cancelled gives red. No operation or any other state keeps the default color.
     */
    private int getColor(PeekabooInfo info) {

        int color = DEFAULT;

        if(info.downloaded) {
            color = GREEN;
        }

        if(!info.downloaded && info.operation != null) {
            switch (info.operation.getState()) {

                case INITIALIZED:
                case ACTIVE:
                    color = BLUE;
                    break;

                case COMPLETED:
                    color = GREEN;
                    break;

                case PAUSED:
                    color = YELLOW;
                    break;

                case FAILED:
                case CANCELLED:
                    color = RED;
                    break;

                default:
                    break;
            }
        }

        return color;
    }
}
