package com.linkedin.audiencenetwork.core.networking

/**
 * Http response listener including success and failure
 */
interface HttpResponseListener<T> {
    /**
     * Http response callback
     * @param response Http response if its successful
     */
    fun onSuccess(response: HttpResponse<T>)

    /**
     * Http response callback in case of failure
     * @param reason Reason of failure
     * @param statusCode Http response statusCode, -1 if none
     */
    fun onFailure(reason: String, statusCode: Int = -1)
}
