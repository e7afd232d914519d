package org.selvitix.historylithuania.shop

import org.json.JSONObject

// one entry of the purchase data the billing service returns
class Purchase(json: String) {
    private val data = JSONObject(json)
    val productId: String = data.getString("productId")
    val purchaseState = data.getInt("purchaseState")
}
