/*
 * Pairs a billing response code with a short message. Success means exactly code 0, so user cancel
 * (1) is a failure too.
 */
package com.galvotor.himo.InAppPurchaseStudy.util;

// 결제 서비스의 응답 코드와 메시지
public class IabResult {
    final int mResponse;
    final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
