/*
 * Empty subclass of WXBaseActivity; started when a valid token has a listed session.
 */
package com.mirario.superapp.ui.activity;

import com.mirario.superapp.WXBaseActivity;

public class LoginBypassFlowActivity extends WXBaseActivity {
}
