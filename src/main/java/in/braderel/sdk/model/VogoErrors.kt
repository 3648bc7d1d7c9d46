/*
 * Names two error kinds: an expired Chalo token and an unknown error.
 */
package `in`.braderel.sdk.model

enum class VogoErrors {
    CHALO_TOKEN_EXPIRED,
    UNKNOWN_ERROR
}
