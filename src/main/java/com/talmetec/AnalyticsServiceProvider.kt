/*
 * Declares an empty interface with no members.
 */
package com.talmetec

interface AnalyticsServiceProvider
