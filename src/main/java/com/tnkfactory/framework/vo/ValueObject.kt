package com.tnkfactory.framework.vo

import org.json.JSONArray
import org.json.JSONObject

/**
 * A decoded JSON value of the ad service: an object's members by name, or an array's elements in
 * items. Nested objects and arrays are ValueObjects too.
 */
class ValueObject : HashMap<String, Any?>() {

    val items = ArrayList<Any?>()

    companion object {
        fun parse(json: String): ValueObject = from(JSONObject(json)) as ValueObject

        private fun from(value: Any?): Any? = when (value) {
            is JSONObject -> ValueObject().also { vo -> value.keys().forEach { vo[it] = from(value.get(it)) } }
            is JSONArray -> ValueObject().also { vo -> for (i in 0 until value.length()) vo.items.add(from(value.get(i))) }
            JSONObject.NULL -> null
            else -> value
        }
    }
}
