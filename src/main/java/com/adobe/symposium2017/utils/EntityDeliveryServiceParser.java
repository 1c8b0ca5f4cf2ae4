/*
 * Parses entity delivery service JSON into descriptor objects. Each public parse method reads the
 * stream into a Jackson tree through read, which rejects empty input, and then hands it to layered
 * readers. readEntity fills the fields common to all entities, readContent adds content and
 * type-specific fields, and readCollection adds collection fields and recurses into embedded
 * elements, layout and card templates. readElement dispatches each element on its entityType. The
 * small static helpers at the end turn an absent key or a JSON null into null or a given fallback.
 * The mapper is the only field.
 */
package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.model.CardTemplate;
import com.adobe.symposium2017.model.enums.EntityType;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;
import com.adobe.symposium2017.model.vo.BannerDescriptor;
import com.adobe.symposium2017.model.vo.CardTemplateDescriptor;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.model.vo.ContentDescriptor;
import com.adobe.symposium2017.model.vo.DownSamplesLinkDescriptor;
import com.adobe.symposium2017.model.vo.DynamicBannerDescriptor;
import com.adobe.symposium2017.model.vo.DynamicContentDescriptor;
import com.adobe.symposium2017.model.vo.ElementsDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.model.vo.IslandDescriptor;
import com.adobe.symposium2017.model.vo.LayoutDescriptor;
import com.adobe.symposium2017.model.vo.LinkDescriptor;
import com.adobe.symposium2017.model.vo.PublicationDescriptor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Reads the JSON of the entity delivery service into the model/vo descriptors.
 * <p/>
 * Every entity has {@code entityType}, {@code entityName}, {@code entityId}
 * ("urn:{publication}:{type}:{name}"), {@code version}, ISO-8601 {@code published}/{@code created}/
 * {@code modified}, and {@code _links}: an object of relation name to {@code {"href": ...}}; the
 * other keys of a link go to {@link LinkDescriptor#otherData} ({@code downSamples}, a map of width
 * to href, and {@code cardTemplates}, a list of card templates, are read into their types).
 * Colours are "#rrggbb" / "#aarrggbb" strings or ints; sizes are strings like "8dip".
 */
@Singleton
public class EntityDeliveryServiceParser {

    /**
     * Used both to read streams into trees and to turn scalar link values into plain Java objects.
     */
    private final ObjectMapper _mapper = new ObjectMapper();

    @Inject
    public EntityDeliveryServiceParser() {
    }

    /**
     * Fields missing from the JSON stay null, because every helper maps an absent key to null.
     */
    public PublicationDescriptor parsePublication(InputStream json) throws EntityDeliveryServiceParserException {
        JsonNode node = read(json);
        PublicationDescriptor desc = new PublicationDescriptor();
        readEntity(node, desc);
        desc.title = text(node, "title");
        desc.productIds = strings(node.get("productIds"));
        for (String key : new String[]{"topLevelContent", "topLevelTabletContent", "topLevelPhoneContent"}) {
            // Each of the three keys is stored under its own name only when its value is an
            // object. Absent or non-object values leave no entry.
            if (node.get(key) != null && node.get(key).isObject()) {
                desc.topLevelContent.put(key, readCollection(node.get(key)));
            }
        }
        desc.socialSharingEnabled = bool(node, "socialSharingEnabled");
        desc.searchEnabled = bool(node, "searchEnabled");
        desc.searchPreflightEnabled = bool(node, "searchPreflightEnabled");
        desc.searchProductionEnabled = bool(node, "searchProductionEnabled");
        return desc;
    }

    public CollectionDescriptor parseCollection(InputStream json) throws EntityDeliveryServiceParserException {
        return readCollection(read(json));
    }

    public ElementsDescriptor parseElements(InputStream json) throws EntityDeliveryServiceParserException {
        return readElements(read(json));
    }

    public LayoutDescriptor parseLayout(InputStream json) throws EntityDeliveryServiceParserException {
        return readLayout(read(json));
    }

