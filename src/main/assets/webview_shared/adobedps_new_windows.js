// Sends links that ask for a new window (window.open, or a link with target="_blank") to the
// viewer (adobeDPSViewerBridge.openInNewWindow), which opens them in the app or another app.
(function () {
    var bridge = window.adobeDPSViewerBridge;
    if (!bridge || window.adobeDPSNewWindowsInstalled) {
        return;
    }
    window.adobeDPSNewWindowsInstalled = true;
    window.open = function (url) {
        if (url) {
            var a = document.createElement("a");
            a.href = url;
            bridge.openInNewWindow(a.href);
        }
        return null;
    };
    document.addEventListener("click", function (e) {
        var a = e.target;
        while (a && a.tagName !== "A") {
            a = a.parentElement;
        }
        if (a && a.href && a.target === "_blank" && !e.defaultPrevented) {
            e.preventDefault();
            bridge.openInNewWindow(a.href);
        }
    }, false);
})();
