// Stand-in for the Facebook SDK HTTP method enum (not the real library).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