    public CardTemplateDescriptor parseCardTemplate(InputStream json) throws EntityDeliveryServiceParserException {
        return readCardTemplate(read(json));
    }

    public ArticleDescriptor parseArticle(InputStream json) throws EntityDeliveryServiceParserException {
        // The cast holds because readContent fills and returns the same descriptor it was given.
        return (ArticleDescriptor) readContent(read(json), new ArticleDescriptor());
    }

    public BannerDescriptor parseBanner(InputStream json) throws EntityDeliveryServiceParserException {
        return (BannerDescriptor) readContent(read(json), new BannerDescriptor());
    }

    public DynamicBannerDescriptor parseDynamicBanner(InputStream json) throws EntityDeliveryServiceParserException {
        return (DynamicBannerDescriptor) readContent(read(json), new DynamicBannerDescriptor());
    }

    /**
     * Either a JSON array of ids or an object with a "productIds" array.
     */
    public List<String> parseProductIds(InputStream json) throws IOException {
        // The stream is read directly rather than through read, so failures reach the caller as
        // IOException instead of the parser's own exception.
        JsonNode node = _mapper.readTree(json);
        if (node == null) {
            throw new IOException("Empty product ids response");
        }
        // ["a","b"] gives [a, b], {"productIds":["a"]} gives [a], and {} gives null from strings,
        // which becomes an empty list below.
        List<String> ids = strings(node.isArray() ? node : node.get("productIds"));
        return ids == null ? new ArrayList<String>() : ids;
    }

    /**
     * A shell layout for a collection's "layout" link; its name and id come from the link.
     */
    public LayoutDescriptor linkToLayoutDescriptor(LinkDescriptor link) {
        LayoutDescriptor desc = new LayoutDescriptor();
        desc.selfHref = link.href;
        if (link.otherData != null) {
            // These casts expect the link's extra entityId and entityName values to be strings,
            // which the links reader stores for JSON text values.
            desc.entityId = (String) link.otherData.get("entityId");
            desc.name = (String) link.otherData.get("entityName");
        }
        desc.publicationId = publicationOf(desc.entityId);
        desc.links = new HashMap<>();
        LinkDescriptor self = new LinkDescriptor();
        self.name = "self";
        self.href = link.href;
        desc.links.put("self", self);
        // "self" and "latestVersion" share one LinkDescriptor, both pointing at the link's href.
        desc.links.put("latestVersion", self);
        // Flagged as a shell because only the link's data is known, not the layout body.
        desc.isShell = true;
        return desc;
    }

    /**
     * The token is valid from the request time (seconds) for expiration minus the server's Date
     * (or the request time when the response had no Date).
     */
    public void convertEdgeAuthTokenExpirationToTimestampAndDuration(EntityDescriptor desc, long requestTimestampMillis, long dateHeaderMillis) {
        // The request time is stored in seconds. For example, a request at 1,000,000 ms with
        // expiration 1600 and a Date header of 1,200,000 ms gives a timestamp of 1000 and a
        // duration of 1600 - 1200 = 400.
        desc.edgeAuthTokenTimestamp = requestTimestampMillis / 1000;
        if (desc.edgeAuthTokenExpiration != null) {
            // A Date header of zero or less counts as absent, and the local request time stands in
            // for the server clock.
            long serverNow = (dateHeaderMillis > 0 ? dateHeaderMillis : requestTimestampMillis) / 1000;
            // An expiration already in the past clamps to 0 rather than going negative. With no
            // expiration, the duration is left as it was.
            desc.edgeAuthTokenDuration = Math.max(0, desc.edgeAuthTokenExpiration - serverNow);
        }
    }

    // Readers

