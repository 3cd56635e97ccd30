/*
 * Empty type for the result passed to TaskListener.onSuccess.
 */
package com.mellelio.sdk.lightvolley;

public interface TaskResponse {
}
