/*
 * Four constants naming request sources; the shown code adds no behaviour.
 */
package com.zenretix.likeStudy.widget.zxing.android;

public enum IntentSource {

  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE

}
