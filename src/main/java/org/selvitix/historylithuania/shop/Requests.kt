/*
 * The request code that the ad-free buy intent is started with.
 */
package org.selvitix.historylithuania.shop

object Requests {
    const val BUY_ADFREE_PRODUCT_REQUEST = 1001
}
