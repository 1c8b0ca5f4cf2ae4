package com.adobe.symposium2017;

import android.content.Context;
import android.content.res.Resources;

import com.adobe.symposium2017.auth.AuthenticationProvider;
import com.adobe.symposium2017.entitlement.EntitlementService;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The application's Dagger module. Its adapter, {@code MainModule$$ModuleAdapter}, is written by
 * hand like the other adapters and lists the classes that may ask the graph to inject them and
 * the classes with static injections.
 */
@Module(library = true)
public class MainModule {

    private final MainApplication _application;

    public MainModule(MainApplication application) {
        _application = application;
    }

    @Provides @Singleton
    MainApplication provideApplication() {
        return _application;
    }

    @Provides @Singleton
    Context provideContext() {
        return _application.getApplicationContext();
    }

    @Provides @Singleton
    Resources provideResources() {
        return _application.getResources();
    }

    /**
     * The graph that this module is part of, for the factories that inject what they create.
     */
    @Provides
    ObjectGraph provideObjectGraph() {
        return _application.getApplicationGraph();
    }

    /**
     * Sign-in goes to the entitlement service.
     */
    @Provides
    AuthenticationProvider provideAuthenticationProvider(EntitlementService entitlementService) {
        return entitlementService;
    }
}