    private JsonNode read(InputStream json) throws EntityDeliveryServiceParserException {
        try {
            JsonNode node = _mapper.readTree(json);
            // Rejecting null, missing and JSON-null roots means every reader below can call get on
            // the node it receives.
            if (node == null || node.isMissingNode() || node.isNull()) {
                throw new EntityDeliveryServiceParserException("Empty response from the entity delivery service");
            }
            return node;
        } catch (IOException e) {
            // Stream and JSON syntax errors are wrapped so every parse method throws one checked
            // type.
            throw new EntityDeliveryServiceParserException(e);
        }
    }

    private void readEntity(JsonNode node, EntityDescriptor desc) throws EntityDeliveryServiceParserException {
        desc.name = text(node, "entityName");
        desc.entityId = text(node, "entityId");
        desc.version = text(node, "version");
        desc.published = date(node, "published");
        desc.created = date(node, "created");
        desc.modified = date(node, "modified");
        desc.url = text(node, "url");
        desc.publicationId = publicationOf(desc.entityId);
        // links never returns null, so the containsKey below and the readers' link checks are safe
        // on entities without "_links".
        desc.links = links(node.get("_links"));
        if (desc.links.containsKey("self")) {
            desc.selfHref = desc.links.get("self").href;
        }
        // Each entity starts as full. readElement and linkToLayoutDescriptor set the shell flag
        // afterwards where needed.
        desc.isShell = false;
    }

    private static String publicationOf(String entityId) {
        // "urn:pub1:article:story" splits into four tokens and gives "urn:pub1". A name containing
        // ":" adds tokens and gives null. String.split drops trailing empty strings, so
        // "urn:p:article:" has three tokens and also gives null.
        String[] tokens = entityId == null ? new String[0] : entityId.split(":");
        return tokens.length == 4 ? "urn:" + tokens[1] : null;
    }

    /**
     * An element of a collection, by its entityType; null for types the app cannot show.
     */
    private ContentDescriptor readElement(JsonNode node) throws EntityDeliveryServiceParserException {
        EntityType type = EntityType.parse(text(node, "entityType"));
        if (type == null) {
            // Null is returned for an unrecognised type, and readElements drops null elements.
            return null;
        }
        // An element that lacks what viewing it needs is a shell, refreshed when it is opened.
        ContentDescriptor desc;
        switch (type) {
            case ARTICLE:
                desc = readContent(node, new ArticleDescriptor());
                // An article without an "articleFolio" link cannot be opened from this data.
                desc.isShell = !desc.links.containsKey("articleFolio");
                return desc;
            case VIEW:
                desc = readCollection(node);
                // A view is read as a full collection. It is a shell when its embedded "elements"
                // was absent or not an object.
                desc.isShell = ((CollectionDescriptor) desc).elements == null;
                return desc;
            case BANNER:
                // Banners keep the isShell false set by readEntity.
                return readContent(node, new BannerDescriptor());
            case DYNAMIC_BANNER:
                desc = readContent(node, new DynamicBannerDescriptor());
                // A dynamic banner needs its "folio" link to be shown.
                desc.isShell = !desc.links.containsKey("folio");
                return desc;
            // Any other recognised type is also dropped.
            default:
                return null;
        }
    }

