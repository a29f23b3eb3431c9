// Stand-in for Cordova 2.x's CordovaInterface: the Activity that hosts a CordovaWebView (no members called here).
package org.apache.cordova.api;

public interface CordovaInterface {
}
