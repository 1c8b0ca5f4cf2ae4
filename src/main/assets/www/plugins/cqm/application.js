// cqm.application: each action(success, fail, arg...) runs the native CQMApplication plug-in action of that name.
cordova.define('cqm.application', function (require, exports, module) {
    ['getApplicationInfo', 'watchApplicationInfo'].forEach(function (action) {
        module.exports[action] = function (success, fail) {
            cordova.exec(success, fail, 'CQMApplication', action, Array.prototype.slice.call(arguments, 2));
        };
    });
});
