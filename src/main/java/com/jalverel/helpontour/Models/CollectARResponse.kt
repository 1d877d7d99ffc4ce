package com.jalverel.helpontour.Models

/**
 * The answer to collecting an AR target; nothing of it is read.
 */
class CollectARResponse