    private ContentDescriptor readContent(JsonNode node, ContentDescriptor desc) throws EntityDeliveryServiceParserException {
        readEntity(node, desc);
        desc.title = text(node, "title");
        desc.shortTitle = text(node, "shortTitle");
        desc.longAbstract = text(node, "abstract");
        desc.shortAbstract = text(node, "shortAbstract");
        List<String> keywords = strings(node.get("keywords"));
        desc.keywords = keywords == null ? null : new ArrayList<>(keywords);
        desc.productIds = strings(node.get("productIds"));
        desc.department = text(node, "department");
        desc.category = text(node, "category");
        desc.author = text(node, "author");
        desc.authorUrl = text(node, "authorUrl");
        desc.isAd = bool(node, "isAd");
        desc.adType = text(node, "adType");
        desc.adCategory = text(node, "adCategory");
        desc.advertiser = text(node, "advertiser");
        desc.importance = text(node, "importance");
        desc.socialShareUrl = text(node, "socialShareUrl");
        desc.sortValue = text(node, "sortValue");
        desc.availabilityDate = date(node, "availabilityDate");
        // The trust flag is read only for descriptor types extending DynamicContentDescriptor.
        if (desc instanceof DynamicContentDescriptor) {
            ((DynamicContentDescriptor) desc).isTrustedContent = bool(node, "isTrustedContent");
        }
        if (desc instanceof ArticleDescriptor) {
            ArticleDescriptor article = (ArticleDescriptor) desc;
            article.accessState = text(node, "accessState");
            article.hideFromBrowsePage = bool(node, "hideFromBrowsePage");
            // Exactly one subtype block applies: articles get access and placement flags, and
            // banners get their tap action.
            article.includeInHome = bool(node, "includeInHome");
        } else if (desc instanceof BannerDescriptor) {
            ((BannerDescriptor) desc).tapAction = text(node, "tapAction");
        }
        return desc;
    }

    private CollectionDescriptor readCollection(JsonNode node) throws EntityDeliveryServiceParserException {
        CollectionDescriptor desc = new CollectionDescriptor();
        // Collections are content too, so every content and entity field is filled before the
        // collection-specific ones.
        readContent(node, desc);
        desc.openTo = text(node, "openTo");
        desc.allowDownload = bool(node, "allowDownload");
        desc.isIssue = bool(node, "isIssue");
        desc.maxSize = integer(node, "maxSize");
        desc.horizontalNavigation = bool(node, "horizontalNavigation");
        desc.readingPosition = text(node, "readingPosition");
        // Embedded elements and layout are read only when they are objects. Otherwise those fields
        // stay null, which readElement uses to mark a view as a shell.
        if (node.get("elements") != null && node.get("elements").isObject()) {
            desc.elements = readElements(node.get("elements"));
        }
        if (node.get("layout") != null && node.get("layout").isObject()) {
            desc.layout = readLayout(node.get("layout"));
        }
        if (node.get("cardTemplates") != null) {
            // Jackson's get returns a NullNode for an explicit null. Iterating a NullNode yields
            // nothing, so "cardTemplates": null gives an empty list, while an absent key leaves
            // the field null.
            desc.cardTemplates = readCardTemplates(node.get("cardTemplates"));
        }
        JsonNode restricted = node.get("restrictedCollectionMap");
        if (restricted != null && restricted.isObject()) {
            desc.restrictedCollectionMap = new HashMap<>();
            for (Iterator<Map.Entry<String, JsonNode>> it = restricted.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> entry = it.next();
                // Each value is stored as its text form, so numbers become strings.
                desc.restrictedCollectionMap.put(entry.getKey(), entry.getValue().asText());
            }
        }
        return desc;
    }

    private ElementsDescriptor readElements(JsonNode node) throws EntityDeliveryServiceParserException {
        ElementsDescriptor desc = new ElementsDescriptor();
        desc.links = links(node.get("_links"));
        desc.totalNumberOfItems = integer(node, "totalNumberOfItems");
        // The list is always created, so callers get an empty list, never null, when "elements" is
        // missing.
        desc.elements = new ArrayList<>();
        JsonNode elements = node.get("elements");
        if (elements != null) {
            for (JsonNode element : elements) {
                ContentDescriptor content = readElement(element);
                if (content != null) {
                    // Elements of unknown or unsupported types are skipped, so this list can be
                    // shorter than the JSON array.
                    desc.elements.add(content);
                }
            }
        }
        return desc;
    }

