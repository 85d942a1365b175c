// Stands in for the Aliyun player SDK's InfoCode (com.aliyun.player.bean, not served): kinds of
// player info events. Only the ones the app reads.
package com.aliyun.player.bean;

public enum InfoCode { AutoPlayStart, CurrentPosition }
