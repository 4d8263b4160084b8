/*
 * Marks a detector scan request, which carries no fields at all.
 */
package com.belvofen.pzoprotocol.items

interface ScanDetectorRequest
