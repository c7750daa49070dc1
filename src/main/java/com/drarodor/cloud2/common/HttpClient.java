/*
 * A subclass that adds nothing to HttpRequester, so it behaves exactly like it.
 */
package com.drarodor.cloud2.common;

public class HttpClient extends HttpRequester {
}
