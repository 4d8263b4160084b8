/*
 * Declares a single Int pingMs value for a ping report.
 */
package com.belvofen.pzoprotocol

interface ReportPingRequest {
    val pingMs: Int
}
