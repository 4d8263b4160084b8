package com.belvofen.pzoprotocol.faction

/**
 * Declares an empty marker type for a chat history request, with no fields.
 */
interface FactionChatHistoryRequest
