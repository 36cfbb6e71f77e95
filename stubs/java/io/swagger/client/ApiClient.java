/*
 * Stand-in for the generated Automation API HTTP client; the stand-in server needs no connection.
 */
package io.swagger.client;

/**
 * Has no members, unlike a swagger-codegen ApiClient, which holds the base path and HTTP settings.
 */
public class ApiClient {
}
