/*
 * Enumeration of token kinds; JWT is its only constant.
 */
package com.fendenor.security.oidc.common;

public enum TokenType {
    JWT;
}
