// Gives the event bridge adobeDPSFindScroller(element): it walks up the DOM from the touched
// element to the nearest element that scrolls its own content (overflow auto or scroll, with
// content larger than its box), or null when only the page itself scrolls.
window.adobeDPSFindScroller = function (element) {
    for (var el = element; el && el.nodeType === 1 && el !== document.body && el !== document.documentElement; el = el.parentNode) {
        var style = window.getComputedStyle(el);
        var scrolls = /(auto|scroll)/.test(style.overflow + style.overflowX + style.overflowY);
        if (scrolls && (el.scrollHeight > el.clientHeight || el.scrollWidth > el.clientWidth)) {
            return el;
        }
    }
    return null;
};
