package com.adobe.symposium2017.content.delegates;

/**
 * A lifecycle delegate of HTML content that wants to hear when its page has finished loading.
 */
public interface IHtmlLifecycle {
    void onPageFinished();
}