    private LayoutDescriptor readLayout(JsonNode node) throws EntityDeliveryServiceParserException {
        LayoutDescriptor desc = new LayoutDescriptor();
        readEntity(node, desc);
        desc.layoutType = text(node, "layoutType");
        desc.cellsPerLine = integer(node, "cellsPerLine");
        // The ratio is narrowed from double to float. It is null when the key is absent or JSON
        // null.
        desc.cellAspectRatio = node.hasNonNull("cellAspectRatio") ? (float) node.get("cellAspectRatio").asDouble() : null;
        // Margins and gutter stay as unit strings such as "8dip" and are not converted to numbers
        // here.
        desc.lateralMargin = text(node, "lateralMargin");
        desc.topMargin = text(node, "topMargin");
        desc.gutter = text(node, "gutter");
        desc.backgroundColor = color(node.get("backgroundColor"));
        desc.useBackgroundImage = bool(node, "useBackgroundImage");
        if (node.get("islands") != null) {
            desc.islands = new ArrayList<>();
            // Each island gets its own descriptor. A missing top or left is null, and a
            // non-numeric one reads as 0 through asInt.
            for (JsonNode island : node.get("islands")) {
                IslandDescriptor islandDesc = new IslandDescriptor();
                islandDesc.top = integer(island, "top");
                islandDesc.left = integer(island, "left");
                islandDesc.cardType = text(island, "cardType");
                desc.islands.add(islandDesc);
            }
        }
        if (node.get("cardTemplates") != null) {
            desc.cardTemplates = readCardTemplates(node.get("cardTemplates"));
        }
        return desc;
    }

    private List<CardTemplateDescriptor> readCardTemplates(JsonNode array) throws EntityDeliveryServiceParserException {
        List<CardTemplateDescriptor> templates = new ArrayList<>();
        // Iterating a JsonNode walks an array's elements or an object's values. Each one is read
        // as a full entity, so a bad date in any template aborts the whole parse.
        for (JsonNode template : array) {
            templates.add(readCardTemplate(template));
        }
        return templates;
    }

    /**
     * The borders, margins, padding and metadataGroup containers are written into, not created, so
     * the descriptor must already provide them. Their preset values act as defaults for keys the
     * JSON leaves out.
     */
    private CardTemplateDescriptor readCardTemplate(JsonNode node) throws EntityDeliveryServiceParserException {
        CardTemplateDescriptor desc = new CardTemplateDescriptor();
        readEntity(node, desc);
        if (node.hasNonNull("blueprint")) {
            desc.blueprint = CardTemplate.CardBlueprint.parse(node.get("blueprint").asText());
        }
        desc.width = integer(node, "width");
        desc.height = integer(node, "height");
        if (node.hasNonNull("backgroundColor")) {
            desc.backgroundColor = color(node.get("backgroundColor"));
        }
        JsonNode borders = node.get("borders");
        if (borders != null) {
            for (CardTemplate.Layout side : CardTemplate.Layout.values()) {
                // Keys are the lowercase enum names, lowered with Locale.US so the result does not
                // depend on the device locale.
                JsonNode border = borders.get(side.name().toLowerCase(Locale.US));
                if (border != null) {
                    CardTemplateDescriptor.Border b = new CardTemplateDescriptor.Border();
                    // A border object that lacks stroke or color keeps the Border's initial values
                    // for them.
                    b.stroke = textOr(border, "stroke", b.stroke);
                    b.color = colorOr(border.get("color"), b.color);
                    desc.borders.put(side, b);
                }
            }
        }
        sides(node.get("margins"), desc.margins);
        sides(node.get("padding"), desc.padding);
        JsonNode image = node.get("image");
        if (image != null) {
            // A new image object replaces the descriptor's own only when the JSON has "image". Its
            // preset colours then serve as fallbacks.
            desc.image = new CardTemplateDescriptor.TemplateImage();
            sides(image.get("margins"), desc.image.margins);
            // path gives a missing node instead of null, and asDouble(0) turns a missing or
            // non-numeric ratio into 0.
            desc.image.aspectRatio = image.path("aspectRatio").asDouble(0);
            desc.image.backgroundColor = colorOr(image.get("backgroundColor"), desc.image.backgroundColor);
            desc.image.overlayColor = colorOr(image.get("overlayColor"), desc.image.overlayColor);
            desc.image.source = text(image, "source");
        }
        JsonNode group = node.get("metadataGroup");
        if (group != null) {
            CardTemplateDescriptor.MetadataGroup g = desc.metadataGroup;
            sides(group.get("margins"), g.margins);
            sides(group.get("padding"), g.padding);
            if (group.hasNonNull("align")) {
                g.align = CardTemplate.GroupAlignment.parse(group.get("align").asText());
            }
            g.backgroundColor = colorOr(group.get("backgroundColor"), g.backgroundColor);
            // Each field is null unless its JSON value is an object.
            g.field1 = textField(group.get("field1"));
            g.field2 = textField(group.get("field2"));
            g.field3 = textField(group.get("field3"));
        }
        return desc;
    }

