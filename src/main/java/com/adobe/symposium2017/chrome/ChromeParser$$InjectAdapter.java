/*
 * Lets the Dagger graph create ChromeParser as a singleton binding. get only calls the no-argument
 * constructor, since the class has no injected fields.
 */
package com.adobe.symposium2017.chrome;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * injects {@link ChromeParser}.
 */
public final class ChromeParser$$InjectAdapter extends Binding<ChromeParser> implements Provider<ChromeParser> {

    public ChromeParser$$InjectAdapter() {
        super("com.adobe.symposium2017.chrome.ChromeParser",
                "members/com.adobe.symposium2017.chrome.ChromeParser",
                /* singleton=            */ true,
                ChromeParser.class);
    }


    @Override
    public ChromeParser get() {
        ChromeParser result = new ChromeParser();
        return result;
    }
}
