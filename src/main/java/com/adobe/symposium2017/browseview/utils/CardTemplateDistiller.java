/*
 * Fills a DistilledCardTemplate in place, turning each template dimension string into pixels
 * through UiUtils.dimensionalStringToPx with a reference length. distill works from the outside
 * in: the card size from its cell span, then margins and borders, then the content box. Next comes
 * the image box chosen by the blueprint, and finally the metadata group and its text fields in the
 * area the image leaves. Horizontal card values resolve against a width and vertical ones against
 * a height, except text fields, which resolve every side against the field width. Only after all
 * values are written does it mark the target initialized and dispatch distillationComplete with
 * null.
 */
package com.adobe.symposium2017.browseview.utils;

import android.util.DisplayMetrics;

import com.adobe.symposium2017.model.CardTemplate;
import com.adobe.symposium2017.model.DistilledCardTemplate;
import com.adobe.symposium2017.model.vo.CardTemplateDescriptor;
import com.adobe.symposium2017.utils.UiUtils;


/**
 * Resolves a card template (sizes in cells, dimensions as strings such as "8dip" or "5%") into the
 * pixel box model of a DistilledCardTemplate for one cell size: card size, margins, borders,
 * padding, and the image and metadata boxes placed by the template's blueprint.
 */
public final class CardTemplateDistiller {
    /**
     * Static methods only; the class is never instantiated.
     */
    private CardTemplateDistiller() {
    }