    private CardTemplateDescriptor.TextField textField(JsonNode node) {
        // Absent or non-object fields give null, which tells callers the template has no such
        // field.
        if (node == null || !node.isObject()) {
            return null;
        }
        CardTemplateDescriptor.TextField field = new CardTemplateDescriptor.TextField();
        sides(node.get("margins"), field.margins);
        sides(node.get("padding"), field.padding);
        if (node.hasNonNull("align")) {
            field.align = CardTemplate.TextAlignment.parse(node.get("align").asText());
        }
        // The font face has no fallback and stays null when absent, unlike the other text
        // properties that keep the TextField defaults.
        field.fontFace = text(node, "fontFace");
        field.fontSize = textOr(node, "fontSize", field.fontSize);
        field.fontColor = colorOr(node.get("fontColor"), field.fontColor);
        field.backgroundColor = colorOr(node.get("backgroundColor"), field.backgroundColor);
        field.leading = textOr(node, "leading", field.leading);
        field.letterSpacing = textOr(node, "letterSpacing", field.letterSpacing);
        field.text = textOr(node, "text", field.text);
        return field;
    }

    /**
     * Reads {"left":..,"right":..,"top":..,"bottom":..} into the map, keeping absent sides.
     */
    private static void sides(JsonNode node, Map<CardTemplate.Layout, String> target) {
        if (node != null) {
            for (CardTemplate.Layout side : CardTemplate.Layout.values()) {
                // Values are read as text, so a numeric 8 becomes "8".
                String value = text(node, side.name().toLowerCase(Locale.US));
                if (value != null) {
                    target.put(side, value);
                }
            }
        }
    }

    private Map<String, LinkDescriptor> links(JsonNode node) throws EntityDeliveryServiceParserException {
        Map<String, LinkDescriptor> links = new HashMap<>();
        if (node == null) {
            return links;
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> entry = it.next();
            // For an array-valued relation only the first entry is kept. An empty array gives null
            // from get(0) and the relation is skipped.
            JsonNode linkNode = entry.getValue().isArray() ? entry.getValue().get(0) : entry.getValue();
            if (linkNode == null) {
                continue;
            }
            LinkDescriptor link = new LinkDescriptor();
            link.name = entry.getKey();
            link.href = text(linkNode, "href");
            // The extras map is always created, so readers of otherData need no null check on
            // links built here.
            link.otherData = new HashMap<>();
            for (Iterator<Map.Entry<String, JsonNode>> fields = linkNode.fields(); fields.hasNext(); ) {
                Map.Entry<String, JsonNode> field = fields.next();
                String key = field.getKey();
                JsonNode value = field.getValue();
                if ("href".equals(key)) {
                    continue;
                }
                if ("downSamples".equals(key)) {
                    link.downSamplesDescriptor = new DownSamplesLinkDescriptor();
                    link.downSamplesDescriptor.downSamples = new HashMap<>();
                    for (Iterator<Map.Entry<String, JsonNode>> ds = value.fields(); ds.hasNext(); ) {
                        Map.Entry<String, JsonNode> sample = ds.next();
                        // Keys are widths parsed with Integer.valueOf. {"320":"a.jpg"} maps 320 to
                        // "a.jpg", and a non-numeric key throws an unchecked NumberFormatException
                        // out of the parse.
                        link.downSamplesDescriptor.downSamples.put(Integer.valueOf(sample.getKey()), sample.getValue().asText());
                    }
                } else if ("cardTemplates".equals(key)) {
                    // Card templates under a link are stored in otherData as parsed descriptors,
                    // not as raw JSON.
                    link.otherData.put(key, readCardTemplates(value));
                } else {
                    // Scalars become plain Java values such as String, Integer or Boolean through
                    // the mapper. Objects and arrays are kept as JsonNode.
                    link.otherData.put(key, value.isValueNode() ? _mapper.convertValue(value, Object.class) : value);
                }
            }
            links.put(link.name, link);
        }
        return links;
    }

