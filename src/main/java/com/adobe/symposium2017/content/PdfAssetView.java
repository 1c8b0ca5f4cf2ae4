package com.adobe.symposium2017.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.adobe.mupdf.LinkInfo;
import com.adobe.mupdf.LinkInfoExternal;
import com.adobe.mupdf.LinkInfoInternal;
import com.adobe.mupdf.LinkInfoRemote;
import com.adobe.symposium2017.articlemodel.PdfAsset;
import com.adobe.symposium2017.collectionview.CollectionContext;
import com.adobe.symposium2017.collectionview.gesture.HasOnDoubleTapListener;
import com.adobe.symposium2017.collectionview.gesture.HasOnGestureListener;
import com.adobe.symposium2017.collectionview.gesture.OnGestureListener;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.image.RefCountedBitmap;
import com.adobe.symposium2017.image.RefCountedPdfBitmap;
import com.adobe.symposium2017.signal.SignalFactory;
import com.adobe.symposium2017.utils.PreferencesService;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * An AssetView to display a PdfAsset.
 */
public class PdfAssetView extends AssetView implements HasOnDoubleTapListener, HasOnGestureListener {
	/**
	 * Read inside the constructor right after super(...), so this field must already be injected
	 * by the time super(...) returns; if it is still null, the getBoolean call throws a
	 * NullPointerException.
	 */
	@Inject PreferencesService _preferencesService;
	
	/**
	 * Makes the hyperlink fetch in postBitmap run once per view. It is read and cleared only
	 * inside the synchronized postBitmap.
	 */
	private boolean _firstPostBitmap = true;
	private final PdfAsset _pdfAsset;
	private final RectF _subPageRegion;
	/**
	 * Stays null until the first postBitmap, and stays null if the asset has no links. Each
	 * entry's rect is unscaled and relative to the sub-page region's top-left corner. Its
	 * scaledRect holds the same area in view pixels.
	 */
	private ArrayList<LinkInfo> _hyperLinksInSubPageRegion = null;
	private final boolean _hyperlinkOutlinerEnabled;

	/**
	 * Construct a new PdfAssetView.
	 *
	 * @param context The context in which the PdfAssetView object lives.
	 * @param asset The PdfAsset object for rendering.
	 * @param renderer The asset renderer.
	 * @param contentType The content type.
	 * @param anchorScale The anchor scale.
	 * @param scalingFactorAdjuster The scaling factor adjuster.
	 * @param signalFactory The SignalFactory to use for generating EventSignal and Signal objects.
	 *
	 */
	public PdfAssetView(final CollectionContext context, final PdfAsset asset, PdfAssetRenderer renderer,
			LoadPriority.ContentType contentType, float anchorScale, float scalingFactorAdjuster, final SignalFactory signalFactory) {
		super(context, asset, renderer, contentType, anchorScale, scalingFactorAdjuster, signalFactory);

		// The PdfAsset passed into this constructor.
		_pdfAsset = asset;
		// Held as a copy, so the link mapping depends only on the region at construction time.
		_subPageRegion = new RectF(renderer.getSubPageRegion());

		// Read once, so changing the preference affects only views built afterwards.
		_hyperlinkOutlinerEnabled = _preferencesService.getBoolean("EnablePdfHyperlinkOutliner", false);
	}

