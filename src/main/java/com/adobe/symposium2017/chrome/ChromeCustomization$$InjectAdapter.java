/*
 * Supplies ChromeCustomization instances to the Dagger object graph and fills their injected
 * fields. The linker calls attach first, which looks up the bindings for FontUtils and
 * ChromeParser by their keys. getDependencies then reports both as members-injection dependencies.
 * get builds a new instance and passes it to injectMembers, which copies each binding's value into
 * the matching field. The constructor marks the binding as a singleton.
 */
package com.adobe.symposium2017.chrome;

import com.adobe.symposium2017.utils.FontUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * injects {@link ChromeCustomization}.
 */
public final class ChromeCustomization$$InjectAdapter extends Binding<ChromeCustomization>
        implements MembersInjector<ChromeCustomization>, Provider<ChromeCustomization> {
    private Binding<FontUtils> _fontUtils;
    private Binding<ChromeParser> _chromeParser;

    public ChromeCustomization$$InjectAdapter() {
        super("com.adobe.symposium2017.chrome.ChromeCustomization",
                "members/com.adobe.symposium2017.chrome.ChromeCustomization",
                /* singleton=            */ true,
                ChromeCustomization.class);
    }

    /**
     * Must run before get or injectMembers, because both dereference the two bindings stored here.
     */
    @Override
    public void attach(Linker linker) {
        _fontUtils = (Binding<FontUtils>) linker.requestBinding(
                "com.adobe.symposium2017.utils.FontUtils",
                ChromeCustomization.class,
                getClass().getClassLoader());
        _chromeParser = (Binding<ChromeParser>) linker.requestBinding("com.adobe.symposium2017.chrome.ChromeParser", ChromeCustomization.class,
                getClass().getClassLoader());
    }


    @Override
    public void getDependencies(
            Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_fontUtils);
        injectMembersBindings.add(_chromeParser);
    }

    @Override
    public ChromeCustomization get() {
        ChromeCustomization result = new ChromeCustomization();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ChromeCustomization object) {
        object._fontUtils = _fontUtils.get();
        object._chromeParser = _chromeParser.get();
    }
}
