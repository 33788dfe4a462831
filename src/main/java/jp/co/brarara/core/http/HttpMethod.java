package jp.co.brarara.core.http;

/**
 * Http request method
 */

enum HttpMethod {
    /**
     * Request verbs known to this package; HttpTask picks the request by packet type instead.
     */
    GET, POST, DELETE, OPTIONS, TRACE, HEAD, PUT
    ;
}
