package com.linkedin.audiencenetwork.core.exceptionhandler

/** Exception Utils for disabling safe mode, internal usage only **/
object ExceptionUtils {
    /**
     * Starts false, so safe mode stays off until enableSafeMode is called.
     */
    private var _isSafeModeEnabled = false
    val isSafeModeEnabled: Boolean
        get() = _isSafeModeEnabled

    fun enableSafeMode() {
        _isSafeModeEnabled = true
    }

    fun disableSafeMode() {
        _isSafeModeEnabled = false
    }
}
