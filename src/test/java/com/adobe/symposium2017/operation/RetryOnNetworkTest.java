/*
 * Loads the sample publication, builds a dynamic banner from the stub promo.json and attaches it
 * to the top-level collection. It then asks the OperationManager to download the banner while the
 * stub server is stopped. The handler passed to the creator records the operation's state on each
 * dispatch, so the list grows by one per run. The first entry is FAILED; after the server restarts
 * and connectivity changes are broadcast, the second is the state of the retried run. The test
 * finally checks the banner's files and those of the first shared resource it names.
 */
package com.adobe.symposium2017.operation;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.adobe.symposium2017.AppTestSupport;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.model.Collection;
import com.adobe.symposium2017.model.DynamicBanner;
import com.adobe.symposium2017.model.DynamicContent;
import com.adobe.symposium2017.model.SharedResource;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.joins.CollectionElement;
import com.adobe.symposium2017.operation.download.DynamicBannerDownloadOperationCreator;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.EntityDeliveryServiceParser;
import com.adobe.symposium2017.utils.ServerProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A dynamic banner download that fails while the server cannot be reached is queued again and
 * runs when the network comes back, fetching the banner and the shared resource it names.
 */
@RunWith(RobolectricTestRunner.class)
public class RetryOnNetworkTest {

    @Rule
    public final ServerProcess _server = new ServerProcess();

    @Test
    public void failedBannerDownloadIsRetriedWhenBackOnline() throws Exception {
        Collection collection = OpsTestAccess.loadTopLevelCollection();
        EntityFactory factory = OpsTestAccess.get(EntityFactory.class);
        final DynamicBanner banner = factory.getOrCreateDynamicBanner(OpsTestAccess.get(EntityDeliveryServiceParser.class)
                .parseDynamicBanner(new FileInputStream("stubs/server/data/eds/publication/demo/dynamicbanner/promo.json")));
        CollectionElement element = factory.createCollectionElement(collection, banner, 0, 99, "9999", null);
        final List<OperationState> ends = new ArrayList<>();
        // The creator receives this handler, and each dispatch appends the operation's state,
        // which gives the test a history with one entry per run.
        Signal.Handler<Operation> removed = new Signal.Handler<Operation>() {
            @Override
            public void onDispatch(Operation operation) {
                ends.add(operation.getState());
            }
        };

        // Stopping the server first makes the first run fail on the network.
        _server.stop();
        OpsTestAccess.get(OperationManager.class).requestOperation(OperationTaskType.DYNAMIC_BANNER_DOWNLOAD, banner,
                new DynamicBannerDownloadOperationCreator(collection, element, banner, removed, OpsTestAccess.get(OperationFactory.class)), false);
        AppTestSupport.waitUntil("failure", 30, () -> ends.contains(OperationState.FAILED));

        _server.start();
        ConnectivityManager connectivity = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saves the current network so it can be restored after going offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Going to no network and back produces a disconnect broadcast and then a reconnect
        // broadcast; the test expects the queued retry to follow this transition.
        setNetwork(connectivity, null);
        setNetwork(connectivity, online);
        // Two entries: the failed run and the retried one.
        AppTestSupport.waitUntil("retry", 30, () -> ends.size() == 2);

        assertEquals(OperationState.COMPLETED, ends.get(1));
        assertTrue(banner.isDownloaded(DynamicContent.DownloadPart.PRE_DOWNLOADED_ASSETS));
        assertTrue(new File(banner.getRoot(), "index.html").isFile());
        // The shared resource the banner references must have been fetched too, so its latest
        // version holds style.css.
        SharedResource shared = banner.getSharedResources().get(0).getSharedResource().getLatest();
        assertTrue(new File(shared.getRoot(), "style.css").isFile());
    }

    /**
     * Replaces the shadowed active network and broadcasts CONNECTIVITY_ACTION. It then idles the
     * main looper so the receivers run before this method returns.
     */
    private static void setNetwork(ConnectivityManager connectivity, NetworkInfo info) {
        shadowOf(connectivity).setActiveNetworkInfo(info);
        MainApplication.getAppContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
