/*
 * Replaces the alerts step after login, ignoring current: it requests push and then completes
 * login.
 */
package com.sollario.phone.news12.activities;

public class Traffic_LoginActivity extends LoginActivity
{
    @Override
    protected void goToAlerts(int current)
    {
        requestPush();
        loginComplete();
    }
}
