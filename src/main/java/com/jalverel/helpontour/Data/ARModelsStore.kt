/*
 * Holds a list of model names in memory only; each save replaces the whole list, and reads return
 * that same list.
 */
package com.jalverel.helpontour.Data

class ARModelsStore {
    private var _availableModels: List<String> = emptyList()

    fun saveAvailableModels(models: List<String>) {
        _availableModels = models
    }

    fun getAvailableModels(): List<String> {
        return _availableModels
    }

}
