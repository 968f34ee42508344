/*
 * Holds the two request timeouts used by the Moshi-based client and the one shared Moshi instance,
 * which adds reflection-based Kotlin support.
 */
@file:JvmName("ApiServiceKt")

package com.seltemex.picturekeeperlibrary.network.pkcApi

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

const val API_REQUEST_TIMEOUT_IN_MILLIS = 60_000L
const val SIGN_OUT_ON_ERROR_API_REQUEST_TIMEOUT_IN_MILLIS = 5_000L

internal val moshi = Moshi.Builder()
    .add(KotlinJsonAdapterFactory())
    .build()
