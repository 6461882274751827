package com.tnkfactory.ad

/** A failure of the ad service or of the way to it: an ErrorCodes code and, if known, a message. */
class TnkError(val code: Int, val message: String?)
