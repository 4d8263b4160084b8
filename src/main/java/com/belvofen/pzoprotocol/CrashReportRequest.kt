/*
 * Declares one read-only report string for crash-report request types.
 */
package com.belvofen.pzoprotocol

interface CrashReportRequest {
    val report: String
}
