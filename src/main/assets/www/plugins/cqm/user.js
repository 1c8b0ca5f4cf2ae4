// cqm.user: each action(success, fail, arg...) runs the native CQMUser plug-in action of that name.
cordova.define('cqm.user', function (require, exports, module) {
    ['getUserInfo', 'watchUserInfo', 'launchSignInUX', 'signOut', 'refreshSignIn', 'setAuthToken'].forEach(function (action) {
        module.exports[action] = function (success, fail) {
            cordova.exec(success, fail, 'CQMUser', action, Array.prototype.slice.call(arguments, 2));
        };
    });
});
