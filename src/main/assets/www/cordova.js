// Cordova runtime of the app's web views. cordova.exec(success, fail, service, action, args) sends
// a call to the native bridge (window.cordovaNativeBridge); the answers come back through
// cordova.callbackFromNative. The plug-in scripts listed in cordova_plugins.js are loaded next to
// this file, each module is set on its "clobbers" paths, then the 'deviceready' event fires.
(function () {
    if (window.cordova) {
        return;
    }
    var callbacks = {};
    var nextId = Math.floor(Math.random() * 1000000000);
    var modules = {};

    var cordova = {
        platformId: 'android',
        define: function (id, factory) {
            modules[id] = { factory: factory };
        },
        require: function (id) {
            var m = modules[id];
            if (!m) {
                throw new Error('Module not found: ' + id);
            }
            if (!m.module) {
                m.module = { exports: {} };
                m.factory(cordova.require, m.module.exports, m.module);
            }
            return m.module.exports;
        },
        exec: function (success, fail, service, action, args) {
            var callbackId = service + nextId++;
            if (success || fail) {
                callbacks[callbackId] = { success: success, fail: fail };
            }
            window.cordovaNativeBridge.exec(service, action, callbackId, JSON.stringify(args || []));
        },
        callbackFromNative: function (callbackId, isSuccess, status, args, keepCallback) {
            var callback = callbacks[callbackId];
            if (callback) {
                var fn = isSuccess ? callback.success : callback.fail;
                if (!keepCallback) {
                    delete callbacks[callbackId];
                }
                if (fn) {
                    fn.apply(null, args);
                }
            }
        }
    };
    window.cordova = cordova;

    var base = '';
    var scripts = document.getElementsByTagName('script');
    for (var i = 0; i < scripts.length; i++) {
        if (/cordova\.js(\?.*)?$/.test(scripts[i].src)) {
            base = scripts[i].src.replace(/cordova\.js(\?.*)?$/, '');
        }
    }

    function load(src, done) {
        var s = document.createElement('script');
        s.src = base + src;
        s.onload = s.onerror = done;
        document.head.appendChild(s);
    }

    function setPath(path, value) {
        var parts = path.split('.');
        var obj = window;
        for (var i = 0; i < parts.length - 1; i++) {
            obj = obj[parts[i]] = obj[parts[i]] || {};
        }
        obj[parts[parts.length - 1]] = value;
    }

    load('cordova_plugins.js', function () {
        var list = modules['cordova/plugin_list'] ? cordova.require('cordova/plugin_list') : [];
        var pending = list.length + 1;
        function loaded() {
            if (--pending === 0) {
                list.forEach(function (entry) {
                    (entry.clobbers || []).forEach(function (path) {
                        setPath(path, cordova.require(entry.id));
                    });
                });
                document.dispatchEvent(new Event('deviceready'));
            }
        }
        list.forEach(function (entry) {
            load(entry.file, loaded);
        });
        loaded();
    });
})();
