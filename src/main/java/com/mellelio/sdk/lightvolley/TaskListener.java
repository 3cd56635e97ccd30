/*
 * Callback pair for a task outcome: success response, or error code and message.
 */
package com.mellelio.sdk.lightvolley;

public interface TaskListener {
    public void onSuccess(TaskResponse response);
    public void onFailure(int errorCode, String errorMessage);
}
