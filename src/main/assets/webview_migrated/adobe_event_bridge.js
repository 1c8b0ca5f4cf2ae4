// Reports the page's touches to the viewer (adobeDPSViewerBridge.jsEvent): the event type, the
// scroll offsets of the touched scrollable area, the finger's move since the last event, and
// whether the page consumed the event. The viewer uses them to tell a page scroll from a swipe.
(function () {
    var bridge = window.adobeDPSViewerBridge;
    if (!bridge || window.adobeDPSEventBridgeInstalled) {
        return;
    }
    window.adobeDPSEventBridgeInstalled = true;
    var lastX = 0, lastY = 0, scroller = null;
    function report(e) {
        var t = e.changedTouches && e.changedTouches[0];
        var x = t ? t.screenX : lastX, y = t ? t.screenY : lastY;
        if (e.type === "touchstart") {
            scroller = window.adobeDPSFindScroller ? window.adobeDPSFindScroller(e.target) : null;
            lastX = x;
            lastY = y;
        }
        var el = scroller || document.scrollingElement || document.documentElement;
        bridge.jsEvent(e.type, Math.round(el.scrollLeft), Math.round(el.scrollTop),
                Math.round(x - lastX), Math.round(y - lastY), e.defaultPrevented);
        lastX = x;
        lastY = y;
    }
    // Listening on window in the bubble phase runs after the page's own handlers, so
    // defaultPrevented tells whether the page consumed the touch.
    ["touchstart", "touchmove", "touchend", "touchcancel"].forEach(function (type) {
        window.addEventListener(type, report, false);
    });
})();
