package com.belvofen.pzoprotocol.squad

// Клиент просит у сервера историю сообщений отряда. Payload пуст.
interface SquadChatHistoryRequest
