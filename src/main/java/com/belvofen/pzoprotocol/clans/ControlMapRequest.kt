/*
 * Marker contract for a control map request that carries no fields.
 */
package com.belvofen.pzoprotocol.clans

interface ControlMapRequest
