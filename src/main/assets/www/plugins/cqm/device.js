// cqm.device: each action(success, fail, arg...) runs the native CQMDevice plug-in action of that name.
cordova.define('cqm.device', function (require, exports, module) {
    ['getDeviceInfo'].forEach(function (action) {
        module.exports[action] = function (success, fail) {
            cordova.exec(success, fail, 'CQMDevice', action, Array.prototype.slice.call(arguments, 2));
        };
    });
});
