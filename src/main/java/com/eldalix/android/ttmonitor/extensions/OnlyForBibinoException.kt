package com.eldalix.android.ttmonitor.extensions

/**
 * If you see this... You have done something wrong...
 */
class OnlyForBibinoException : Exception("Only for Bibino")
