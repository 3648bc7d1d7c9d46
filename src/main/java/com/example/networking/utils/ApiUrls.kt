/*
 * Holds fixed base URLs for two backend APIs, one nested object each, covering staging, production
 * and several numbered dev hosts. Every URL ends in /api/v1/ with a trailing slash, so a relative
 * path resolves under v1 instead of replacing it.
 */
package com.example.networking.utils

object ApiUrls {
    object Fleet {
        const val staging = "https://fleet-staging.example/api/v1/"
        const val prod = "https://fleet.app.example/api/v1/"
        const val varun = "https://dev7-fleet-api.example/api/v1/"
    }
    object Consumer {
        const val aditya = "https://dev1-consumer-api.example/api/v1/"
        const val bharath = "https://dev3-consumer-api.example/api/v1/"
        const val varun = "https://dev7-consumer-api.example/api/v1/"
        const val shivam = "https://dev6-consumer-api.example/api/v1/"
        const val staging = "https://consumer-staging.example/api/v1/"
        const val aman = "https://dev2-consumer-api.example/api/v1/"
        const val kapil = "https://dev4-consumer-api.example/api/v1/"
        const val omkar = "https://dev5-new-consumer-api.example/api/v1/"
        const val prod = "https://consumer.app.example/api/v1/"
    }
}
