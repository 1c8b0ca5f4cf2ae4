/*
 * Feeds hand-written delivery-service JSON to one EntityDeliveryServiceParser and checks the
 * descriptors it builds. The cases are an elements page with typed entities and shells, a layout
 * and a collection carrying card templates and colours, a layout shell made from a link, edge-auth
 * timing against the server's clock, and product ids and parse failures. Each test writes its
 * input through json(), and tearDown ends the app's process state after every test.
 */
package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.model.CardTemplate;
import com.adobe.symposium2017.model.vo.ArticleDescriptor;
import com.adobe.symposium2017.model.vo.BannerDescriptor;
import com.adobe.symposium2017.model.vo.CardTemplateDescriptor;
import com.adobe.symposium2017.model.vo.CollectionDescriptor;
import com.adobe.symposium2017.model.vo.ContentDescriptor;
import com.adobe.symposium2017.model.vo.DynamicBannerDescriptor;
import com.adobe.symposium2017.model.vo.ElementsDescriptor;
import com.adobe.symposium2017.model.vo.LayoutDescriptor;
import com.adobe.symposium2017.model.vo.PublicationDescriptor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The delivery service's JSON formats as {@link EntityDeliveryServiceParser} reads them into
 * descriptors: entity types and shells, links, colours, card templates, edge-auth expiry, errors.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityDeliveryServiceParserTest {

    /**
     * A new parser for each test, since JUnit creates a fresh instance of the class for every test
     * method.
     */
    private final EntityDeliveryServiceParser _parser = new EntityDeliveryServiceParser();

    @After
    public void tearDown() throws Exception {
        CoreTestSupport.endProcess();
    }

    /**
     * Swaps every single quote for a double quote so JSON can be written inside Java strings
     * without escapes; as a result, no value can contain an apostrophe. The text is then encoded
     * as UTF-8 bytes.
     */
    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void anElementsPageKeepsTheTypesItCanShowAndMarksShells() throws Exception {
        ElementsDescriptor page = _parser.parseElements(json("{'totalNumberOfItems': 9, 'elements': ["
                + "{'entityType': 'article', 'entityName': 'a', 'entityId': 'urn:p:article:a', 'sortValue': '1',"
                + " 'published': '2017-03-01T10:00:00Z', '_links': {'self': {'href': '/a'}, 'articleFolio': {'href': '/a/m.xml'},"
                + " 'thumbnail': {'href': '/t.png', 'downSamples': {'64': '/t64.png'}}}},"
                + "{'entityType': 'article', 'entityName': 'b', '_links': {'self': {'href': '/b'}}},"
                + "{'entityType': 'collection', 'entityName': 'c', 'elements': {'elements': []}},"
                + "{'entityType': 'view', 'entityName': 'd'},"
                + "{'entityType': 'banner', 'entityName': 'e', 'tapAction': 'webLink'},"
                + "{'entityType': 'dynamicBanner', 'entityName': 'f'},"
                + "{'entityType': 'sharedResource', 'entityName': 'g'}],"
                + " '_links': {'next': {'href': '/page2'}}}"));

        assertEquals(Integer.valueOf(9), page.totalNumberOfItems);
        assertEquals("/page2", page.links.get("next").href);
        List<ContentDescriptor> elements = page.elements;
        // Seven entities go in and six come out: the sharedResource is dropped, the 'view' becomes
        // a CollectionDescriptor, and each other type keeps its own descriptor class.
        assertEquals(6, elements.size());
        List<Class<?>> types = Arrays.<Class<?>>asList(ArticleDescriptor.class, ArticleDescriptor.class,
                CollectionDescriptor.class, CollectionDescriptor.class, BannerDescriptor.class, DynamicBannerDescriptor.class);
        // Expected shells are 'b' (only a self link) and 'd' and 'f' (only a name); 'a', 'c' and
        // 'e' bring an id and dates, elements or a tap action, and come out as full entities.
        boolean[] shells = {false, true, false, true, false, true};
        for (int i = 0; i < elements.size(); i++) {
            assertEquals(types.get(i), elements.get(i).getClass());
            assertEquals(elements.get(i).name, shells[i], elements.get(i).isShell);
        }
        ContentDescriptor article = elements.get(0);
        // The publication id is the entityId without its last two colon-separated parts:
        // 'urn:p:article:a' gives 'urn:p'.
        assertEquals("urn:p", article.publicationId);
        assertEquals("/a", article.selfHref);
        assertEquals("1", article.sortValue);
        // The ISO-8601 UTC 'published' string becomes epoch milliseconds.
        assertEquals(1488362400000L, article.published.getTime());
        // Down-sample keys arrive as JSON strings but are looked up here as the integer 64.
        assertEquals("/t64.png", article.links.get("thumbnail").downSamplesDescriptor.downSamples.get(64));
        assertEquals("webLink", ((BannerDescriptor) elements.get(4)).tapAction);
    }

    @Test
    public void layoutsAndCollectionsCarryTheirCardTemplatesAndColours() throws Exception {
        // Template shared by the layout's links and the collection's cardTemplates list; it has
        // only a bottom border, and field1 without field2.
        String template = "{'entityType': 'cardTemplate', 'entityName': 'basic', 'blueprint': 'image-top', 'width': 2,"
                + " 'backgroundColor': '#80ff0000', 'borders': {'bottom': {'stroke': '1dip', 'color': '#dddddd'}},"
                + " 'metadataGroup': {'field1': {'text': '{{title}}', 'fontSize': '16dip'}}}";
        LayoutDescriptor layout = _parser.parseLayout(json("{'entityType': 'layout', 'entityName': 'grid', 'cellsPerLine': 3,"
                + " 'cellAspectRatio': 1.5, 'gutter': '8dip', 'backgroundColor': '#ffffff', 'islands': [{'top': 1, 'left': 0, 'cardType': 'x'}],"
                + " '_links': {'cardTemplates': {'cardTemplates': [" + template + "]}}}"));
        assertEquals(Integer.valueOf(3), layout.cellsPerLine);
        assertEquals(1.5f, layout.cellAspectRatio, 0);
        // A six-digit colour gets an opaque alpha ('#ffffff' becomes 0xffffffff), while an
        // eight-digit one keeps its own ('#80ff0000' stays 0x80ff0000, '#dddddd' becomes
        // 0xffdddddd).
        assertEquals(Integer.valueOf(0xffffffff), layout.backgroundColor);
        assertEquals("x", layout.islands.get(0).cardType);
        // Card templates under a link land untyped in the link's otherData, hence the cast.
        CardTemplateDescriptor card = ((List<CardTemplateDescriptor>) layout.links.get("cardTemplates").otherData.get("cardTemplates")).get(0);
        assertEquals(CardTemplate.CardBlueprint.parse("image-top"), card.blueprint);
        assertEquals(Integer.valueOf(0x80ff0000), card.backgroundColor);
        assertEquals(0xffdddddd, card.borders.get(CardTemplate.Layout.BOTTOM).color);
        // A side missing from borders still gets an entry, with a '0dip' stroke.
        assertEquals("0dip", card.borders.get(CardTemplate.Layout.TOP).stroke);
        assertEquals("{{title}}", card.metadataGroup.field1.text);
        assertNull(card.metadataGroup.field2);

        // A 'view' entity also goes through parseCollection; its layout comes as a name-only
        // object, and the restricted map keeps its entity-id keys and hash values as given.
        CollectionDescriptor collection = _parser.parseCollection(json("{'entityType': 'view', 'entityName': 'home', 'openTo': 'browsePage',"
                + " 'elements': {'elements': []}, 'layout': {'entityName': 'grid'}, 'cardTemplates': [" + template + "],"
                + " 'restrictedCollectionMap': {'urn:p:view:x': 'hash'}}"));
        assertEquals("grid", collection.layout.name);
        assertEquals("basic", collection.cardTemplates.get(0).name);
        assertEquals("hash", collection.restrictedCollectionMap.get("urn:p:view:x"));

        // linkToLayoutDescriptor turns a collection's layout link into a shell. The name and
        // publication id ('urn:p' from 'urn:p:layout:grid') come from the link, and the link's
        // href becomes the shell's latestVersion link.
        LayoutDescriptor shell = _parser.linkToLayoutDescriptor(_parser.parseCollection(json(
                "{'_links': {'layout': {'href': '/l/grid', 'entityName': 'grid', 'entityId': 'urn:p:layout:grid'}}}")).links.get("layout"));
        assertTrue(shell.isShell);
        assertEquals("grid", shell.name);
        assertEquals("urn:p", shell.publicationId);
        assertEquals("/l/grid", shell.links.get("latestVersion").href);
    }

    @Test
    public void theEdgeAuthDurationIsMeasuredAgainstTheServersClock() {
        PublicationDescriptor desc = new PublicationDescriptor();
        // Expiry in seconds: 1600.
        desc.edgeAuthTokenExpiration = 1000L + 600;
        // The server's Date is 1000 s while this device's clock says 5000 s: the token lasts 600 s.
        _parser.convertEdgeAuthTokenExpirationToTimestampAndDuration(desc, 5000000L, 1000000L);
        // Trace: the device's 5,000,000 ms gives a 5000 s timestamp, and the server's 1,000,000 ms
        // is 1000 s, so the duration is 1600 - 1000 = 600.
        assertEquals(Long.valueOf(5000), desc.edgeAuthTokenTimestamp);
        assertEquals(Long.valueOf(600), desc.edgeAuthTokenDuration);
        // Without a Date header the device's clock stands in, and a past expiry lasts 0 s.
        _parser.convertEdgeAuthTokenExpirationToTimestampAndDuration(desc, 5000000L, 0);
        // With a server date of 0 the device's 5000 s is used instead; 1600 - 5000 is negative and
        // comes back as 0.
        assertEquals(Long.valueOf(0), desc.edgeAuthTokenDuration);
    }

    @Test
    public void productIdsComeAsAnArrayOrAnObjectAndBrokenJsonIsAParseError() throws Exception {
        // A bare JSON array and an object holding a productIds array both yield the ids in order.
        assertEquals(Arrays.asList("p1", "p2"), _parser.parseProductIds(json("['p1', 'p2']")));
        assertEquals(Arrays.asList("p3"), _parser.parseProductIds(json("{'productIds': ['p3']}")));
        // Empty input, JSON cut off mid-object, and a published value that is not a date must each
        // throw the parser's own exception instead of returning a descriptor.
        for (String broken : new String[]{"", "{'entityName': ", "{'published': 'yesterday'}"}) {
            try {
                _parser.parsePublication(json(broken));
                fail("parsed " + broken);
            } catch (EntityDeliveryServiceParserException expected) {
                // a parse error, which the refresh turns into a distribution error
            }
        }
    }
}
