/*
 * Marker type for a global chat history request, which has no fields.
 */
package com.belvofen.pzoprotocol.chat

interface GlobalChatHistoryRequest
