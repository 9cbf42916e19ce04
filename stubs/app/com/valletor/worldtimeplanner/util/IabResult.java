package com.valletor.worldtimeplanner.util;

/**
 * STAND-IN for the in-app billing helper's result: a billing response code and its message.
 */
public class IabResult {
    private int m_response;
    private String m_message;

    /**
     * The message is kept as given, without the response description that the sample's IabResult
     * appends to it.
     */
    public IabResult(int response, String message) {
        m_response = response;
        m_message = message;
    }

    public int getResponse() {
        return m_response;
    }

    public String getMessage() {
        return m_message;
    }

    public boolean isSuccess() {
        return m_response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + m_message + " (response " + m_response + ")";
    }
}
