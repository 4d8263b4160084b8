package com.belvofen.pzoprotocol.squad

// Участник покидает отряд. Payload пуст.
interface SquadLeaveRequest
