// The plug-in scripts; the viewer serves each listed file from assets/www (it reads one property per line).
cordova.define('cordova/plugin_list', function (require, exports, module) {
    module.exports = [
        {
            "id": "cqm.user",
            "file": "plugins/cqm/user.js",
            "clobbers": ["cqm.user"]
        },
        {
            "id": "cqm.application",
            "file": "plugins/cqm/application.js",
            "clobbers": ["cqm.application"]
        },
        {
            "id": "cqm.device",
            "file": "plugins/cqm/device.js",
            "clobbers": ["cqm.device"]
        },
        {
            "id": "cqm.entitlement",
            "file": "plugins/cqm/entitlement.js",
            "clobbers": ["cqm.entitlement"]
        }
    ];
});
