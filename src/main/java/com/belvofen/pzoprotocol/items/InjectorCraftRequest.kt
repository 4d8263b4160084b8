/*
 * Declares the single value an injector craft request carries: the recipe id.
 */
package com.belvofen.pzoprotocol.items

interface InjectorCraftRequest {
    val recipeId: Int
}
