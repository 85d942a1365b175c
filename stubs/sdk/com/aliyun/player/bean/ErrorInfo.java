// Stands in for the Aliyun player SDK's ErrorInfo (com.aliyun.player.bean, not served): a player
// error. The app reads none of its fields.
package com.aliyun.player.bean;

/**
 * Empty here; the SDK's ErrorInfo carries an error code and message.
 */
public class ErrorInfo {
}
