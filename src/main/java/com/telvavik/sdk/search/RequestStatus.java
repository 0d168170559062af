package com.telvavik.sdk.search;

/**
 * Life cycle of a search request.
 */
public enum RequestStatus {
    NONE,
    PROCEEDING,
    SUCCESS,
    FAILED,
    CANCELED
}
