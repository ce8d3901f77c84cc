package com.talvirio.guard.bean.v1_5;

/**
 * The update information of an app that checkUpdate sends to the guard server and reads back.
 */
public class AppsUpdateInfo {
}
