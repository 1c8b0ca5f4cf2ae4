/*
 * Keeps a bounded, last-in-first-out history of collection elements paired with scroll positions;
 * push, pop and clear all synchronize on the manager instance.
 */
package com.adobe.symposium2017.collectionview.controller;

import com.adobe.symposium2017.model.ScrollPosition;
import com.adobe.symposium2017.model.joins.CollectionElement;

import java.util.Stack;

public class BackStackManager {
    /**
     * Immutable pair of an element and the scroll position to restore with it.
     */
    public static class BackStackEntry {
        private final CollectionElement _element;
        private final ScrollPosition _articlePosition;

        public BackStackEntry(
            CollectionElement element,
            ScrollPosition articlePosition)
        {
            _element = element;
            _articlePosition = articlePosition;
        }

        public CollectionElement getElement() {
            return _element;
        }

        public ScrollPosition getArticlePosition() {
            return _articlePosition;
        }
    }

    private Stack<BackStackEntry> _backStacks = new Stack<BackStackEntry>();

    /**
     * Holds at most 27 entries: a push at 26 grows the stack to 27, and a push at 27 first removes
     * index 0, the oldest entry.
     */
    public synchronized void pushToBackStack(
        CollectionElement element,
        ScrollPosition articlePosition)
    {
        // drop the oldest entry once the stack is full
        if(_backStacks.size() > 26)
            _backStacks.remove(0);

        BackStackEntry entry = new BackStackEntry(element, articlePosition);

        _backStacks.push(entry);
    }

    public synchronized BackStackEntry popFromBackStack() {
        // Returns null on an empty stack instead of letting Stack.pop throw.
        if(!_backStacks.empty())
            return _backStacks.pop();
        else
            return null;
    }

    public synchronized void clear() {
        _backStacks.clear();
    }
}
