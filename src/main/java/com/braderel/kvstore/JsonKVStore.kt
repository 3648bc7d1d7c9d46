package com.braderel.kvstore

/**
 * The key-value store the networking and SDK code open by name; the SDK's SharedPreferences store
 * is that store.
 */
typealias JsonKVStore = `in`.braderel.sdk.sharedPref.JsonKVStoreLocal
