package com.adobe.symposium2017.model;

import com.adobe.symposium2017.signal.SignalFactory;

/**
 * A card template resolved to pixels for one cell size (the "box model" of a card): card size,
 * margins, borders, image box and metadata fields. Filled by the distiller; views read the public
 * fields once {@link #initialized} is set and listen to {@link #distillationComplete} before that.
 */
public class DistilledCardTemplate {

    /**
     * One border edge.
     */
    public static class DistilledBorder {
        public int color;
        public int stroke;
    }

    /**
     * The image box, relative to the card.
     */
    public static class DistilledImage {
        public boolean isVisible;
        public int width;
        public int height;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int backgroundColor;
        public int overlayColor;
    }

    /**
     * One text field of the metadata group.
     */
    public static class DistilledTextField {
        public int width;
        public int marginLeft;
        public int marginTop;
        public int marginRight;
        public int marginBottom;
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        public int backgroundColor;
        public int fontColor;
        /** In scaled pixels, as TextView.setTextSize takes it. */
        public float fontSize;
        /** Extra line spacing in pixels. */
        public float addedLineHeight;
        /** In ems. */
        public float letterSpacing;
        public String fontFace;
        public CardTemplate.TextAlignment align = CardTemplate.TextAlignment.LEFT;
    }

    /**
     * The metadata box (relative to the card) and its fields; a null field is not shown.
     */
    public static class DistilledMetadataGroup {
        public int width;
        public int height;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        public int backgroundColor;
        public CardTemplate.GroupAlignment align = CardTemplate.GroupAlignment.TOP;
        public DistilledTextField field1;
        public DistilledTextField field2;
        public DistilledTextField field3;
    }

    public volatile boolean initialized = false;
    public int width;
    public int height;
    public int marginLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;
    public int backgroundColor;
    public final DistilledBorder borderTop = new DistilledBorder();
    public final DistilledBorder borderLeft = new DistilledBorder();
    public final DistilledBorder borderRight = new DistilledBorder();
    public final DistilledBorder borderBottom = new DistilledBorder();
    public final DistilledImage image = new DistilledImage();
    public final DistilledMetadataGroup metadataGroup = new DistilledMetadataGroup();

    /**
     * Dispatched by the distiller when the values are filled in.
     */
    public final SignalFactory.SignalImpl<Void> distillationComplete = new SignalFactory().createSignal();
}