    /**
     * cellWidth and cellHeight are the pixel size of one grid cell, and gutter is the gap between
     * cells. numColumns is the span used for a full-width template. The target's fields are
     * overwritten one by one.
     */
    public static void distill(DistilledCardTemplate distilled, CardTemplate template, int cellWidth, int cellHeight,
                               int margin, int gutter, int numColumns, DisplayMetrics displayMetrics) {
        // -1 means the full row width. Any other width below 1 is raised to 1, so a card always
        // has at least one column and one row.
        final int columns = template.getWidth() == -1 ? numColumns : Math.max(1, template.getWidth());
        final int rows = Math.max(1, template.getHeight());
        // For example, 3 columns of 100 px with a 10 px gutter give 3 * 100 + 2 * 10 = 320 px.
        distilled.width = columns * cellWidth + (columns - 1) * gutter;
        distilled.height = rows * cellHeight + (rows - 1) * gutter;
        distilled.backgroundColor = template.getBackgroundColor();

        // Left and right margins resolve against the card width; top and bottom margins resolve
        // against its height.
        distilled.marginLeft = px(template.getMargin(CardTemplate.Layout.LEFT), distilled.width, displayMetrics);
        distilled.marginRight = px(template.getMargin(CardTemplate.Layout.RIGHT), distilled.width, displayMetrics);
        distilled.marginTop = px(template.getMargin(CardTemplate.Layout.TOP), distilled.height, displayMetrics);
        distilled.marginBottom = px(template.getMargin(CardTemplate.Layout.BOTTOM), distilled.height, displayMetrics);
        border(distilled.borderLeft, template.getBorder(CardTemplate.Layout.LEFT), distilled.width, displayMetrics);
        border(distilled.borderRight, template.getBorder(CardTemplate.Layout.RIGHT), distilled.width, displayMetrics);
        border(distilled.borderTop, template.getBorder(CardTemplate.Layout.TOP), distilled.height, displayMetrics);
        border(distilled.borderBottom, template.getBorder(CardTemplate.Layout.BOTTOM), distilled.height, displayMetrics);

        // The content box: inside margins, borders and padding, relative to the card.
        final int left = distilled.borderLeft.stroke + px(template.getPadding(CardTemplate.Layout.LEFT), distilled.width, displayMetrics);
        final int top = distilled.borderTop.stroke + px(template.getPadding(CardTemplate.Layout.TOP), distilled.height, displayMetrics);
        // Right and bottom are measured from the card's own origin, with both margins subtracted
        // from the size. For example, a width of 320, margins of 8 and 8, a right border of 2 and
        // right padding of 10 give 320 - 16 - 2 - 10 = 292.
        final int right = distilled.width - distilled.marginLeft - distilled.marginRight - distilled.borderRight.stroke
                - px(template.getPadding(CardTemplate.Layout.RIGHT), distilled.width, displayMetrics);
        final int bottom = distilled.height - distilled.marginTop - distilled.marginBottom - distilled.borderBottom.stroke
                - px(template.getPadding(CardTemplate.Layout.BOTTOM), distilled.height, displayMetrics);
        // Clamped at 0, so heavy margins or padding on a small card give an empty box instead of
        // negative sizes.
        final int innerWidth = Math.max(0, right - left);
        final int innerHeight = Math.max(0, bottom - top);

        // A template without a blueprint is laid out as image on top.
        final CardTemplate.CardBlueprint blueprint = template.getBlueprint() == null ? CardTemplate.CardBlueprint.IMAGE_ON_TOP : template.getBlueprint();
        final CardTemplateDescriptor.TemplateImage image = template.getImage();
        final DistilledCardTemplate.DistilledImage dImage = distilled.image;
        // METADATA_ONLY hides the image even when the template has one; its colors are still
        // copied below.
        dImage.isVisible = image != null && blueprint != CardTemplate.CardBlueprint.METADATA_ONLY;
        if (image != null) {
            dImage.backgroundColor = image.backgroundColor;
            dImage.overlayColor = image.overlayColor;
        }
        // Metadata box starts as the whole content box and gives up what the image takes.
        int mLeft = left, mTop = top, mRight = left + innerWidth, mBottom = top + innerHeight;
        // A hidden image still gets a zero-size box at the content origin, so its position fields
        // hold defined values.
        if (!dImage.isVisible) {
            setBox(dImage, left, top, 0, 0);
        } else if (blueprint == CardTemplate.CardBlueprint.FULL_IMAGE) {
            // A full image covers the whole content box, and the metadata area is then its lower
            // half, overlapping the image.
            setBox(dImage, left, top, innerWidth, innerHeight);
            mTop = top + innerHeight / 2;
        } else if (blueprint == CardTemplate.CardBlueprint.IMAGE_ON_TOP) {
            // The height follows aspectRatio taken as width over height, capped at the content
            // height. For example, a width of 300 and a ratio of 1.5 give 200. Without a positive
            // ratio the image takes half the height.
            final int height = image.aspectRatio > 0 ? Math.min(innerHeight, (int) (innerWidth / image.aspectRatio)) : innerHeight / 2;
            setBox(dImage, left, top, innerWidth, height);
            mTop = top + height;
        } else {
            // Side images take their width as the content height times the ratio, capped at the
            // content width. Without a positive ratio they take half the width.
            final int width = image.aspectRatio > 0 ? Math.min(innerWidth, (int) (innerHeight * image.aspectRatio)) : innerWidth / 2;
            if (blueprint == CardTemplate.CardBlueprint.IMAGE_ON_LEFT) {
                setBox(dImage, left, top, width, innerHeight);
                mLeft = left + width;
            } else {
                // Every visible blueprint not named in the branches above lands here and puts the
                // image against the right edge of the content box.
                setBox(dImage, left + innerWidth - width, top, width, innerHeight);
                mRight = left + innerWidth - width;
            }
        }

        final CardTemplateDescriptor.MetadataGroup group = template.getMetadataGroup();
        final DistilledCardTemplate.DistilledMetadataGroup dGroup = distilled.metadataGroup;
        // Without a metadata group, dGroup keeps whatever values it already held.
        if (group != null) {
            // Group left and right margins resolve against the width left for metadata; top and
            // bottom margins resolve against the whole content height.
            final int groupWidth = Math.max(0, mRight - mLeft);
            mLeft += px(group.margins.get(CardTemplate.Layout.LEFT), groupWidth, displayMetrics);
            mRight -= px(group.margins.get(CardTemplate.Layout.RIGHT), groupWidth, displayMetrics);
            mTop += px(group.margins.get(CardTemplate.Layout.TOP), innerHeight, displayMetrics);
            mBottom -= px(group.margins.get(CardTemplate.Layout.BOTTOM), innerHeight, displayMetrics);
            dGroup.left = mLeft;
            dGroup.top = mTop;
            dGroup.width = Math.max(0, mRight - mLeft);
            dGroup.height = Math.max(0, mBottom - mTop);
            dGroup.right = dGroup.left + dGroup.width;
            dGroup.bottom = dGroup.top + dGroup.height;
            // Padding resolves against the group's final size, after its margins have been taken
            // off.
            dGroup.paddingLeft = px(group.padding.get(CardTemplate.Layout.LEFT), dGroup.width, displayMetrics);
            dGroup.paddingRight = px(group.padding.get(CardTemplate.Layout.RIGHT), dGroup.width, displayMetrics);
            dGroup.paddingTop = px(group.padding.get(CardTemplate.Layout.TOP), dGroup.height, displayMetrics);
            dGroup.paddingBottom = px(group.padding.get(CardTemplate.Layout.BOTTOM), dGroup.height, displayMetrics);
            dGroup.backgroundColor = group.backgroundColor;
            dGroup.align = group.align;
            // The shared field width can go negative when padding exceeds the group width; field()
            // then clamps each field's width to 0.
            final int fieldWidth = dGroup.width - dGroup.paddingLeft - dGroup.paddingRight;
            dGroup.field1 = field(group.field1, fieldWidth, displayMetrics);
            dGroup.field2 = field(group.field2, fieldWidth, displayMetrics);
            dGroup.field3 = field(group.field3, fieldWidth, displayMetrics);
        }

        // Set before the dispatch, so handlers of distillationComplete see a finished template.
        distilled.initialized = true;
        distilled.distillationComplete.dispatch(null);
    }

