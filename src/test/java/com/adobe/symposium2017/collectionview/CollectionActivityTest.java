/*
 * Launches the collection activity under Robolectric against the local content server process and
 * drives it as a user would: card clicks, key and touch events, drawer taps, and search, view and
 * navto intents. The static helpers start, screen, card, openDrawer, title and loadedUrl read
 * state from the live view tree. requests counts what the ServerProcess rule recorded, so tests
 * can check what the app fetched. Loading runs off the main thread, so most checks poll with
 * waitUntil under a limit rather than asserting at once. tearDown stops the app's background
 * executor after each test.
 */
package com.adobe.symposium2017.collectionview;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.browseview.view.ImageCardView;
import com.adobe.symposium2017.collectionview.controller.NavigationController;
import com.adobe.symposium2017.library.settings.SettingsActivity;
import com.adobe.symposium2017.placeholder.TestActivity;
import com.adobe.symposium2017.utils.ServerProcess;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.stream.Stream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import stubserver.ContentServer;

import static com.adobe.symposium2017.AppTestSupport.findText;
import static com.adobe.symposium2017.AppTestSupport.launch;
import static com.adobe.symposium2017.AppTestSupport.texts;
import static com.adobe.symposium2017.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the launcher starts it against the content server stand-in: the top-level
 * collection's cards, opening an article and navigating back, the HUD, search, the drawer, the
 * splash screen's retry and the deep links.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {
    /**
     * A fresh rule object per test; some tests stop and restart it to make the server unreachable
     * or to change what it serves.
     */
    @Rule
    public final ServerProcess _server = new ServerProcess();

    @After
    public void tearDown() throws Exception {
        // Ends this process's background work, so none of it reaches the next test's database.
        BackgroundExecutor executor = MainApplication.getApplication().getApplicationGraph().get(BackgroundExecutor.class);
        // shutdownNow interrupts running tasks and drops queued ones. The bounded wait lets
        // tearDown go on after 10 seconds even if a task ignores the interrupt, because the
        // boolean that awaitTermination returns is not checked.
        executor.shutdownNow();
        executor.awaitTermination(10, TimeUnit.SECONDS);
    }

    static CollectionActivity start(Intent intent) throws Exception {
        final CollectionActivity activity = launch(CollectionActivity.class, intent).get();
        // Returns only once the HTML article's card is on screen, so every test built on start
        // begins with the top-level collection loaded.
        waitUntil("the browse view", 30, () -> screen(activity).contains("HTML article"));
        return activity;
    }

    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        // The same intent the launcher would send, resolved from the package's own launch
        // activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    static String screen(CollectionActivity activity) {
        // Gathers the texts under the window's decor view, so contains checks cover the action
        // bar, the drawer and the content alike.
        return texts(activity.getWindow().getDecorView());
    }

    /** The card that shows the title. */
    static View card(View root, String title) {
        View view = findText(root, title);
        // The title must sit inside an ImageCardView, because the upward walk has no other stop.
        while (!(view instanceof ImageCardView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Opens the drawer, once it lists the top-level entries. */
    static View openDrawer(CollectionActivity activity) throws Exception {
        // Opened without animation (the false argument), so the drawer is open at once; the wait
        // is only for its entries to fill in.
        final View drawer = activity.findViewById(R.id.drawer);
        ((DrawerLayout) drawer.getParent()).openDrawer(GravityCompat.START, false);
        waitUntil("the drawer entries", 10, () -> texts(drawer).contains("PDF article"));
        return drawer;
    }

    static String title(CollectionActivity activity) {
        // String.valueOf turns a null title into the text null rather than throwing, so title
        // comparisons simply fail to match while no title is set.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    @Test
    public void launcherShowsTheTopLevelCollectionsCards() throws Exception {
        CollectionActivity activity = start(launcherIntent());
        String screen = screen(activity);
        assertTrue(screen, screen.contains("PDF article") && screen.contains("More stories"));
        assertEquals("Home", title(activity));
    }

    @Test
    public void anArticleCardOpensTheArticleWhoseGotoLinksAndBackKeysNavigate() throws Exception {
        final CollectionActivity activity = start(launcherIntent());
        card(activity.getWindow().getDecorView(), "PDF article").performClick();
        waitUntil("the article", 30, () -> title(activity).equals("PDF article"));
        // The view that covers the article while the card moves into place goes at the end.
        waitUntil("the uncovered article", 10, () -> activity.getFocusCollectionFragment().getTransitionView().getVisibility() == View.GONE);

        NavigationController navigation = activity.getFocusCollectionFragment().getCollectionContext().getNavigationController();
        navigation.handleGoToUri(Uri.parse("goto://previous"));
        waitUntil("the previous article", 30, () -> title(activity).equals("HTML article"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil("the article again", 30, () -> title(activity).equals("PDF article"));

        activity.onBackPressed();
        waitUntil("the top level again", 30, () -> title(activity).equals("Home") && screen(activity).contains("More stories"));
    }

    @Test
    public void theToolbarShowsTheTitleBesideThePinButton() throws Exception {
        final CollectionActivity activity = start(launcherIntent());
        TextView title = findText(activity.findViewById(R.id.toolbar), "Home");
        // The title must be laid out at least as wide as the measured word, so the whole word
        // fits. The pin button check below scales 48 dp by density and rounds; at density 1.5 that
        // is 72 px.
        assertTrue("title width " + title.getWidth(), title.getWidth() > 0 && title.getWidth() >= (int) title.getPaint().measureText("Home"));
        // The pin button is as large as its layout says.
        assertEquals(Math.round(48 * activity.getResources().getDisplayMetrics().density), activity.findViewById(R.id.pin_button).getWidth());
    }

    @Test
    public void theHamburgerOpensTheDrawer() throws Exception {
        final CollectionActivity activity = start(launcherIntent());
        ArrayList<View> found = new ArrayList<>();
        // Finds the hamburger by its content description, not by id, and expects exactly one
        // match.
        activity.findViewById(R.id.toolbar).findViewsWithText(found, activity.getString(R.string.openDrawer), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        found.get(0).performClick();
        // The drawer slides in frame by frame, as drawing would drive it.
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer).getParent();
        // Each pass advances the drawer's scroll and 16 ms of main-looper time, about one frame;
        // 60 passes cap the wait near one second.
        for (int frame = 0; frame < 60 && !drawerLayout.isDrawerOpen(GravityCompat.START); frame++) {
            drawerLayout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    /** Moves a finger across the activity's window from (x, y) by dx in 50 ms; dx 0 is a tap. */
    public static void swipe(CollectionActivity activity, float x, float y, float dx) {
        // All events share one down time. Five moves follow at 10 ms steps, each a fifth of dx
        // further along, then the up at 50 ms. With x 100 and dx 200, the moves land at 140, 180,
        // 220, 260 and 300, and the up at 300.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Idling past the double-tap timeout lets any tap handling that waits on that timeout run
        // before the next gesture starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    @Test
    public void aTapOnAnArticleTogglesTheHudAndASwipeTurnsToThePreviousArticle() throws Exception {
        final CollectionActivity activity = start(launcherIntent());
        card(activity.getWindow().getDecorView(), "PDF article").performClick();
        waitUntil("the article", 30, () -> title(activity).equals("PDF article"));
        final View window = activity.getWindow().getDecorView();
        // The starting HUD state is recorded rather than assumed, so one tap must flip it and a
        // second must restore it.
        final boolean shown = activity.getSupportActionBar().isShowing();
        swipe(activity, window.getWidth() / 2, window.getHeight() / 2, 0);
        waitUntil("the toggled HUD", 10, () -> activity.getSupportActionBar().isShowing() != shown);
        swipe(activity, window.getWidth() / 2, window.getHeight() / 2, 0);
        waitUntil("the HUD back", 10, () -> activity.getSupportActionBar().isShowing() == shown);

        // Starting a quarter of the way in and moving right by half the width makes a
        // left-to-right swipe, which turns back to the previous article.
        swipe(activity, window.getWidth() / 4, window.getHeight() / 2, window.getWidth() / 2);
        waitUntil("the previous article", 30, () -> title(activity).equals("HTML article"));
    }

    @Test
    public void cardThumbnailsComeFromTheServerAndTheEndOfTheNestedCollectionLoadsItsNextPage() throws Exception {
        final CollectionActivity activity = start(launcherIntent());
        // The cards' thumbnails go through Glide's loaders to the stand-in, and show.
        final ImageView thumbnail = (ImageView) card(activity.getWindow().getDecorView(), "PDF article").findViewById(R.id.card_thumbnail);
        // A GlideDrawable in the image view shows Glide delivered the image.
        waitUntil("the thumbnail", 30, () -> thumbnail.getDrawable() instanceof GlideDrawable);
        assertTrue(requests("/eds/images/pdf-1.png") > 0);

        // The nested collection's elements come in two pages; its few cards reach the end at once.
        card(activity.getWindow().getDecorView(), "More stories").performClick();
        // Exactly one request for the second page means reaching the end triggered a single load.
        // The (?s) flag lets the pattern span newlines, and it requires the Premium card's text
        // before the PDF card's.
        waitUntil("the second page's card", 30, () -> requests("/eds/publication/demo/view/more-2/elements") == 1
                && texts(activity.getFocusCollectionFragment().getView()).matches("(?s).*Premium article.*PDF article.*"));
    }

    @Test
    public void aSearchShowsTheResultsAndTheSameQueryTwiceIsIgnored() throws Exception {
        ActivityController<CollectionActivity> controller = launch(CollectionActivity.class, launcherIntent());
        final CollectionActivity activity = controller.get();
        waitUntil("the browse view", 30, () -> screen(activity).contains("HTML article"));
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "html");
        // newIntent hands the search to the running activity rather than starting a new one.
        controller.newIntent(search);
        // The stand-in's results hold only the HTML article, under the search collection's title.
        waitUntil("the results", 30, () -> !screen(activity).contains("PDF article") && screen(activity).contains("HTML article"));
        waitUntil("the results' title", 10, () -> title(activity).equals("Search results"));
        // The back stack size after the first search is the baseline for the repeat.
        int entries = activity.getSupportFragmentManager().getBackStackEntryCount();

        controller.newIntent(search);
        // idle runs everything queued on the main looper, so any effect of the repeat has happened
        // before the counts are compared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(entries, activity.getSupportFragmentManager().getBackStackEntryCount());
        // One request for the query across both intents shows the repeat never reached the server.
        assertEquals(1, requests("/eds/publication/demo/search?q=html"));
    }

    @Test
    public void theDrawerListsTheTopLevelEntriesAndOpensTheSettings() throws Exception {
        final CollectionActivity activity = start(launcherIntent());
        final View drawer = openDrawer(activity);
        // The drawer's texts serve as the failure message, so a failure shows what the drawer did
        // list.
        assertTrue(texts(drawer), texts(drawer).contains("More stories") && texts(drawer).contains("Sign In"));

        findText(drawer, "Settings").performClick();
        waitUntil("the settings screen", 10, () -> {
            // peekNextStartedActivity leaves the intent in place, so repeated polling does not
            // consume it.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && SettingsActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void aDrawerEntryOpensItsElementFromTheTopLevel() throws Exception {
        final CollectionActivity activity = start(launcherIntent());
        findText(openDrawer(activity), "More stories").performClick();
        // Advances main-looper time so that work the click posts with a delay can run before
        // polling.
        shadowOf(Looper.getMainLooper()).idleFor(155, TimeUnit.MILLISECONDS);
        waitUntil("the entry's collection", 30, () -> title(activity).equals("More stories") && screen(activity).contains("Premium article"));
    }

    @Test
    @Config(qualifiers = "mcc998")
    public void thePerformanceBuildsDrawerOpensTheTestScreen() throws Exception {
        final CollectionActivity activity = start(launcherIntent());
        findText(openDrawer(activity), "Test Activity").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity, unlike peek, removes the intent; it must already be there right
        // after idle.
        assertEquals(TestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedStartOffersRetryWhichLoadsOnceTheServerAnswers() throws Exception {
        // Stopped before the launch, so the first load fails and the splash screen shows its
        // error.
        _server.stop();
        final CollectionActivity activity = launch(CollectionActivity.class, launcherIntent()).get();
        waitUntil("the failure message", 30, () -> screen(activity).contains("The download failed"));

        // Restarted before the retry click, so the retry's requests get answers.
        _server.start();
        activity.findViewById(R.id.splash_screen_retry_button).performClick();
        waitUntil("the browse view", 30, () -> screen(activity).contains("More stories"));
        // The menu was made before the publication loaded; its search item comes with it.
        waitUntil("the search item", 10, () -> activity.findViewById(R.id.search_button) != null);
    }

    @Test
    public void refreshOnTheBrowsePageFindsANewerVersionWhosePillAppliesIt() throws Exception {
        final CollectionActivity activity = start(launcherIntent());
        // The stand-in now serves a newer home collection, from a copy of its data.
        final Path data = Files.createTempDirectory("data");
        copy(Paths.get("stubs/server/data"), data);
        final Path home = data.resolve("eds/publication/demo/view/home.json");
        // Two text edits: the version goes from 1 to 2, and the view's self-reference gains
        // ;version=2, so the served home collection is a newer version.
        Files.write(home, new String(Files.readAllBytes(home), StandardCharsets.UTF_8)
                .replace("\"version\": \"1\"", "\"version\": \"2\"")
                .replace("view/home\" },", "view/home;version=2\" },").getBytes(StandardCharsets.UTF_8));
        _server.stop();
        // Set only around start and cleared in finally, so the property applies to this start
        // alone, even if start throws.
        System.setProperty("stubserver.data", data.toString());
        try {
            _server.start();
        } finally {
            System.clearProperty("stubserver.data");
        }

        // A refresh through the menu item's id, as if it were tapped.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.refresh_button));
        waitUntil("the update pill", 30, () -> screen(activity).contains("Update available"));
        // The click goes to the label's parent view, not to the label itself.
        View pill = findText(activity.getWindow().getDecorView(), "Update available");
        ((View) pill.getParent()).performClick();
        waitUntil("the restart at the updated top level", 30, () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && CollectionActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // After the update, the publication's top-level content resolves to version 2.
        assertEquals("2", MainApplication.getPublication().getCurrent().getTopLevelContent().getUnversionedReference().getCurrent().getVersion());
    }

    @Test
    public void aSideloadedArticleFolderIsReadAndShown() throws Exception {
        // The folder must not exist yet: the copy's first step copies the source directory itself
        // to this path, creating it.
        final Path folder = Files.createTempDirectory("sideload").resolve("story");
        copy(Paths.get("stubs/server/data/eds/publication/demo/article/html-1/folio"), folder);
        final CollectionActivity activity = launch(CollectionActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("sideload_dir", folder.toString())).get();
        // The web view must load index.html from the side-loaded folder through a file URL.
        waitUntil("the side-loaded page", 30, () -> ("file://" + folder.resolve("index.html")).equals(loadedUrl(activity.getWindow().getDecorView())));
        // Zero requests under the delivery prefix: a side-loaded start reads only local files.
        assertEquals("nothing from the delivery server", 0, requests("/eds/"));
    }

    @Test
    public void aDevServerPreviewShowsItsArticles() throws Exception {
        // The extra names a host and path on the local server, without a scheme.
        final CollectionActivity activity = launch(CollectionActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("phonegapServer", "127.0.0.1:18080/devserver")).get();
        waitUntil("the dev-server page", 30, () -> "http://127.0.0.1:18080/devserver/welcome/".equals(loadedUrl(activity.getWindow().getDecorView())));
        assertEquals("Welcome", title(activity));
    }

    /** Copies the folder's tree. */
    static void copy(Path source, Path target) throws Exception {
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk visits a directory before its contents, so each directory exists before
            // its files are copied into it; REPLACE_EXISTING lets a copy land on a path that
            // already exists.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, target.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The page the first web view under the view loaded, or null. */
    static String loadedUrl(View view) {
        // The search is depth-first, with children in order, and the first non-null URL wins; a
        // web view that loaded nothing returns null, so the search moves on to its siblings.
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadedUrl();
        }
        // The instanceof test in the loop condition makes a plain view skip the loop and return
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String url = loadedUrl(((ViewGroup) view).getChildAt(i));
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    @Test
    public void aDeepLinkOpensTheReferencedArticle() throws Exception {
        // entityRef alone names the article, with no collection given.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dps.demo://open?entityRef=/publication/demo/article/pdf-1"));
        final CollectionActivity activity = launch(CollectionActivity.class, intent).get();
        waitUntil("the linked article", 30, () -> title(activity).equals("PDF article"));
    }

    @Test
    public void aDeepLinkWithAViewRefOpensItsArticleOnAPageNotLoadedYetOrTheCollectionAsItsOpenToSays() throws Exception {
        // The nested collection's second page holds the PDF article.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dps.demo://open?viewRef=/publication/demo/view/more&entityRef=/publication/demo/article/pdf-1"));
        ActivityController<CollectionActivity> controller = launch(CollectionActivity.class, intent);
        final CollectionActivity activity = controller.get();
        // The focus collection must be more, which shows the article opened inside that collection
        // and not on its own.
        waitUntil("the linked article in the collection", 30, () -> title(activity).equals("PDF article")
                && activity.getFocusCollectionFragment().getCollectionContext().getCollection().getName().equals("more"));

        // The collection opens to its browse page.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dps.demo://open?viewRef=/publication/demo/view/more"))).resume();
        // The pause, new intent and resume before this wait mirror how a foreground activity
        // receives an intent; isBrowsePage confirms the collection opened to its cards, not to an
        // article.
        waitUntil("the collection's browse page", 30, () -> title(activity).equals("More stories") && screen(activity).contains("Premium article")
                && activity.getFocusCollectionFragment().isBrowsePage());
    }

    @Test
    public void theNestedCollectionShowsItsCardsButNotTheRestrictedCollection() throws Exception {
        final CollectionActivity activity = start(launcherIntent());
        card(activity.getWindow().getDecorView(), "More stories").performClick();
        waitUntil("the nested collection", 30, () -> screen(activity).contains("Premium article"));
        assertEquals("More stories", title(activity));
        // The restricted collection's card title must not appear.
        assertTrue(screen(activity), !screen(activity).contains("Subscribers"));
    }

    @Test
    public void theNestedCollectionOpenedAgainByNavtoStillHidesTheRestrictedCollection() throws Exception {
        final CollectionActivity activity = start(launcherIntent());
        card(activity.getWindow().getDecorView(), "More stories").performClick();
        waitUntil("the nested collection", 30, () -> screen(activity).contains("Premium article"));

        // A second activity from a navto intent, while the first still shows the nested
        // collection.
        Intent intent = new Intent("dps.action.NAVTO", Uri.parse("navto://collection/more?openTo=browsePage"));
        final CollectionActivity again = launch(CollectionActivity.class, intent).get();
        waitUntil("the named collection", 30, () -> screen(again).contains("Premium article"));
        assertTrue(screen(again), !screen(again).contains("Subscribers"));
    }

    @Test
    public void aNavtoIntentOpensTheNamedCollectionWhoseDrawerEntryRestartsAtThatEntryByLoadAt() throws Exception {
        Intent intent = new Intent("dps.action.NAVTO", Uri.parse("navto://collection/more?openTo=browsePage"));
        final CollectionActivity activity = launch(CollectionActivity.class, intent).get();
        waitUntil("the named collection", 30, () -> screen(activity).contains("Premium article"));
        assertEquals("More stories", title(activity));

        // A top-level entry outside the top-level collection flushes the back stack: a new
        // activity with a load_at extra.
        findText(openDrawer(activity), "PDF article").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(155, TimeUnit.MILLISECONDS);
        // The drawer click starts a new activity instead of navigating inside this one.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertTrue(restart.hasExtra("load_at"));
        // Robolectric only records started intents, so the restart is launched by hand.
        final CollectionActivity restarted = launch(CollectionActivity.class, restart).get();
        waitUntil("the entry", 30, () -> title(restarted).equals("PDF article"));
    }

    @Test
    public void aBannerOpensItsNavtoLinkFromWhichUpGoesBack() throws Exception {
        final CollectionActivity activity = start(launcherIntent());
        card(activity.getWindow().getDecorView(), "Promo banner").performClick();
        waitUntil("the linked collection", 30, () -> screen(activity).contains("Premium article"));
        assertEquals("More stories", title(activity));

        // android.R.id.home is the menu id of the Up button.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitUntil("the parent collection", 30, () -> title(activity).equals("Home") && screen(activity).contains("PDF article"));
    }

    @Test
    public void aStartWithoutInternetSaysSo() throws Exception {
        // The configuration server is out of reach, and the one an earlier start cached names a
        // delivery host that does not resolve, as without a network.
        _server.stop();
        // commit writes synchronously, so both cached values are in place before the launch reads
        // the preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE).edit()
                .putString("edge", "http://offline.invalid/eds").putString("entitlement", "http://offline.invalid/ent").commit();
        final CollectionActivity activity = launch(CollectionActivity.class, launcherIntent()).get();
        waitUntil("the message", 30, () -> screen(activity).contains(activity.getString(R.string.loading_no_internet)));
    }

    /** How many requests the stand-in received for paths that start with the prefix. */
    int requests(String prefix) {
        // Counts by prefix, so query strings and deeper paths match too; a prefix such as /eds/
        // covers every delivery request.
        int count = 0;
        for (ContentServer.Recorded request : _server.requests()) {
            count += request.path.startsWith(prefix) ? 1 : 0;
        }
        return count;
    }
}
