/*
 * Turns the DOM of the article xml and the overlays xml into the article model. Attribute helpers
 * (text, required, integer, bool, version) feed readHeader, tile, asset and overlay, and every
 * read failure is raised as ArticleReaderException. A caller parses a stream with parse, calls
 * readHeader to set the descriptor's size and layout and give it an empty tile list, then calls
 * tile once per tile element in document order, because each default position depends on the tile
 * before it. readTopLevelOverlays must run after all tiles exist and once the descriptor's overlay
 * list is set: it builds overlays recursively through overlays and overlay, and action and group
 * build button actions, nesting as deep as the xml does.
 */
package com.adobe.symposium2017.articlemodel.parser;

import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import com.adobe.symposium2017.articlemodel.Asset;
import com.adobe.symposium2017.articlemodel.AudioOverlay;
import com.adobe.symposium2017.articlemodel.BaseOverlayAction;
import com.adobe.symposium2017.articlemodel.ButtonOverlay;
import com.adobe.symposium2017.articlemodel.Dimension;
import com.adobe.symposium2017.articlemodel.HtmlAsset;
import com.adobe.symposium2017.articlemodel.HyperlinkOverlay;
import com.adobe.symposium2017.articlemodel.ImageOverlay;
import com.adobe.symposium2017.articlemodel.ImagePanOverlay;
import com.adobe.symposium2017.articlemodel.ImageSequenceOverlay;
import com.adobe.symposium2017.articlemodel.LayoutType;
import com.adobe.symposium2017.articlemodel.MultiStateOverlay;
import com.adobe.symposium2017.articlemodel.OnEventOverlayBinding;
import com.adobe.symposium2017.articlemodel.OpenLinkAction;
import com.adobe.symposium2017.articlemodel.Overlay;
import com.adobe.symposium2017.articlemodel.OverlayAction;
import com.adobe.symposium2017.articlemodel.OverlayActionGroup;
import com.adobe.symposium2017.articlemodel.PdfAsset;
import com.adobe.symposium2017.articlemodel.RasterAsset;
import com.adobe.symposium2017.articlemodel.ScrollableFrameOverlay;
import com.adobe.symposium2017.articlemodel.SleepOverlayAction;
import com.adobe.symposium2017.articlemodel.VideoOverlay;
import com.adobe.symposium2017.articlemodel.WebviewOverlay;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Tile;
import com.adobe.symposium2017.model.enums.Orientation;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;
import com.adobe.symposium2017.utils.Version;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * DOM helpers shared by the xml readers: document, attributes, the article header, tiles, assets,
 * overlays and actions. The element formats are described on {@link ArticleXmlReader}.
 */
final class ArticleXmlSupport {

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private ArticleXmlSupport() {
    }

    /**
     * Parses the stream (closing it) and returns its root element, which must be named rootName.
     */
    static Element parse(InputStream stream, String rootName) throws ArticleReaderException {
        // A missing stream is a read error rather than an empty document, so callers that allow an
        // optional file must check for null before calling.
        if (stream == null) {
            throw new ArticleReaderException("No " + rootName + " xml to read");
        }
        Element root;
        try {
            // Any parser failure, whether an I/O error or malformed xml, is wrapped with its
            // message so that callers handle a single exception type.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
        } catch (Exception e) {
            throw new ArticleReaderException("Malformed " + rootName + " xml: " + e.getMessage(), e);
        } finally {
            // The stream is closed whether or not parsing succeeded, which is why callers don't
            // close the streams they pass in.
            close(stream);
        }
        // The name check runs after the stream is closed, so a well-formed file with the wrong
        // root still throws but leaks nothing.
        if (!rootName.equals(root.getTagName())) {
            throw new ArticleReaderException("Expected <" + rootName + "> but found <" + root.getTagName() + ">");
        }
        return root;
    }

