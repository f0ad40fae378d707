package com.ralrelio.troublemaker.services;

/**
 * Body of the KpopRocks server's answer to a rating.
 */
public class BaseResponse {
}
