/*
 * Stand-in for the Pandora container's context (com.taobao.pandora.api.service.Context), handed to each
 * plug-in's Initializer; the code here calls none of its members.
 */
package com.taobao.pandora.api.service;

public interface Context {
}
