/*
 * A package-private enum of four constants with no fields or methods.
 */
package com.telvovex.posonline.kashangke.util.scan;

enum IntentSource {

  NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE

}