	@Override
	public OnGestureListener getOnGestureListener() {
		return _gestureListener;
	}
	
	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
		return _gestureListener;
	}

	/**
	 * Links are rescaled after super so they use the factor in effect after this call. Before the
	 * first postBitmap the link list is null and nothing is rescaled.
	 */
	public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean onScaleEnd) {
		super.setScalingFactor(anchorScalingFactor, currentScalingFactor, viewport, onScaleEnd);
		// Update the HyperLinks to add the scaled rect.
		updateHyperLinks();
	}

	@Override protected synchronized void postBitmap(RefCountedBitmap bitmap) {
		if (_firstPostBitmap) {
			_firstPostBitmap = false;
			// Fetch and Update the Hyper Links only on first call to postBitmap.
			fetchAndUpdateHyperLinks();
		}

		// Assumes the renderer always posts a RefCountedPdfBitmap; any other bitmap type throws
		// ClassCastException here.
		RefCountedPdfBitmap pdfBitmap = (RefCountedPdfBitmap)bitmap;
		// The outlines are drawn into the bitmap itself before it is posted, so they become part
		// of the displayed pixels.
		if (_hyperlinkOutlinerEnabled) {
			// Draw the Hyper Link rects on bitmap for debug purpose only.
			outlinePdfHyperlink(pdfBitmap);
		}

		// Post new bitmap.
		super.postBitmap(pdfBitmap);
	}

	// Get the Hyper Links of the PdfAsset and update them in sub Page Region; note that Hyper Links are not scaled.
	private void fetchAndUpdateHyperLinks() {
		// If the asset has no links, the list stays null and no tap ever matches. Because
		// _firstPostBitmap is already false, this is never retried.
		if (_pdfAsset != null && _pdfAsset.hyperLinks != null) {
			_hyperLinksInSubPageRegion = new ArrayList<LinkInfo>();

			LinkInfo[] hyperLinksInPage = _pdfAsset.hyperLinks;
			for (int i = 0; i < hyperLinksInPage.length; ++i) {
				LinkInfo link = hyperLinksInPage[i];

				// Copied because intersect() overwrites the rect it is called on. When there is no
				// overlap it returns false and the link is dropped. Example: link
				// (100,200)-(300,260) and region (0,150)-(500,400) intersect to
				// (100,200)-(300,260), which the offset turns into (100,50)-(300,110).
				RectF rect = new RectF(link.rect);
				if (rect.intersect(_subPageRegion)) {
					rect.offset(-_subPageRegion.left, -_subPageRegion.top);
					// Create a copy of the LinkInfo to keep the scaled Rect separate
					// from original Link Rect.
					_hyperLinksInSubPageRegion.add(copyLinkInfoWithNewRect(link, rect));
				}
			}

			// Update the hyper links after updating the _hyperLinksInSubPageRegion.
			// This method is called again when the scaling factor changes.
			updateHyperLinks();
		}
	}

	// Update the scaled rect.
	private void updateHyperLinks() {
		// scaledRect is always rebuilt from the unscaled rect, so repeated calls never compound.
		// Example: (100,50)-(300,110) at factor 2 gives (200,100)-(600,220).
		if (_hyperLinksInSubPageRegion != null && !_hyperLinksInSubPageRegion.isEmpty()) {
			// Fetch the links for the current scalingFactor and calculate the current rect per link
			for (int i = 0; i < _hyperLinksInSubPageRegion.size(); ++i) {
				LinkInfo link = _hyperLinksInSubPageRegion.get(i);

				// Get the Scaled Rect for the Link and assign it to the link's scaledRect
				RectF origRect = link.rect;
				RectF adjRect = new RectF(origRect.left * _scalingFactor, origRect.top * _scalingFactor,
						origRect.right * _scalingFactor, origRect.bottom * _scalingFactor);

				link.scaledRect = adjRect;
			}
		}
	}

	// This method draws the hyper link Rect on the bitmap.
	// This code does not need to run in production environment.
	private void outlinePdfHyperlink(RefCountedPdfBitmap pdfBitmap) {
		if(_hyperLinksInSubPageRegion != null && !_hyperLinksInSubPageRegion.isEmpty() && (pdfBitmap != null)) {
			Bitmap bitmap = pdfBitmap.getBitmap();
			// A Canvas can only be built on a mutable bitmap; an immutable one makes this
			// constructor throw IllegalStateException.
			Canvas canvas = new Canvas(bitmap);

			for (int i = 0; i < _hyperLinksInSubPageRegion.size(); ++i) {
				LinkInfo link = _hyperLinksInSubPageRegion.get(i);

				if (link.scaledRect != null) {
					Paint paint = new Paint();
					paint.setColor(Color.BLUE);
					paint.setStrokeWidth(2);
					paint.setStyle(Paint.Style.STROKE);

					// Draw the rectangle on the bitmap.
					canvas.drawRect(link.scaledRect.left, link.scaledRect.top, link.scaledRect.right, link.scaledRect.bottom, paint);
				}
			}
		}
	}

	// Create a copy of the LinkInfo with the given rect to keep the scaled Rect separate
	// from original Link Rect.
	private LinkInfo copyLinkInfoWithNewRect(LinkInfo link, RectF rect) {
		// Returns null for a LinkInfo subtype other than the three handled here, after logging it.
		LinkInfo newLink = null;
		if (link instanceof LinkInfoExternal) {
			newLink = new LinkInfoExternal(rect.left, rect.top, rect.right, rect.bottom, ((LinkInfoExternal)link).url);
		} else if(link instanceof LinkInfoInternal) {
			newLink = new LinkInfoInternal(rect.left, rect.top, rect.right, rect.bottom, ((LinkInfoInternal)link).pageNumber);
		} else if(link instanceof LinkInfoRemote) {
			newLink = new LinkInfoRemote(rect.left, rect.top, rect.right, rect.bottom, ((LinkInfoRemote)link).fileSpec,
					((LinkInfoRemote)link).pageNumber, ((LinkInfoRemote)link).newWindow);
		} else {
			// Should not be here.
			DpsLog.e(DpsLogCategory.PDF_HYPER_LINK, "Invalid LinkInfo");
		}

		return newLink;
	}

	// The SimpleOnGestureListener for this PdfAssetView.
	// This gesture listener will detect single tap on the hyper link cta.
	private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
		// Returning true claims the down event for this gesture, so its later callbacks can reach
		// this listener.
		@Override public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override public boolean onSingleTapConfirmed(MotionEvent e) {
			boolean returnValue = false;

			if(_hyperLinksInSubPageRegion != null && !_hyperLinksInSubPageRegion.isEmpty()) {
				// Compensate for any offset from top of the screen
				// currentLocation[0] -> left.
				// currentLocation[1] -> top.
				int currentLocation[] = new int[2];
				// getRawX/getRawY are screen coordinates. Subtracting the view's screen position
				// puts the tap in the same space as scaledRect. Example: raw (420,900) with the
				// view at (20,300) gives (400,600).
				getLocationOnScreen(currentLocation);

				PointF pointInView = new PointF();
				pointInView.x = e.getRawX() - currentLocation[0];
				pointInView.y = e.getRawY() - currentLocation[1];

				// The loop does not stop at the first hit, so every link whose rect contains the
				// tap is acted on.
				for (int i = 0; i < _hyperLinksInSubPageRegion.size(); ++i) {
					LinkInfo link = _hyperLinksInSubPageRegion.get(i);
					RectF rect = link.scaledRect;
					if(rect != null && rect.contains(pointInView.x, pointInView.y)) {
						// Hyperlink is tapped.
						if(link instanceof LinkInfoExternal) {
							DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "ExternalHyperlink: %s is tapped.", ((LinkInfoExternal)link).url);

							// Open external web Link.
							Uri externalUri = Uri.parse(((LinkInfoExternal)link).url);
							_context.getNavigationController().handleUri(null, externalUri, true);

							returnValue = true;	// Hyper Link Tapped.
						} else if(link instanceof LinkInfoInternal) {
							DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "InternalHyperlink: %d is tapped.", ((LinkInfoInternal)link).pageNumber);

							// Open page in same doc.
							String targetNavStr = "navto://relative/current#" + Integer.toString(((LinkInfoInternal)link).pageNumber);
							Uri navUri = Uri.parse(targetNavStr);
							_context.getNavigationController().handleNavToUri(navUri);

							returnValue = true;	// Hyper Link Tapped.
						} else if(link instanceof LinkInfoRemote) {
							// Remote links are only logged, and returnValue stays false for them.
							DpsLog.v(DpsLogCategory.PDF_HYPER_LINK, "RemoteHyperlink: %s %d is tapped.", ((LinkInfoRemote)link).fileSpec, ((LinkInfoRemote)link).pageNumber);

							// Remote links are not handled.
							// Ignore the tap.
						} else {
							DpsLog.e(DpsLogCategory.PDF_HYPER_LINK, "Unknown Hyperlink is tapped: %s" + link.toString());
						}
					}
				}
			}

			// True only when an external or internal link was hit.
			return returnValue;
		}
	};
}
