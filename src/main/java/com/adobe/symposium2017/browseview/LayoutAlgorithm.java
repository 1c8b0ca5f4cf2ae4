/*
 * Places cards into a CardMatrix grid. Island cards go first, at their preset row and column. Each
 * remaining card is then scanned for row by row, starting from the matrix's next paging index, and
 * added at the first cell where the matrix reports it can fit. Cards with a shell or missing
 * template, or wider than the matrix, are logged and skipped, and the matrix is notified once a
 * non-empty batch is done.
 */
package com.adobe.symposium2017.browseview;

import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Card;
import com.adobe.symposium2017.model.CardMatrix;
import com.adobe.symposium2017.model.CardTemplate;

import java.util.List;

public class LayoutAlgorithm {

    public static void apply(CardMatrix matrix, List<Card> cards, List<Card> islands){
        CardMatrix.MatrixIndex startPoint = matrix.getNextPagingIndex();

        if(islands!=null){
            for(Card island : islands){
                if(island.getLocation()!=null){
                    // An island without a location throws only after the earlier islands in the
                    // list have already been added.
                    matrix.add(island.getLocation().row, island.getLocation().column, island);
                } else {
                    throw new IllegalArgumentException("All island cards must have a preset location");
                }
            }
        }

        // A null or empty card list also skips notifyApplyDone.
        if(cards!=null && cards.size()>0) {
            DpsLog.v(DpsLogCategory.BROWSE_VIEW, "Loading %d cards into the browse view matrix. Starting at index %d with element %s", cards.size(), matrix.getCount(), cards.get(0).getContentElement().getId());
            for(Card card : cards){
                CardTemplate cardTemplate = card.getTemplate();

                if (cardTemplate != null) {
                    if (cardTemplate.isShell()) {
                        DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Attempting to apply layout algorithm using shell Template: " + cardTemplate.getName());
                        continue;
                    }

                    int matrixWidth = matrix.getWidth();
                    // A template width of -1 means the card spans the whole matrix width.
                    int cardWidth = (cardTemplate.getWidth()==-1)?matrixWidth:cardTemplate.getWidth();

                    if (matrixWidth >= cardWidth) {
                        int rowIndex = startPoint.row;
                        int columnIndex = startPoint.column;

                        boolean cardPositioned = false;

                        while (!cardPositioned) {
                            // Columns are tried only while the card still fits before the right
                            // edge; with a matrix width of 4 and a card width of 2, that is
                            // columns 0 to 2.
                            while (columnIndex < matrix.getWidth() && (matrix.getWidth() - columnIndex) >= cardWidth) {
                                if (matrix.canFit(rowIndex, columnIndex, card)) {
                                    matrix.add(rowIndex, columnIndex, card);
                                    cardPositioned = true;
                                    break;
                                }
                                ++columnIndex;
                            }
                            // The column resets to 0 only when nothing fit on this row, so the
                            // next row is scanned from the left; after a placement, columnIndex
                            // keeps the placed column.
                            if (!cardPositioned) {
                                columnIndex = 0;
                            }
                            // This also runs after a placement, which is why the placed row is
                            // rowIndex - 1 below.
                            ++rowIndex;
                        }

                        // Only 1x1 cards move the scan start to their own cell; larger cards leave
                        // it unchanged, so later small cards can still fill gaps before them.
                        if (cardWidth == 1 && cardTemplate.getHeight() == 1) {
                            startPoint.row = rowIndex - 1;
                            startPoint.column = columnIndex;
                        }
                    } else {
                        DpsLog.e(DpsLogCategory.BROWSE_VIEW, "The card with id %s does not fit in the layout (cardSize: %d, matrixSize: %d)", card.getCollectionElement().getId(), cardWidth, matrixWidth);
                    }
                } else {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Missing card template for card %s in collection %s.", card.getContentElement().getName(), card.getCollectionElement().getCollection().getName());
                }

            }

            matrix.notifyApplyDone();
        }
    }
}
