/*
 * Marker type for a write-chat-message request, which has no fields.
 */
package com.belvofen.pzoprotocol.chat

interface OnWriteChatMessageRequest
