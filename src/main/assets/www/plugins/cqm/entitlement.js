// cqm.entitlement: each action(success, fail, arg...) runs the native CQMEntitlement plug-in action of that name.
cordova.define('cqm.entitlement', function (require, exports, module) {
    ['getOffers', 'purchaseOffer', 'getSubscriptionInfo', 'restorePurchases'].forEach(function (action) {
        module.exports[action] = function (success, fail) {
            cordova.exec(success, fail, 'CQMEntitlement', action, Array.prototype.slice.call(arguments, 2));
        };
    });
});
