package com.tnkfactory.ad.rwd.data

import com.tnkfactory.ad.TnkError

/** The outcome of an ad service request. */
sealed class ResultState<out T> {
    class Success<T>(val value: T) : ResultState<T>()
    class Error(val e: TnkError) : ResultState<Nothing>()
}