    private static DistilledCardTemplate.DistilledTextField field(CardTemplateDescriptor.TextField field, int width, DisplayMetrics metrics) {
        // A missing field leaves a null field in the distilled group.
        if (field == null) {
            return null;
        }
        final DistilledCardTemplate.DistilledTextField result = new DistilledCardTemplate.DistilledTextField();
        result.marginLeft = px(field.margins.get(CardTemplate.Layout.LEFT), width, metrics);
        result.marginRight = px(field.margins.get(CardTemplate.Layout.RIGHT), width, metrics);
        // Vertical margins and padding of a text field also resolve against the field width, not a
        // height.
        result.marginTop = px(field.margins.get(CardTemplate.Layout.TOP), width, metrics);
        result.marginBottom = px(field.margins.get(CardTemplate.Layout.BOTTOM), width, metrics);
        result.paddingLeft = px(field.padding.get(CardTemplate.Layout.LEFT), width, metrics);
        result.paddingRight = px(field.padding.get(CardTemplate.Layout.RIGHT), width, metrics);
        result.paddingTop = px(field.padding.get(CardTemplate.Layout.TOP), width, metrics);
        result.paddingBottom = px(field.padding.get(CardTemplate.Layout.BOTTOM), width, metrics);
        result.width = Math.max(0, width - result.marginLeft - result.marginRight);
        result.backgroundColor = field.backgroundColor;
        result.fontColor = field.fontColor;
        final int fontPx = px(field.fontSize, width, metrics);
        // Stored in scaled pixels: the pixel size divided by scaledDensity. For example, 32 px at
        // a scaledDensity of 2 gives 16.
        result.fontSize = fontPx / metrics.scaledDensity;
        // A leading of "auto" adds no spacing. Otherwise the extra line height is the leading in
        // pixels minus the font size in pixels, never below 0.
        result.addedLineHeight = "auto".equals(field.leading) ? 0 : Math.max(0, px(field.leading, width, metrics) - fontPx);
        result.letterSpacing = parseFloat(field.letterSpacing);
        result.fontFace = field.fontFace;
        result.align = field.align;
        return result;
    }

    private static void border(DistilledCardTemplate.DistilledBorder target, CardTemplateDescriptor.Border border, int reference, DisplayMetrics metrics) {
        // A missing border gets color 0 and no stroke, so it takes no room in the content box.
        target.color = border == null ? 0 : border.color;
        target.stroke = border == null ? 0 : px(border.stroke, reference, metrics);
    }

    private static void setBox(DistilledCardTemplate.DistilledImage image, int left, int top, int width, int height) {
        image.left = left;
        image.top = top;
        image.width = width;
        image.height = height;
        image.right = left + width;
        image.bottom = top + height;
    }

    private static int px(String value, int reference, DisplayMetrics metrics) {
        // Null dimensions give 0 px without calling the converter.
        return value == null ? 0 : UiUtils.dimensionalStringToPx(value, 0, reference, metrics);
    }

    private static float parseFloat(String value) {
        // Null, "auto" and unparsable text all give a letter spacing of 0.
        try {
            return value == null || "auto".equals(value) ? 0 : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
