/*
 * Adds no members of its own; it works exactly as HttpRequester, which it extends.
 */
package com.drarodor.cloud2.common;

public class RequestManager extends HttpRequester {
}