    static void close(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // A failed close is only logged: by this point the document has already been read
                // or has already failed.
                DpsLog.w(DpsLogCategory.CONTENT_PROCESSING, e);
            }
        }
    }

    /** The attribute's value, or null when it is absent or empty. */
    static String text(Element e, String name) {
        // DOM's getAttribute returns an empty string for an absent attribute, so absent and empty
        // both map to null, and "use the default" is the single case every helper below tests.
        final String value = e.getAttribute(name);
        return value.isEmpty() ? null : value;
    }

    static String required(Element e, String name) throws ArticleReaderException {
        final String value = text(e, name);
        if (value == null) {
            throw new ArticleReaderException("<" + e.getTagName() + "> lacks the attribute " + name);
        }
        return value;
    }

    static int integer(Element e, String name, int defaultValue) throws ArticleReaderException {
        final String value = text(e, name);
        try {
            // The value is trimmed before parsing, so " 42 " gives 42. A whitespace-only value is
            // not null, trims to nothing and throws, as does "4.5".
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            throw new ArticleReaderException("<" + e.getTagName() + "> " + name + " is not a number: " + value, ex);
        }
    }

    static boolean bool(Element e, String name, boolean defaultValue) {
        final String value = text(e, name);
        // Boolean.parseBoolean accepts only "true" in any case, so "yes" or "1" read as false
        // instead of falling back to the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    static Version version(Element e, String name) {
        final String value = text(e, name);
        return value == null ? null : new Version(value);
    }

    /** The element children of e, all of them when name is null. */
    static List<Element> children(Element e, String name) {
        final List<Element> list = new ArrayList<>();
        // Only direct children are walked, in document order; text, comment and other non-element
        // nodes are skipped.
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static Element child(Element e, String name) {
        final List<Element> list = children(e, name);
        // The first matching child wins; any later duplicates are ignored.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Reads the attributes shared by article.xml and Folio.xml: width, height (required),
     * fitToScreen, layout (horizontal|vertical), smoothScrolling and orientation (portrait|landscape).
     */
    static void readHeader(Element root, ArticleDescriptor descriptor) throws ArticleReaderException {
        // Both sides default to 0, so a missing width or height fails the positive-size check
        // below.
        descriptor.dimensions = new Dimension(integer(root, "width", 0), integer(root, "height", 0));
        if (descriptor.dimensions.width <= 0 || descriptor.dimensions.height <= 0) {
            throw new ArticleReaderException("Article dimensions must be positive: " + descriptor.dimensions);
        }
        descriptor.isFitToScreen = bool(root, "fitToScreen", false);
        // Any value other than "horizontal" (case-insensitive), including none, gives a vertical
        // layout.
        descriptor.layoutPolicy = "horizontal".equalsIgnoreCase(text(root, "layout")) ? LayoutType.HORIZONTAL : LayoutType.VERTICAL;
        descriptor.isSmoothscrolling = bool(root, "smoothScrolling", false);
        final String orientation = text(root, "orientation");
        // An absent orientation stays null; any value other than "landscape" means portrait.
        descriptor.orientation = orientation == null ? null
                : "landscape".equalsIgnoreCase(orientation) ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
        // The tile list is replaced here, so calling readHeader after tiles were added would
        // discard them.
        descriptor.tiles = new ArrayList<>();
    }

    /**
     * Builds the next tile of the article. Unless e gives x and y, it follows the previous tile
     * in the layout's direction; unless it gives width and height it has the article's size.
     */
    static Tile tile(ArticleDescriptor descriptor, Element e, Asset content, Asset browseThumbnail, Asset scrubberThumbnail) throws ArticleReaderException {
        final List<Tile> tiles = descriptor.tiles;
        // The default position follows the last tile added, even if that tile was placed at an
        // explicit x and y.
        final Tile previous = tiles.isEmpty() ? null : tiles.get(tiles.size() - 1);
        final boolean horizontal = descriptor.layoutPolicy == LayoutType.HORIZONTAL;
        // Example, vertical layout with an article of 768x1024: the first tile gets
        // (0,0,768,1024), and the next has no x or y, so it gets x 0 and y 1024, giving bounds
        // (0,1024,768,2048). In a horizontal layout it would start at x 768 instead.
        final int x = integer(e, "x", previous == null || !horizontal ? 0 : previous.bounds.right);
        final int y = integer(e, "y", previous == null || horizontal ? 0 : previous.bounds.bottom);
        final Dimension size = new Dimension(integer(e, "width", descriptor.dimensions.width), integer(e, "height", descriptor.dimensions.height));
        // The default index is the list's size before the add, so indexes count from zero in
        // document order. An explicit index is used as it is, even if it repeats another tile's.
        final Tile tile = new Tile(integer(e, "index", tiles.size()), content, size, new Rect(x, y, x + size.width, y + size.height), browseThumbnail, scrubberThumbnail);
        tiles.add(tile);
        return tile;
    }

    /**
     * Reads the overlay elements under parent into the descriptor's overlays, each also going to
     * the tile that holds its top left corner.
     */
    static void readTopLevelOverlays(Element parent, File root, ArticleDescriptor descriptor) throws ArticleReaderException {
        // Only top-level overlays are placed on tiles; children of states and scrollable frames
        // stay inside their parents.
        for (Overlay overlay : overlays(parent, root)) {
            descriptor.overlays.add(overlay);
            for (Tile tile : descriptor.tiles) {
                // Rect.contains includes left and top and excludes right and bottom, so in the
                // vertical example an overlay with top 1024 goes to the second tile. Overlays
                // whose corner lies in no tile are kept only in the descriptor's list, and an
                // empty tile contains nothing.
                if (tile.bounds.contains(overlay.bounds.left, overlay.bounds.top)) {
                    tile.overlays.add(overlay);
                    break;
                }
            }
        }
    }

    /**
     * An asset from an element with source (a path under root) and optional width, height and
     * page. Its kind follows type (image|pdf|html) or else the source's extension. Null for a null
     * element.
     */
    static Asset asset(Element e, File root, Dimension defaultSize) throws ArticleReaderException {
        if (e == null) {
            return null;
        }
        final String source = required(e, "source");
        // The source stays as the relative href, which matches the manifest's resource key, while
        // the uri points at the file under root.
        final Uri uri = Uri.fromFile(new File(root, source));
        // With no default size, a missing width or height becomes 0. Thumbnails and scrubbers are
        // read this way.
        final Dimension size = new Dimension(integer(e, "width", defaultSize == null ? 0 : defaultSize.width),
                integer(e, "height", defaultSize == null ? 0 : defaultSize.height));
        String type = text(e, "type");
        if (type == null) {
            final String lower = source.toLowerCase(Locale.US);
            // Example: "Page1.PDF" is lowercased, so it reads as pdf; "index.htm" reads as html;
            // anything else, including a source with no extension, reads as an image.
            type = lower.endsWith(".pdf") ? "pdf" : lower.endsWith(".html") || lower.endsWith(".htm") ? "html" : "image";
        }
        // An explicit type is matched case-sensitively, so type="PDF" reaches the default branch
        // and throws.
        switch (type) {
            case "pdf":
                return new PdfAsset(uri, source, size, integer(e, "page", 0));
            case "html":
                return new HtmlAsset(uri, source, size);
            case "image":
                return new RasterAsset(uri, source, size);
            default:
                throw new ArticleReaderException("Unknown asset type " + type + " for " + source);
        }
    }

    private static List<Asset> assets(Element parent, String name, File root, Dimension defaultSize) throws ArticleReaderException {
        final List<Asset> list = new ArrayList<>();
        for (Element e : children(parent, name)) {
            // Each child keeps the parent's default size unless it gives its own width and height;
            // the list keeps document order.
            list.add(asset(e, root, defaultSize));
        }
        return list;
    }

    /** The overlays that the child elements of parent describe; unknown elements are skipped. */
    static List<Overlay> overlays(Element parent, File root) throws ArticleReaderException {
        final List<Overlay> list = new ArrayList<>();
        // Every child element is tried; overlay returns null for an unknown tag, so such elements
        // drop out without failing.
        for (Element e : children(parent, null)) {
            final Overlay overlay = overlay(e, root);
            if (overlay != null) {
                list.add(overlay);
            }
        }
        return list;
    }

    private static Overlay overlay(Element e, File root) throws ArticleReaderException {
        // id is required only for known overlay tags; for other tags it is read just for the skip
        // warning.
        final String id = isOverlayTag(e.getTagName()) ? required(e, "id") : text(e, "id");
        final Overlay result;
        final int x = integer(e, "x", 0);
        final int y = integer(e, "y", 0);
        // Coordinates are parsed before the tag is checked, so a non-numeric x even on an unknown
        // element throws. Example: x 10, y 20, width 100, height 50 gives Rect(10,20,110,70) and a
        // default asset size of 100x50; without width and height the rect is empty.
        final Rect bounds = new Rect(x, y, x + integer(e, "width", 0), y + integer(e, "height", 0));
        final Dimension size = new Dimension(bounds.width(), bounds.height());
        switch (e.getTagName()) {
            case "image": {
                final ImageOverlay o = new ImageOverlay(id);
                // With no <asset> child, asset stays null because asset() returns null for a null
                // element.
                o.asset = asset(child(e, "asset"), root, size);
                o.thumbnail = asset(child(e, "thumbnail"), root, size);
                result = o;
                break;
            }
            case "hyperlink": {
                final HyperlinkOverlay o = new HyperlinkOverlay(id);
                // The link url is parsed as given and not resolved against root, unlike webView,
                // video and audio urls.
                o.uri = Uri.parse(required(e, "url"));
                o.requestNavigationConfirmation = bool(e, "confirm", false);
                o.openInApplication = bool(e, "openInApp", true);
                o.upStateAssetSource = text(e, "up");
                // The up and down images are resolved as files under root, keeping the raw href
                // beside each uri.
                o.upStateAssetUri = o.upStateAssetSource == null ? null : Uri.fromFile(new File(root, o.upStateAssetSource));
                o.downStateAssetSource = text(e, "down");
                o.downStateAssetUri = o.downStateAssetSource == null ? null : Uri.fromFile(new File(root, o.downStateAssetSource));
                result = o;
                break;
            }
            case "button": {
                final ButtonOverlay o = new ButtonOverlay(id);
                o.normalAsset = asset(child(e, "normal"), root, size);
                o.downAsset = asset(child(e, "down"), root, size);
                o.selectedAsset = asset(child(e, "selected"), root, size);
                for (Element b : children(e, "onEvent")) {
                    final OnEventOverlayBinding binding;
                    try {
                        // The type is uppercased to match the enum, so "click" maps to CLICK.
                        // Unknown names make valueOf throw IllegalArgumentException, which is
                        // rethrown with the overlay id; a missing type already throws from
                        // required.
                        binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.valueOf(required(b, "type").toUpperCase(Locale.US)));
                    } catch (IllegalArgumentException ex) {
                        throw new ArticleReaderException("Unknown event " + b.getAttribute("type") + " on " + id, ex);
                    }
                    final List<Element> actions = children(b, null);
                    // A single action child is used directly.
                    if (actions.size() == 1) {
                        binding.action = action(actions.get(0));
                    } else {
                        // No action or several actions give a sequence built from the onEvent
                        // element itself, so its loop attribute (default 1) sets the repeat count.
                        // An empty onEvent yields an empty sequence.
                        binding.action = group(OverlayActionGroup.Type.SEQUENCE, b);
                    }
                    o.bindings.add(binding);
                }
                result = o;
                break;
            }
            case "multiState": {
                final MultiStateOverlay o = new MultiStateOverlay(id);
                o.initialStateId = text(e, "initialState");
                o.autoStart = bool(e, "autoStart", false);
                o.autoStartDelay = integer(e, "delay", 0);
                // Passing the field as the default keeps its initial 2000 ms when the interval is
                // absent.
                o.slideshowInterval = integer(e, "interval", o.slideshowInterval);
                o.loop = bool(e, "loop", false);
                o.swipeEnabled = bool(e, "swipe", false);
                o.crossfade = bool(e, "crossfade", false);
                for (Element s : children(e, "state")) {
                    final MultiStateOverlay.State state = new MultiStateOverlay.State(required(s, "id"));
                    state.children.addAll(overlays(s, root));
                    // States keep document order. A repeated state id replaces the earlier state
                    // but keeps its original position in the LinkedHashMap.
                    o.states.put(state.id, state);
                }
                result = o;
                break;
            }
            case "webView": {
                final WebviewOverlay o = new WebviewOverlay(id);
                // A relative url such as "web/page.html" becomes a file under root; a url with a
                // scheme is kept.
                o.uri = location(required(e, "url"), root);
                o.scaleContentToFit = bool(e, "scaleToFit", false);
                o.useTransparentBackground = bool(e, "transparent", false);
                o.userInteractionEnabled = bool(e, "interactive", true);
                o.autoStart = bool(e, "autoStart", true);
                o.autoStartDelay = integer(e, "delay", 0);
                result = o;
                break;
            }
            case "video": {
                final VideoOverlay o = new VideoOverlay(id);
                o.uri = location(required(e, "url"), root);
                // source is set only when the resolved uri has the file scheme, and then holds the
                // raw url attribute; streamed media get null.
                o.source = local(o.uri, e);
                o.autoStart = bool(e, "autoStart", false);
                o.autoStartDelay = integer(e, "delay", 0);
                o.showControls = bool(e, "controls", true);
                o.playFullscreen = bool(e, "fullscreen", false);
                o.allowPause = bool(e, "allowPause", true);
                o.playInContext = bool(e, "playInContext", true);
                result = o;
                break;
            }
            case "audio": {
                final AudioOverlay o = new AudioOverlay(id);
                o.uri = location(required(e, "url"), root);
                o.source = local(o.uri, e);
                o.autoStart = bool(e, "autoStart", false);
                o.autoStartDelay = integer(e, "delay", 0);
                o.playInBackground = bool(e, "background", false);
                // Play and pause images default to the overlay's size and keep document order.
                o.playAssets.addAll(assets(e, "play", root, size));
                o.pauseAssets.addAll(assets(e, "pause", root, size));
                result = o;
                break;
            }
            case "scrollableFrame": {
                final ScrollableFrameOverlay o = new ScrollableFrameOverlay(id);
                // contentSize always gets a value here, defaulting to the frame's own bounds, so
                // the model's null case never comes from this reader.
                o.contentSize = new Dimension(integer(e, "contentWidth", size.width), integer(e, "contentHeight", size.height));
                o.initialOffset = new Point(integer(e, "offsetX", 0), integer(e, "offsetY", 0));
                o.children.addAll(overlays(e, root));
                result = o;
                break;
            }
            case "imageSequence": {
                final ImageSequenceOverlay o = new ImageSequenceOverlay(id);
                o.assets.addAll(assets(e, "frame", root, size));
                o.autoStart = bool(e, "autoStart", false);
                o.autoStartDelay = integer(e, "delay", 0);
                // The field's initial 10 frames per second is the default.
                o.framesPerSecond = integer(e, "fps", o.framesPerSecond);
                o.loop = bool(e, "loop", false);
                o.swipeEnabled = bool(e, "swipe", true);
                result = o;
                break;
            }
            case "imagePan": {
                final ImagePanOverlay o = new ImagePanOverlay(id);
                // The pan image falls back to the overlay's size only when it gives no width or
                // height of its own.
                o.asset = asset(child(e, "asset"), root, size);
                o.initialOffset = new Point(integer(e, "offsetX", 0), integer(e, "offsetY", 0));
                result = o;
                break;
            }
            default:
                // Unknown tags return early, so the bounds and label below are set only on known
                // overlay kinds.
                DpsLog.w(DpsLogCategory.CONTENT_PROCESSING, "Skipping unknown overlay <%s> %s", e.getTagName(), id);
                return null;
        }
        // Every overlay built here has non-null bounds, which readTopLevelOverlays relies on.
        result.bounds = bounds;
        result.contentDescriptionForAutomation = text(e, "label");
        return result;
    }

    /** Whether the tag names an overlay kind that overlay() reads. */
    private static boolean isOverlayTag(String tag) {
        // These cases must match the overlay() switch: a kind added there but not here would be
        // read without a required id.
        switch (tag) {
            case "image":
            case "hyperlink":
            case "button":
            case "multiState":
            case "webView":
            case "video":
            case "audio":
            case "scrollableFrame":
            case "imageSequence":
            case "imagePan":
                return true;
            default:
                return false;
        }
    }

    /** A url with a scheme as it is; a path without one as a file under root. */
    private static Uri location(String url, File root) {
        final Uri uri = Uri.parse(url);
        return uri.getScheme() != null ? uri : Uri.fromFile(new File(root, url));
    }

    /** The source href of a local media url, null for a remote one. */
    private static String local(Uri uri, Element e) {
        // The raw attribute is returned, not the resolved path, so for a relative url it equals
        // the href relative to root.
        return "file".equals(uri.getScheme()) ? e.getAttribute("url") : null;
    }

    private static BaseOverlayAction action(Element e) throws ArticleReaderException {
        switch (e.getTagName()) {
            case "openLink":
                // Unlike overlays, an unknown action tag fails the whole read instead of being
                // skipped.
                return new OpenLinkAction(Uri.parse(required(e, "url")), bool(e, "confirm", false), bool(e, "openInApp", true));
            case "sleep":
                return new SleepOverlayAction(integer(e, "ms", 0), integer(e, "loop", 1));
            case "parallel":
                return group(OverlayActionGroup.Type.PARALLEL, e);
            case "sequence":
                return group(OverlayActionGroup.Type.SEQUENCE, e);
            case "goToState":
                // A missing target becomes null, meaning the sender; only goToState requires an
                // attribute of its own.
                return new OverlayAction(OverlayAction.Type.GO_TO_STATE, text(e, "target"), required(e, "state"));
            case "goToNextState":
                return new OverlayAction(OverlayAction.Type.GO_TO_NEXT_STATE, text(e, "target"), null);
            case "goToPreviousState":
                return new OverlayAction(OverlayAction.Type.GO_TO_PREVIOUS_STATE, text(e, "target"), null);
            case "play":
                return new OverlayAction(OverlayAction.Type.PLAY, text(e, "target"), null);
            case "pause":
                return new OverlayAction(OverlayAction.Type.PAUSE, text(e, "target"), null);
            case "togglePlayPause":
                return new OverlayAction(OverlayAction.Type.TOGGLE_PLAY_PAUSE, text(e, "target"), null);
            default:
                throw new ArticleReaderException("Unknown action <" + e.getTagName() + ">");
        }
    }

    private static OverlayActionGroup group(OverlayActionGroup.Type type, Element e) throws ArticleReaderException {
        final OverlayActionGroup group = new OverlayActionGroup(type);
        // loop defaults to 1. A negative value repeats until canceled and 0 runs nothing, per the
        // model's loopCount.
        group.loopCount = integer(e, "loop", 1);
        // Each child element becomes an action through action(), so groups nest to any depth and
        // one unknown child fails the whole group.
        for (Element a : children(e, null)) {
            group.actions.add(action(a));
        }
        return group;
    }
}
