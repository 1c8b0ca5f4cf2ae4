/*
 * Places each visible adapter item by working out its rectangle in content coordinates and then
 * shifting it up by the stored scroll offset. Each layout pass, and each scroll step, scraps all
 * attached views and walks every position from zero. Only items whose rectangle meets the viewport
 * are added back. The scroll state is held only in _scrollY, which both scrolling and layout clamp
 * to the content height: the matrix rows plus the spinner strip. Grid sizes are read from the
 * BrowseView on every call, so nothing is placed until its cell width is positive.
 */
package com.adobe.symposium2017.browseview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.symposium2017.browseview.view.BrowseView;
import com.adobe.symposium2017.model.Card;
import com.adobe.symposium2017.model.CardMatrix;
import com.adobe.symposium2017.model.CardTemplate;

/**
 * Lays the cards of a BrowseView out on its CardMatrix grid: each card takes the cells of its
 * template from its matrix location, with the view's margins and gutters, and scrolls vertically.
 * The adapter's last item, the spinning wheel, goes below the cards while more elements can be
 * loaded; laying it out tells the end-reached listener.
 */
public class BrowseViewLayoutManager extends RecyclerView.LayoutManager {
    private final BrowseView _browseView;
    /**
     * Scroll offset in pixels from the content top, kept between 0 and the content height minus
     * the view height.
     */
    private int _scrollY = 0;
    private boolean _hasMore = false;
    private Runnable _onEndReachedListener = null;
    /**
     * Reused for each item's bounds, so no Rect is allocated per position on every pass.
     */
    private final Rect _rect = new Rect();

    public BrowseViewLayoutManager(BrowseView browseView) {
        _browseView = browseView;
    }

    public void setHasMore(boolean hasMore) {
        // Relayout only on a real change, because the spinner strip adds height and a placeable
        // item slot.
        if (_hasMore != hasMore) {
            _hasMore = hasMore;
            requestLayout();
        }
    }

    public void setOnEndReachedListener(Runnable listener) {
        _onEndReachedListener = listener;
    }

    private CardMatrix matrix() {
        final RecyclerView.Adapter adapter = _browseView.getAdapter();
        // Null when there is no adapter or it is not a CardAdapter. Callers then lay out nothing
        // and report a zero scroll range.
        return adapter instanceof CardAdapter ? ((CardAdapter) adapter).getCardMatrix() : null;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    private int spinnerHeight() {
        // Half a cell, but at least 1 px, so the spinner strip never collapses. For example, a
        // cell height of 300 gives 150.
        return _hasMore ? Math.max(_browseView.getCellHeight() / 2, 1) : 0;
    }

    private int rowTop(int row) {
        // Rows sit one cell height plus one gutter apart. With a top margin of 20, a cell height
        // of 300 and a gutter of 10, row 2 starts at 20 + 2 * 310 = 640. Passing the matrix height
        // gives the y just below the last row.
        return _browseView.getTopMarginPx() + row * (_browseView.getCellHeight() + _browseView.getGutterPx());
    }

    private int contentHeight(CardMatrix matrix) {
        return rowTop(matrix.getHeight()) + spinnerHeight();
    }

    /**
     * The bounds of the item at the position in content coordinates; false when it has none.
     */
    private boolean itemBounds(CardMatrix matrix, int position, Rect out) {
        final int cellWidth = _browseView.getCellWidth();
        final int gutter = _browseView.getGutterPx();
        final int left = _browseView.getLateralMarginPx();
        // Positions past the cards belong to the spinner: a strip inside the lateral margins,
        // under the last row. It counts as placed only while _hasMore is set.
        if (position >= matrix.getCount()) {
            final int top = rowTop(matrix.getHeight());
            out.set(left, top, _browseView.getWidth() - left, top + spinnerHeight());
            return _hasMore;
        }
        final Card card = matrix.get(position);
        final CardTemplate template = card.getTemplate();
        final CardMatrix.MatrixIndex location = card.getLocation();
        // A card with no matrix location or no template gets no bounds, and the layout skips it.
        if (location == null || template == null) {
            return false;
        }
        // A template width of -1 makes the card span every matrix column.
        final int columns = template.getWidth() == -1 ? matrix.getWidth() : template.getWidth();
        final int rows = Math.max(1, template.getHeight());
        final int x = left + location.column * (cellWidth + gutter);
        final int y = rowTop(location.row);
        // Spanning n cells includes the n - 1 gutters between them. For example, 2 columns of 200
        // with a gutter of 10 give 410 px.
        out.set(x, y, x + columns * cellWidth + (columns - 1) * gutter, y + rows * _browseView.getCellHeight() + (rows - 1) * gutter);
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scrapping first makes every pass start empty. Views come back recycled through
        // getViewForPosition.
        detachAndScrapAttachedViews(recycler);
        final CardMatrix matrix = matrix();
        if (matrix == null || _browseView.getCellWidth() <= 0 || state.getItemCount() == 0) {
            return;
        }
        // Re-clamps the offset, since the content or view height may have changed since the last
        // scroll. When the content is shorter than the view, max() keeps the offset at 0.
        _scrollY = Math.max(0, Math.min(_scrollY, contentHeight(matrix) - getHeight()));
        boolean endReached = false;
        for (int position = 0; position < state.getItemCount(); position++) {
            // Items outside the band from _scrollY to _scrollY plus the view height are not
            // attached. Bounds that only touch an edge still count as visible.
            if (!itemBounds(matrix, position, _rect) || _rect.bottom < _scrollY || _rect.top > _scrollY + getHeight()) {
                continue;
            }
            final View view = recycler.getViewForPosition(position);
            addView(view);
            final RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            // The layout param margins are subtracted so the child fills exactly the rest of its
            // cell area.
            final int width = Math.max(0, _rect.width() - lp.leftMargin - lp.rightMargin);
            final int height = Math.max(0, _rect.height() - lp.topMargin - lp.bottomMargin);
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            final int left = _rect.left + lp.leftMargin;
            final int top = _rect.top + lp.topMargin - _scrollY;
            layoutDecorated(view, left, top, left + width, top + height);
            // True only when the spinner item itself was placed on screen.
            endReached |= position >= matrix.getCount();
        }
        if (endReached && _onEndReachedListener != null) {
            // Posted rather than called, so the listener runs after this layout pass and not
            // inside it.
            _browseView.post(_onEndReachedListener);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        final CardMatrix matrix = matrix();
        // With no attached children nothing has been laid out yet, so no scroll is consumed.
        if (matrix == null || getChildCount() == 0) {
            return 0;
        }
        final int max = Math.max(0, contentHeight(matrix) - getHeight());
        // Limits dy so the offset stays between 0 and max. With _scrollY at 100 and max at 500, a
        // dy of -300 scrolls -100 and a dy of 900 scrolls 400. The amount actually consumed is
        // returned to RecyclerView.
        final int scrolled = Math.max(-_scrollY, Math.min(dy, max - _scrollY));
        _scrollY += scrolled;
        // A full relayout at the new offset, rather than shifting the children, attaches the items
        // that scroll into view.
        onLayoutChildren(recycler, state);
        return scrolled;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return _scrollY;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return matrix() == null ? 0 : contentHeight(matrix());
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }
}