    // Values

    private static String text(JsonNode node, String key) {
        JsonNode value = node.get(key);
        // Non-text scalars are returned in text form, so 5 gives "5".
        return value == null || value.isNull() ? null : value.asText();
    }

    private static String textOr(JsonNode node, String key, String fallback) {
        String value = text(node, key);
        return value == null ? fallback : value;
    }

    private static Boolean bool(JsonNode node, String key) {
        JsonNode value = node.get(key);
        // Jackson's asBoolean reads the text "true" as true and other text as false, and a
        // non-zero number as true.
        return value == null || value.isNull() ? null : value.asBoolean();
    }

    private static Integer integer(JsonNode node, String key) {
        JsonNode value = node.get(key);
        // asInt truncates decimals and turns non-numeric text into 0, so only an absent key or
        // JSON null gives null.
        return value == null || value.isNull() ? null : value.asInt();
    }

    private static List<String> strings(JsonNode array) {
        if (array == null || !array.isArray()) {
            return null;
        }
        List<String> values = new ArrayList<>();
        // Each item is turned into text, so [1, "b"] gives ["1", "b"].
        for (JsonNode value : array) {
            values.add(value.asText());
        }
        return values;
    }

    /**
     * "#rrggbb" (opaque), "#aarrggbb" or an int; null when absent or unreadable.
     */
    private static Integer color(JsonNode node) {
        if (node == null || node.isNull()) {
            return null;
        }
        if (node.isNumber()) {
            // A numeric colour is used as is, with no alpha added.
            return node.asInt();
        }
        String text = node.asText().trim();
        if (text.startsWith("#")) {
            text = text.substring(1);
        }
        try {
            long value = Long.parseLong(text, 16);
            // Six or fewer hex digits get full alpha: "#336699" gives 0xff336699. Eight digits
            // keep their own alpha: "#80336699" gives 0x80336699, which as an int is negative.
            return (int) (text.length() <= 6 ? value | 0xff000000L : value);
        } catch (NumberFormatException e) {
            // Text that is not hexadecimal yields null rather than an error, so a bad colour never
            // aborts a parse.
            return null;
        }
    }

    private static int colorOr(JsonNode node, int fallback) {
        Integer value = color(node);
        // Absent, JSON-null and unreadable colours all give the fallback.
        return value == null ? fallback : value;
    }

    private static Date date(JsonNode node, String key) throws EntityDeliveryServiceParserException {
        String text = text(node, key);
        if (text == null) {
            return null;
        }
        // The patterns are tried from most to least precise. "2017-03-01T10:00:00.123Z" matches
        // the first, a timestamp without milliseconds falls to the second, and a bare "2017-03-01"
        // falls to the third.
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd"}) {
            // A new SimpleDateFormat is built on each try because instances hold mutable parse
            // state. UTC applies to the date-only form, whose text carries no zone.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        // Only a present value that matches no pattern fails, and the exception ends the whole
        // parse, not just this field.
        throw new EntityDeliveryServiceParserException("Invalid date for " + key + ": " + text);
    }
}
