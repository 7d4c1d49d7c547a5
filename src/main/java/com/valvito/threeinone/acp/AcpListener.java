package com.valvito.threeinone.acp;

import java.util.List;

/**
 * Answer to Acp.request: onGranted when every permission asked for is held, else onDenied with
 * the ones that are not.
 */
public interface AcpListener {

    void onGranted();

    void onDenied(List<String> permissions);
}
